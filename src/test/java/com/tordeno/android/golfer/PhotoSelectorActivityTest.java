/*
 * Runs the photo selector through its full round trip. A caller opens it for a result, the
 * selector starts a chooser, and the chooser's result carries a content URI whose bytes
 * Robolectric's content resolver serves. The selector is expected to copy those bytes to a file
 * and return its path under FILE_PATH with RESULT_OK, or to return RESULT_ERROR when the stream is
 * empty.
 */
package com.tordeno.android.golfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The photo picker the chat and group screens open: a picked photo comes back as a file, an unreadable one as an error. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectorActivityTest {

    /**
     * The selector is built from the intent that open() started for a result, so it runs with the
     * extras a caller passes. The stream is registered before the result is delivered because
     * handling the result reads the URI.
     */
    private PhotoSelectorActivity pick(Uri photo, byte[] bytes) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoSelectorActivity.open(caller, null);
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivityForResult().intent;
        PhotoSelectorActivity selector = Robolectric.buildActivity(PhotoSelectorActivity.class, intent).setup().get();
        Shadows.shadowOf(selector.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(bytes));

        selector.findViewById(R.id.photo_selector_choose).performClick();
        ShadowActivity.IntentForResult chooser = Shadows.shadowOf(selector).getNextStartedActivityForResult();
        // The choose button must start a system chooser, whose intent is then answered with
        // RESULT_OK and the photo URI as its data.
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Shadows.shadowOf(selector).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
        return selector;
    }

    @Test
    public void pickedPhotoComesBackAsAFile() throws Exception {
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 7, 7, 7, (byte) 0xFF, (byte) 0xD9};
        PhotoSelectorActivity selector = pick(Uri.parse("content://media/external/images/1"), bytes);

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(selector).getResultCode());
        String path = Shadows.shadowOf(selector).getResultIntent().getStringExtra(PhotoSelectorActivity.FILE_PATH);
        // The file at the returned path must hold exactly the registered bytes.
        assertArrayEquals(bytes, Files.readAllBytes(Paths.get(path)));
    }

    @Test
    public void emptyPhotoIsAnError() {
        // Zero bytes count as unreadable.
        PhotoSelectorActivity selector = pick(Uri.parse("content://media/external/images/2"), new byte[0]);
        assertEquals(PhotoSelectorActivity.RESULT_ERROR, Shadows.shadowOf(selector).getResultCode());
    }
}
