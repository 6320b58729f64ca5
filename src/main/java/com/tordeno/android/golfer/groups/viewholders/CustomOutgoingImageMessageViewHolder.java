/*
 * Binds a row for a photo this member sent: only the image and time, with no name or avatar, since
 * the sender is the viewer.
 */
package com.tordeno.android.golfer.groups.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.groups.models.GroupMessage;
import com.stfalcon.chatkit.messages.MessageHolders;

/**
 * A photo this member sent: the photo (tap opens it full screen) and its time.
 */
public class CustomOutgoingImageMessageViewHolder extends MessageHolders.BaseMessageViewHolder<GroupMessage> {
    private final ImageView image;
    private final TextView time;

    public CustomOutgoingImageMessageViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        time = itemView.findViewById(R.id.messageTime);

    }

    @Override
    public void onBind(GroupMessage message) {
        // getImageUrl yields the text only for messages flagged isImage; the image loader comes
        // from the ChatKit base holder.
        getImageLoader().loadImage(image, message.getImageUrl());
        time.setText(message.sentAtLocal);

    }
}
