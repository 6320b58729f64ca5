package com.tordeno.android.golfer.groups.viewholders;

import android.view.View;

/**
 * A system message that names this member as its sender; drawn like any other system message.
 */
public class OutcomingSystemMessageViewHolder extends IncomingSystemMessageViewHolder {

    public OutcomingSystemMessageViewHolder(View itemView) {
        super(itemView);
    }
}
