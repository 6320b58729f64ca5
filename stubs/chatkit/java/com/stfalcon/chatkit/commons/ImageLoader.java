/*
 * Stand-in for the chat UI library's image loader callback (com.stfalcon chatkit), written here
 * because that library is not served. Only the members the app calls.
 */
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

/** Loads the image at url into imageView; the app supplies it (Picasso). */
public interface ImageLoader {
    void loadImage(ImageView imageView, String url);
}
