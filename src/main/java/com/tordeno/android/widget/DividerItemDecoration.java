/*
 * Draws a thin grey divider below each visible row of a RecyclerView. getItemOffsets reserves one
 * pixel under every row, and onDraw paints a one-pixel rectangle into that gap, from the parent's
 * left padding plus the converted inset to its right padding edge.
 */
package com.tordeno.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.util.Util;

/** A one-pixel grey line under each row of a vertical list, indented from the left by leftInsetDp. */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int leftInset;

    public DividerItemDecoration(Context context, int leftInsetDp) {
        paint.setColor(0xFFE0E0E0);
        leftInset = Util.pxFromDp(leftInsetDp, context.getResources());
    }

    @Override
    public void getItemOffsets(android.graphics.Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The one-pixel bottom offset makes room for the line that onDraw paints at the child's
        // bottom, so the line lies in the gap rather than over the next row.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            float y = child.getBottom();
            c.drawRect(parent.getPaddingLeft() + leftInset, y, right, y + 1, paint);
        }
    }
}
