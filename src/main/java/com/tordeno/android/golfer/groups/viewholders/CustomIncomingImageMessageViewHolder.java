/*
 * Binds a chat row for a photo sent by another member, drawing both the photo and the sender's
 * avatar through the image loader that ChatKit's base holder provides.
 */
package com.tordeno.android.golfer.groups.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.groups.models.GroupMessage;
import com.stfalcon.chatkit.messages.MessageHolders;

/**
 * A photo from another member: sender's avatar and name, the photo (tap opens it full screen) and its time.
 */
public class CustomIncomingImageMessageViewHolder extends MessageHolders.BaseMessageViewHolder<GroupMessage> {
    private final ImageView image;
    private final TextView time;
    private final ImageView avatar;
    private final TextView name;

    /**
     * Each id must exist in the row layout this holder is registered with, or the field is null
     * and onBind fails.
     */
    public CustomIncomingImageMessageViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        time = itemView.findViewById(R.id.messageTime);
        avatar = itemView.findViewById(R.id.messageUserAvatar);
        name = itemView.findViewById(R.id.messageUserName);
    }

    @Override
    public void onBind(GroupMessage message) {
        // getImageUrl returns the text only when isImage is set, so a message without that flag
        // passes null to the loader.
        getImageLoader().loadImage(image, message.getImageUrl());
        time.setText(message.sentAtLocal);
        // A message with no sender shows an empty name instead of throwing.
        name.setText(message.sentBy == null ? "" : message.sentBy.getName());
        // The else branch resets the avatar to the default icon, so a reused row does not keep the
        // previous sender's picture when this sender has none.
        if (message.sentBy != null && message.sentBy.getAvatar() != null) {
            getImageLoader().loadImage(avatar, message.sentBy.getAvatar());
        } else {
            avatar.setImageResource(R.drawable.user_profile_icon);
        }
    }
}
