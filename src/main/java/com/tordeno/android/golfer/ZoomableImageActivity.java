/*
 * Displays one remote image given by the IMAGE_URL_KEY extra and lets the user share it. onCreate
 * reads the URL, and setupUI loads it with Picasso into the image view. The toolbar's left option
 * goes back. Its right option loads the same URL again as a Bitmap, turns it into a local URI with
 * Common.getLocalBitmapUri and opens a share chooser. When the URL fails Common.isStringValid, the
 * image stays empty and sharing does nothing.
 */
package com.tordeno.android.golfer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.tordeno.android.util.Common;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.tordeno.android.widget.ToolbarView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ZoomableImageActivity extends ProgressDialogActivity implements ToolbarView.ToolbarViewListener {

    public static final String IMAGE_URL_KEY = "image_url_key";

    private String mImageUrl;

    // Picasso holds targets weakly, so the share target is kept here until it is called.
    private Target mShareTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zoomable_image);

        mImageUrl = getIntent().getStringExtra(IMAGE_URL_KEY);

        setupUI();
    }

    private void setupUI() {
        ToolbarView toolbarView = findViewById(R.id.zoomable_toolbar);
        toolbarView.setToolbarViewListener(this);

        toolbarView.setToolbarTitle("View Image");

        ImageView imageView = findViewById(R.id.zoomable_image_view);
        if (Common.isStringValid(mImageUrl)) {
            Picasso.get().load(mImageUrl).into(imageView);
        }
    }

    @Override
    public void leftOptionClicked() {
        super.onBackPressed();
    }

    @Override
    public void rightOptionClicked() {

        if (!Common.isStringValid(mImageUrl)) {
            return;
        }

        // The progress started here ends in whichever of onBitmapLoaded or onBitmapFailed runs.
        startProgress("Loading...");
        // Each tap replaces the stored target, so only the most recent share request stays
        // referenced by this activity.
        mShareTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                endProgress();

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM,  Common.getLocalBitmapUri(ZoomableImageActivity.this, bitmap));
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // On failure, the progress ends with a toast and no chooser is shown.
                endProgressWithToast(ZoomableImageActivity.this, "Sorry, something went wrong.");
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        Picasso.get().load(mImageUrl).into(mShareTarget);

    }
}
