package com.tordeno.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A GIF placed in a layout beside other views (e.g. an animated club logo on the membership card). */
public class GIFAccessoryView extends GifImageView {
    public GIFAccessoryView(Context context) {
        super(context);
    }

    public GIFAccessoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
