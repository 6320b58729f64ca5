/*
 * Toggles debug mode through Common.toggleDebugMode after a double tap, an upward fling and a
 * second double tap, in that order. mTapCount and mSwipedUp track progress through that sequence.
 * A confirmed single tap or any other fling resets both, and every handler returns false.
 */
package com.tordeno.android.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class DebugModeGestureListener extends GestureDetector.SimpleOnGestureListener {
    private boolean mSwipedUp;
    private int mTapCount;
    private Context mContext;

    public DebugModeGestureListener(Context context) {
        this.mContext = context;
    }

    public boolean onDoubleTap(MotionEvent motionEvent) {
        int tapCount = this.mTapCount;
        if (tapCount < 1) {
            this.mTapCount = tapCount + 1;
        } else if (tapCount == 1 && this.mSwipedUp) {
            Context context = this.mContext;

            if (context != null) {
                Common.toggleDebugMode(context);
            }
            reset();
        }
        return false;
    }

    public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
        // Y is taken down minus up because screen Y grows downward, so a straight upward fling
        // gives 90 degrees. Only angles in (45, 135] count, and only right after the first double
        // tap.
        float angle = (float) Math.toDegrees(Math.atan2(down.getY() - up.getY(), up.getX() - down.getX()));
        if (angle <= 45.0f || angle > 135.0f || this.mTapCount != 1) {
            reset();
            return false;
        }
        this.mSwipedUp = true;
        return false;
    }

    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        reset();
        return false;
    }

    private void reset() {
        this.mTapCount = 0;
        this.mSwipedUp = false;
    }
}
