package com.tordeno.android.golfer.groups.models;

import com.stfalcon.chatkit.commons.models.IUser;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

/**
 * One message of a group chat (Gson, field names as sent). type is "member" or "system"; on a
 * photo message (isImage) text holds the picture's URL. sentAt is in seconds.
 */
public class GroupMessage implements MessageContentType.Image {
    public int socialGroupMessageId;
    public String type;
    public String text;
    public String sentAtLocal;
    public long sentAt;
    public boolean isNew;
    public boolean isPinned;
    public boolean isArchived;
    public boolean isImage;
    public SocialGroupMember sentBy;

    @Override
    public String getId() {
        return String.valueOf(socialGroupMessageId);
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public IUser getUser() {
        return sentBy;
    }

    @Override
    public Date getCreatedAt() {
        return new Date(sentAt * 1000);
    }

    @Override
    public String getImageUrl() {
        return isImage ? text : null;
    }
}
