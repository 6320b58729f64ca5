package com.tordeno.android.golfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.github.barteksc.pdfviewer.PDFView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.tordeno.android.golfer.support.Club;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** A PDF document from the club, and an image to zoom. */
@RunWith(RobolectricTestRunner.class)
public class PdfDocumentsTest {
    private Activity host;

    @Before
    public void setUp() {
        Club.server();
        Club.signIn(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Whether the view was handed a document to decode. Its native pdfium library is built for
     * Android and does not load on this JVM, so decoding ends in the view's error state here and
     * the view recycles itself; the decoding task it started stays as the trace.
     */
    static boolean decodingStarted(PDFView view) {
        try {
            Field task = PDFView.class.getDeclaredField("decodingAsyncTask");
            task.setAccessible(true);
            return task.get(view) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void pdfActionDownloadsTheDocumentAndLoadsItIntoTheView() throws Exception {
        PDFViewActivity screen = WebPagesTest.launch(host, PDFViewActivity.class, "Club Rules", "pdf", "/api/web/documents/rules.pdf");
        File pdf = new File(screen.getExternalCacheDir(), "tempfile.pdf");
        Club.await(() -> decodingStarted(screen.findViewById(R.id.pdfView)));
        String text = new String(Files.readAllBytes(pdf.toPath()));
        assertTrue(text.startsWith("%PDF") && text.contains("Repair divots"));
    }

    @Test
    public void zoomImageAsksForTheImageFromItsUrl() throws Exception {
        String url = "http://localhost:8765/api/web/photos/green.png";
        Picasso.get().invalidate(url);
        ZoomableImageActivity screen = WebPagesTest.launch(host, ZoomableImageActivity.class, "Photo", "zoomimage", url);
        ImageView image = screen.findViewById(R.id.zoomable_image_view);
        // Picasso's decoding does not finish under this JVM, so the request it holds for the view is checked.
        Field targets = Picasso.class.getDeclaredField("targetToAction");
        targets.setAccessible(true);
        Object action = ((Map<?, ?>) targets.get(Picasso.get())).get(image);
        Method request = action.getClass().getSuperclass().getDeclaredMethod("getRequest");
        request.setAccessible(true);
        assertEquals(url, String.valueOf(((Request) request.invoke(action)).uri));
    }

    @Test
    public void zoomImageZoomsOnADoubleTap() {
        ZoomableImageActivity screen = WebPagesTest.launch(host, ZoomableImageActivity.class, "Photo", "zoomimage", "http://localhost:8765/api/web/photos/green.png");
        ImageView image = screen.findViewById(R.id.zoomable_image_view);
        image.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        float[] before = new float[9], after = new float[9];
        image.getImageMatrix().getValues(before);
        for (long t : new long[] {0, 100}) {
            image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 50, 50, 0));
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        image.getImageMatrix().getValues(after);
        assertTrue(after[0] > before[0] * 1.5f);
    }
}
