/*
 * Makes an image view's height follow its measured width. onMeasure lets the superclass measure
 * first, then replaces the height with width times the ratio that setAspectRatio stored.
 */
package com.tordeno.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view whose height follows its width by a set aspect ratio (height / width). */
public class DynamicImageView extends AppCompatImageView {
    private float aspectRatio;

    public DynamicImageView(Context context) {
        super(context);
    }

    public DynamicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A ratio of zero (the default), a negative ratio, NaN or infinity keeps the superclass's
        // size. Example: width 300 and ratio 0.5 give height 150.
        if (aspectRatio > 0 && !Float.isInfinite(aspectRatio)) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, Math.round(width * aspectRatio));
        }
    }
}
