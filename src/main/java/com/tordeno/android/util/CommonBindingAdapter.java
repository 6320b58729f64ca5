/*
 * Loads a URL into an ImageView through Picasso, skipping URLs that Common.isStringValid rejects.
 */
package com.tordeno.android.util;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class CommonBindingAdapter {
    public static void loadImage(ImageView view, String url) {
        if (Common.isStringValid(url)) {
            Picasso.get().load(url).into(view);
        }
    }
}
