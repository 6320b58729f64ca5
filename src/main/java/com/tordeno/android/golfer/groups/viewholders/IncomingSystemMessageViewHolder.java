/*
 * Binds the centred row for a system message, showing only its text and the server's local time
 * string, with no sender details.
 */
package com.tordeno.android.golfer.groups.viewholders;

import android.view.View;

import android.widget.TextView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.groups.models.GroupMessage;
import com.stfalcon.chatkit.messages.MessageHolders;

/**
 * A system message (content type 8: joined, left, renamed...) centred in the list, whoever it came from.
 */
public class IncomingSystemMessageViewHolder extends MessageHolders.BaseMessageViewHolder<GroupMessage> {
    private final TextView text;
    private final TextView time;

    public IncomingSystemMessageViewHolder(View itemView) {
        super(itemView);
        text = itemView.findViewById(R.id.messageText);
        time = itemView.findViewById(R.id.messageTime);

    }

    @Override
    public void onBind(GroupMessage message) {
        // No sender is read, so system messages with or without a sentBy bind the same way.
        text.setText(message.text);
        time.setText(message.sentAtLocal);

    }
}
