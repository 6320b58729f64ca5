package com.tordeno.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipes never complete through ItemTouchHelper. A touch listener decides on release whether the
 * drag passed a quarter of the list width, then reports LEFT or RIGHT. The item then snaps back.
 */
public class SwipeItemTouchCallback extends ItemTouchHelper.SimpleCallback {

    /**
     * Only the foreground view of a SwipeViewHolder moves. Other holders are passed through and
     * logged.
     */
    private final String TAG = SwipeItemTouchCallback.class.getName();

    private SwipeItemTouchCallbackListener mListener;
    private Vibrator mVibrator;
    private boolean mSwipeBack = false;

    /**
     * Creates a Callback for the given drag and swipe allowance. These values serve as
     * defaults
     * and if you want to customize behavior per ViewHolder, you can override
     * {@link #getSwipeDirs(RecyclerView, RecyclerView.ViewHolder)}
     * and / or {@link #getDragDirs(RecyclerView, RecyclerView.ViewHolder)}.
     *
     * @param dragDirs  Binary OR of direction flags in which the Views can be dragged. Must be
     *                  composed of {@link #LEFT}, {@link #RIGHT}, {@link #START}, {@link
     *                  #END},
     *                  {@link #UP} and {@link #DOWN}. It is possible to implement
     *                  multi-directional behaviors.
     * @param swipeDirs Binary OR of direction flags in which the Views can be swiped. Must be
     *                  composed of {@link #LEFT}, {@link #RIGHT}, {@link #START}, {@link #END},
     *                  {@link #UP} and {@link #DOWN}. It is possible to input multi-directional
     *                  behaviors.
     */
    public SwipeItemTouchCallback(int dragDirs, int swipeDirs, Context context, SwipeItemTouchCallbackListener listener) {
        super(dragDirs, swipeDirs);
        mListener = listener;
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Every drag step is accepted. Nothing is reordered here.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {

        // Do nothing since it will be handled by OnTouch listener
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {

        if(!shouldAllowSwipe(holder)) {
            return;
        }

        if(holder instanceof SwipeViewHolder) {
            SwipeViewHolder itemViewHolder = (SwipeViewHolder) holder;
            getDefaultUIUtil().clearView(itemViewHolder.foreground);
        }else {
            Log.d(TAG, "ViewHolder must be an instance of SwipeViewHolder");
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {

        if(!shouldAllowSwipe(holder)) {
            return;
        }

        if (holder instanceof  SwipeViewHolder) {
            SwipeViewHolder itemViewHolder = (SwipeViewHolder) holder;
            getDefaultUIUtil().onSelected(itemViewHolder.foreground);
        }else {
            Log.d(TAG, "ViewHolder must be an instance of SwipeViewHolder");
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder holder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        if(!shouldAllowSwipe(holder)) {
            return;
        }

        // Each swipe/drag frame sets the touch listener again, so it always holds the latest dX.
        // mSwipeBack is set so the next direction lookup returns 0.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE || actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            mSwipeBack = true;
            setTouchListener(recyclerView, holder, dX);
        }

        if(holder instanceof SwipeViewHolder) {
            SwipeViewHolder myViewHolder = (SwipeViewHolder) holder;
            getDefaultUIUtil().onDraw(c, recyclerView, myViewHolder.foreground, dX, dY, actionState, isCurrentlyActive);
        } else {
            Log.d(TAG, "ViewHolder must be an instance of SwipeViewHolder");
        }
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // Returning 0 stops ItemTouchHelper from treating the gesture as a finished swipe, so the
        // item animates back. The flag is reset, so only one lookup is blocked.
        if (mSwipeBack) {
            mSwipeBack = false;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder holder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        if(!shouldAllowSwipe(holder)) {
            return;
        }

        if(holder instanceof SwipeViewHolder) {
            SwipeViewHolder itemViewHolder = (SwipeViewHolder) holder;
            getDefaultUIUtil().onDrawOver(c, recyclerView, itemViewHolder.foreground, dX, dY, actionState, isCurrentlyActive);
        }else {
            Log.d(TAG, "ViewHolder must be an instance of SwipeViewHolder");
        }
    }

    /**
     * Set a touch listener on the RecyclerView.
     *
     * @param recyclerView - the recyclerView to set touch listener to
     * @param holder - The ViewHolder being swiped
     * @param dX - The amount of horizontal displacement caused by user's action
     */
    private void setTouchListener(RecyclerView recyclerView, RecyclerView.ViewHolder holder , float dX) {


        if(!shouldAllowSwipe(holder)) {
            return;
        }

        if(holder instanceof SwipeViewHolder) {
            // This replaces any touch listener already set on the RecyclerView.
            recyclerView.setOnTouchListener((v, event) -> {
                // Swipe back when the touch is cancelled, released or started again
                mSwipeBack = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN;

                // On up, cancel or down, dX from the last drawn frame is checked against width / 4
                // (integer division). With width 1080 the limit is 270 px: dX -300 reports LEFT,
                // 300 reports RIGHT, and anything in between reports nothing.
                if (mSwipeBack) {
                    if (dX < -(recyclerView.getWidth() / 4)) {
                        vibrate();
                        mListener.onSwiped(holder, ItemTouchHelper.LEFT);
                    } else if (dX > recyclerView.getWidth() / 4) {
                        vibrate();
                        mListener.onSwiped(holder, ItemTouchHelper.RIGHT);
                    }
                }
                else {
                    mSwipeBack = false;
                }
                // Returns false so the RecyclerView and ItemTouchHelper still receive the event.
                return false;
            });
        } else {
            Log.d(TAG, "ViewHolder must be an instance of SwipeViewHolder");
        }
    }

    /**
     * Short haptic tick: 10 ms at default amplitude on API 26+, 5 ms on older versions.
     */
    private void vibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mVibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            mVibrator.vibrate(5);
        }
    }

    /**
     * Holders that are not SwipeViewHolder return true, so they reach the log branches rather than
     * being skipped.
     */
    private boolean shouldAllowSwipe(RecyclerView.ViewHolder holder) {
        if(holder instanceof SwipeViewHolder) {
            SwipeViewHolder swipeViewHolder = (SwipeViewHolder) holder;
            return swipeViewHolder.enableSwipe();
        }

        return true;
    }

    public interface SwipeItemTouchCallbackListener {
        void onSwiped (RecyclerView.ViewHolder holder, int direction);
    }
}
