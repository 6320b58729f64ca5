package com.tordeno.android.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row that SwipeItemTouchCallback can swipe: only its foreground moves, uncovering what lies
 * behind it. The foreground is the row's last child (drawn on top), or the row itself.
 */
public class SwipeViewHolder extends RecyclerView.ViewHolder {
    public View foreground;

    public SwipeViewHolder(View itemView) {
        super(itemView);
        if (itemView instanceof ViewGroup && ((ViewGroup) itemView).getChildCount() > 0) {
            ViewGroup group = (ViewGroup) itemView;
            foreground = group.getChildAt(group.getChildCount() - 1);
        } else {
            foreground = itemView;
        }
    }

    /** Whether this row may be swiped; subclasses refuse rows that must stay. */
    public boolean enableSwipe() {
        return true;
    }
}
