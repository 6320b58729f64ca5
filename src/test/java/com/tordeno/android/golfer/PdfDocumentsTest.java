package com.tordeno.android.golfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.github.barteksc.pdfviewer.PDFView;
import com.squareup.picasso.PicassoProvider;
import com.tordeno.android.golfer.support.Club;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** A PDF document from the club, and an image to zoom and share. */
@RunWith(RobolectricTestRunner.class)
public class PdfDocumentsTest {
    private Activity host;

    @Before
    public void setUp() {
        Club.server();
        Club.signIn(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(PicassoProvider.class);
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
    public void zoomImageShowsTheImageAndSharesIt() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ZoomableImageActivity screen = WebPagesTest.launch(host, ZoomableImageActivity.class, "Photo", "zoomimage", "file://" + png.getPath());
        ImageView image = screen.findViewById(R.id.zoomable_image_view);
        Club.await(() -> image.getDrawable() != null);

        screen.rightOptionClicked();
        Club.await(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);
        Intent chooser = Shadows.shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
