/*
 * Downloads one bitmap per task and shows it in the given ImageView, checking a process-wide cache
 * keyed by URL first. doInBackground records the URL, then returns a cached bitmap or decodes the
 * network stream. onPostExecute stores a non-null result and sets it on the view, so a failed load
 * leaves the view cleared with null. The URL is kept in a field because onPostExecute needs it as
 * the cache key.
 */
package com.tordeno.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class CachedImageLoader extends AsyncTask<String, Void, Bitmap> {
    /**
     * Shared by all instances and never evicted; the lock guards it because the lookup runs on the
     * background thread.
     */
    private static HashMap<String, Bitmap> cache = new HashMap<>();
    ImageView bmImage;
    String urldisplay;

    public CachedImageLoader(ImageView bmImage) {
        this.bmImage = bmImage;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        this.urldisplay = urls[0];
        // A cached entry skips the network entirely.
        synchronized (cache) {
            if (cache.containsKey(this.urldisplay)) {
                return cache.get(this.urldisplay);
            }
        }
        Bitmap mIcon11 = null;
        InputStream in = null;
        try {
            in = new URL(this.urldisplay).openStream();
            mIcon11 = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("Error", "Image download failed: " + e.getMessage(), e);
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return mIcon11;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // The cache is written here on the UI thread; a download that failed is not stored, so
        // a later load retries it.
        if (result != null) {
            synchronized (cache) {
                cache.put(this.urldisplay, result);
            }
        }
        this.bmImage.setImageBitmap(result);
    }
}
