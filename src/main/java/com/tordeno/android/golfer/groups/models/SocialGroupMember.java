package com.tordeno.android.golfer.groups.models;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * A member of a social group, as the server sends it with groups and messages. memberId is the
 * golfer id, so the chat list compares it with the signed-in member's id.
 */
public class SocialGroupMember implements IUser {
    public String memberId;
    public String firstName;
    public String lastName;
    public String avatarPath;

    @Override
    public String getId() {
        return memberId;
    }

    @Override
    public String getName() {
        return (firstName == null ? "" : firstName) + (lastName == null ? "" : " " + lastName);
    }

    @Override
    public String getAvatar() {
        return avatarPath;
    }
}
