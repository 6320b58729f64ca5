package com.tordeno.android.golfer.watc.models;

import java.util.ArrayList;

/**
 * Friendships of the signed-in member: mutual (accepted) ones, their count, and the requests
 * other members sent that wait for an answer.
 */
public class FriendshipsResponse {
    public int totalFriendshipCount;
    public ArrayList<Friendship> mutual;
    public ArrayList<Friendship> requests;
}
