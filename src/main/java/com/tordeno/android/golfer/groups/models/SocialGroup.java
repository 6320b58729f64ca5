package com.tordeno.android.golfer.groups.models;

import com.tordeno.android.util.Common;

import java.util.ArrayList;

/**
 * A social group as the server sends it (Gson, field names as sent). member is the signed-in
 * member's own entry in the group, members the whole list (sent by the group fetch).
 */
public class SocialGroup {
    public int socialGroupId;
    public int unreadCount;
    public int memberCount;
    public String groupName;
    public String groupDescription;
    public String avatarUrl;
    public String lastMessageBody;
    public String lastMessageSenderFirstName;
    public String lastUpdatedLocal;
    public String invitedAtLocal;
    public String joinedAtLocal;
    public boolean isMuted;
    /** A two-person chat made for a friendship: it has no group menu. */
    public boolean adHoc;
    public SocialGroupMember member;
    public ArrayList<SocialGroupMember> members;

    public boolean isAdHoc() {
        return adHoc;
    }

    /** Invited but not joined yet. */
    public boolean isInvite() {
        return Common.isStringValid(invitedAtLocal) && !Common.isStringValid(joinedAtLocal);
    }
}
