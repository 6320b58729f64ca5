/*
 * Draws a copy of the header for the section holding the topmost visible row over the list. Each
 * pass asks the listener for that row's header position, then inflates and binds a fresh header
 * view. fixLayoutSize measures and lays it out, and the header is drawn at the top. It is shifted
 * upward when the row touching its bottom edge is itself a header. The list's own header rows
 * scroll normally beneath the drawn copy.
 */
package com.tordeno.android.widget;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the header of the section at the top of a list pinned while the section scrolls under it;
 * the next section's header pushes it up. The adapter says which rows are headers.
 */
public class StickyHeaderItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Implemented by the list's adapter. The decoration calls these every time it draws and holds
     * no section state of its own.
     */
    public interface StickyHeaderListener {
        int getHeaderPositionForItem(int itemPosition);

        int getHeaderLayout(int headerPosition);

        void bindHeaderData(View header, int headerPosition);

        boolean isHeader(int itemPosition);
    }

    private final StickyHeaderListener listener;

    public StickyHeaderItemDecoration(RecyclerView recyclerView, StickyHeaderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Child 0 is the first laid-out row. With no children, or when that row has no adapter
        // position, nothing is drawn.
        View top = parent.getChildAt(0);
        if (top == null) return;
        int topPosition = parent.getChildAdapterPosition(top);
        if (topPosition == RecyclerView.NO_POSITION) return;
        int headerPosition = listener.getHeaderPositionForItem(topPosition);
        // A new header view is inflated and bound on every draw pass, so the header always shows
        // the current data.
        View header = LayoutInflater.from(parent.getContext()).inflate(listener.getHeaderLayout(headerPosition), parent, false);
        listener.bindHeaderData(header, headerPosition);
        fixLayoutSize(parent, header);

        // The header was laid out at y 0, so its bottom equals its height. This finds the row that
        // spans that line.
        View next = childInContact(parent, header.getBottom());
        c.save();
        if (next != null && listener.isHeader(parent.getChildAdapterPosition(next))) {
            // Example: a 48 px header with the next header's top at 30 px is shifted by -18, so
            // the pinned header slides up as the next one reaches it.
            c.translate(0, next.getTop() - header.getHeight());
        }
        header.draw(c);
        c.restore();
    }

    /**
     * Returns the first child whose top is at or above contactPoint and whose bottom is below it,
     * or null when no child spans that point.
     */
    private View childInContact(RecyclerView parent, int contactPoint) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getBottom() > contactPoint && child.getTop() <= contactPoint) {
                return child;
            }
        }
        return null;
    }

    /**
     * Measures the view at the parent's width less its horizontal padding, as its layout params
     * ask, and at an unbounded height. It is then laid out at the origin so that draw and
     * getBottom work on a view that is never attached.
     */
    private void fixLayoutSize(ViewGroup parent, View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);
        view.measure(childWidth, childHeight);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
