/*
 * Lets the member take a photo with the camera, pick an image through an ACTION_GET_CONTENT
 * chooser, or cancel. Both photo paths come back in onActivityResult, which picks a source file by
 * request code and passes it to prepare. prepare rejects a missing or zero-length file. Only when
 * the options carry two positive sizes does it decode the file, scale it down and write a new JPEG
 * in the cache directory. mCameraFile is the state shared between the two halves: takePhoto sets
 * it before the camera starts, and onActivityResult reads it on TAKE_PHOTO. Any IOException along
 * the way ends the activity with RESULT_ERROR.
 */
package com.tordeno.android.golfer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tordeno.android.util.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lets the member take a photo or pick one from the library, then hands it back as a JPEG file:
 * RESULT_OK with the file's path in "filePath", RESULT_ERROR (-2) when the photo could not be
 * read, RESULT_CANCELED when the member backs out. Started for result with REQUEST_CODE (19).
 */
public class PhotoSelectorActivity extends AppCompatActivity {
    private static final String TAG = "PhotoSelectorActivity";

    public static final int REQUEST_CODE = 19;
    public static final int RESULT_ERROR = -2;
    public static final String FILE_PATH = "filePath";
    private static final String OPTIONS = "options";
    /**
     * Request codes for this activity's own camera and library requests; onActivityResult tells
     * the two replies apart by them. They are separate from REQUEST_CODE, which belongs to the
     * caller.
     */
    private static final int TAKE_PHOTO = 1;
    private static final int CHOOSE_PHOTO = 2;

    /**
     * Null when the caller passed no options; prepare then hands back the source file unchanged.
     */
    private PhotoSelectorOptions mOptions;
    /**
     * Written by takePhoto before the camera is launched, so that the TAKE_PHOTO reply knows which
     * file the camera filled.
     */
    private File mCameraFile;

    /** Opens the selector for a result (REQUEST_CODE); options may be null for the photo as it is. */
    public static void open(Activity activity, PhotoSelectorOptions options) {
        Intent intent = new Intent(activity, PhotoSelectorActivity.class);
        // The extra is left out for null options, so getSerializableExtra in onCreate yields null
        // and the photo is returned as taken.
        if (options != null) {
            intent.putExtra(OPTIONS, options);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_selector);
        mOptions = (PhotoSelectorOptions) getIntent().getSerializableExtra(OPTIONS);

        findViewById(R.id.photo_selector_take).setOnClickListener(v -> takePhoto());
        findViewById(R.id.photo_selector_choose).setOnClickListener(v -> {
            // A content Uri comes back from this request; onActivityResult copies it into a file
            // before use.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, getString(R.string.photo_choose)), CHOOSE_PHOTO);
        });
        findViewById(R.id.photo_selector_cancel).setOnClickListener(v -> {
            // Backing out is the only path that sets RESULT_CANCELED; a failed camera or library
            // request leaves the selector open instead.
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    private void takePhoto() {
        try {
            // The target file must exist before the camera starts, because the camera writes into
            // it. If it cannot be made, the activity ends with RESULT_ERROR.
            mCameraFile = Common.createImageFile(this);
        } catch (IOException e) {
            Log.e(TAG, "no file for the camera", e);
            finishWithError();
            return;
        }
        // With no camera app installed, only a toast is shown; the selector stays open so the
        // member can still choose from the library.
        if (new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "No camera available.", Toast.LENGTH_SHORT).show();
            return;
        }
        // launchCamera returns a task that is run at once; the camera's reply arrives in
        // onActivityResult with TAKE_PHOTO.
        Common.launchCamera(this, mCameraFile, TAKE_PHOTO).run();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or chooser ends here without a result, and the member can try again.
        if (resultCode != RESULT_OK) {
            return;
        }
        try {
            File source;
            if (requestCode == TAKE_PHOTO) {
                source = mCameraFile;
            } else if (requestCode == CHOOSE_PHOTO && data != null && data.getData() != null) {
                source = File.createTempFile("photo_", ".jpg", getCacheDir());
                Common.saveToFile(this, source, data.getData());
            } else {
                // Other request codes, or a library reply without a Uri, are ignored and leave the
                // selector open.
                return;
            }
            // The result is either the source itself or a scaled copy; the caller only receives
            // its absolute path.
            File result = prepare(source);
            Intent out = new Intent();
            out.putExtra(FILE_PATH, result.getAbsolutePath());
            setResult(RESULT_OK, out);
            finish();
        } catch (IOException e) {
            Log.e(TAG, "could not read the photo", e);
            finishWithError();
        }
    }

    /** The photo scaled to fit the options' size as a JPEG, or the file itself without options. */
    private File prepare(File source) throws IOException {
        // A camera that was cancelled part-way, or that wrote nothing, leaves a zero-length file,
        // which counts as an error here.
        if (source == null || source.length() == 0) {
            throw new IOException("empty photo");
        }
        // A size of 0 or less on either side turns scaling off, and the source is returned as it
        // is.
        if (mOptions == null || mOptions.targetWidth <= 0 || mOptions.targetHeight <= 0) {
            return source;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
        // decodeFile gives null for data it cannot read as a bitmap.
        if (bitmap == null) {
            throw new IOException("not a picture: " + source);
        }
        // The scale fits both sides and is capped at 1, so photos are never enlarged. Example:
        // 4000x3000 into 1000x1000 gives min(0.25, 0.333) = 0.25, so 1000x750. A 500x400 photo
        // gives 1, so it is only re-encoded.
        float scale = Math.min(1f, Math.min((float) mOptions.targetWidth / bitmap.getWidth(),
                (float) mOptions.targetHeight / bitmap.getHeight()));
        // max(1, …) keeps each side at least one pixel. Example: 10000x1 into 100x100 gives a
        // scale of 0.01, the height rounds to 0, and it is kept at 1.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        File out = File.createTempFile("photo_", ".jpg", getCacheDir());
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // JPEG at quality 90; try-with-resources closes the stream even if compress throws.
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        return out;
    }

    private void finishWithError() {
        setResult(RESULT_ERROR);
        finish();
    }
}
