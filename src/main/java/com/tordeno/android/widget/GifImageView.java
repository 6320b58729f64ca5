/*
 * Plays a GIF loaded from a raw resource by redrawing itself on every frame. setGifImageResource
 * decodes the movie and resets the start time. onDraw picks the frame from the time elapsed since
 * the first draw and scales it to fill the view.
 */
package com.tordeno.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/** Plays an animated GIF resource, scaled to fill the view. */
public class GifImageView extends View {
    private Movie movie;
    private long start;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImageResource(int resId) {
        try (InputStream in = getResources().openRawResource(resId)) {
            movie = Movie.decodeStream(in);
        } catch (Exception e) {
            movie = null;
        }
        start = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null || movie.width() == 0 || movie.height() == 0) return;
        long now = SystemClock.uptimeMillis();
        // start is taken at the first draw after a load, so playback begins at frame zero.
        if (start == 0) start = now;
        // A movie that reports no duration loops over a nominal 1000 ms. Example: 2500 ms after
        // start with a duration of 1000 shows the frame at 500 ms.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - start) % duration));
        canvas.save();
        canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Invalidating on each draw keeps the animation running for as long as the view is drawn.
        invalidate();
    }
}
