/*
 * Defers a call to DigitalMembershipActivity.showMember until run() executes. The constructor
 * captures the calling activity, the target activity, two text views and two image views in final
 * fields. run() calls showMember on the first activity and passes the other five in constructor
 * order.
 */
package com.tordeno.android.golfer;

import android.widget.ImageView;
import android.widget.TextView;

// Runs the membership loading step of DigitalMembershipActivity with the captured views.
public final class DigitalMembershipLoadRunnable implements Runnable {
    public final DigitalMembershipActivity activity;
    public final DigitalMembershipActivity targetActivity;
    public final TextView firstTextView;
    public final TextView secondTextView;
    public final ImageView firstImageView;
    public final ImageView secondImageView;

    public DigitalMembershipLoadRunnable(DigitalMembershipActivity activity, DigitalMembershipActivity targetActivity, TextView firstTextView, TextView secondTextView, ImageView firstImageView, ImageView secondImageView) {
        this.activity = activity;
        this.targetActivity = targetActivity;
        this.firstTextView = firstTextView;
        this.secondTextView = secondTextView;
        this.firstImageView = firstImageView;
        this.secondImageView = secondImageView;
    }

    @Override
    public final void run() {
        // Each run passes the same captured references, so running it again repeats showMember on
        // those same views.
        this.activity.showMember(this.targetActivity, this.firstTextView, this.secondTextView, this.firstImageView, this.secondImageView);
    }
}
