package com.tordeno.android.golfer.groups.models;

/** Posted on the app's bus when a group has a new message; the open chat of that group reloads. */
public class NewGroupMessageEvent {
    public String socialGroupId;
}
