/*
 * Adds fixed left, right and bottom spacing around every item of a RecyclerView, and top spacing
 * only to the first row, so adjacent rows are separated only by the bottom margin.
 */
package com.tordeno.android.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int mLeftMargin;
    private int mTopMargin;
    private int mRightMargin;
    private int mBottomMargin;
    private int mGridSpan;

    /**
     * Arguments come in left, top, bottom, right order, not the order of the fields; mGridSpan
     * stays 0 here, so only position 0 gets a top margin.
     */
    public SpacingItemDecoration(int leftMargin, int topMargin, int bottomMargin, int rightMargin) {
        mLeftMargin = leftMargin;
        mTopMargin = topMargin;
        mRightMargin = rightMargin;
        mBottomMargin = bottomMargin;
    }

    public SpacingItemDecoration(int leftMargin, int topMargin, int bottomMargin, int rightMargin, int gridSpan) {
        mLeftMargin = leftMargin;
        mTopMargin = topMargin;
        mRightMargin = rightMargin;
        mBottomMargin = bottomMargin;
        mGridSpan = gridSpan;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (mGridSpan > 0) {
            // With a span of 3, positions 0, 1 and 2 form the first row and get the top margin.
            if (parent.getChildAdapterPosition(view) <= (mGridSpan - 1)) {
                outRect.top = mTopMargin;
            }
        } else {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = mTopMargin;
            }
        }

        outRect.left = mLeftMargin;
        outRect.right = mRightMargin;
        outRect.bottom = mBottomMargin;
    }
}
