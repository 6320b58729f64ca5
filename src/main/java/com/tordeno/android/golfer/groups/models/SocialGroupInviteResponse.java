package com.tordeno.android.golfer.groups.models;

/** The member's answer to a group invitation. */
public class SocialGroupInviteResponse {
    public boolean accept;
}
