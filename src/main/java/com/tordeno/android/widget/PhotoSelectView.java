/*
 * Shows a two-state photo picker: either a panel with take and select buttons, or a panel that
 * displays a chosen bitmap with a change button. Taps on take and select are only forwarded to the
 * listener. The hosting code then obtains the image and hands it back through setImage, which
 * swaps to the display panel. The change button notifies the listener, then clears the image and
 * returns to the picker panel.
 */
package com.tordeno.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tordeno.android.golfer.R;

public class PhotoSelectView extends LinearLayout {

    // Constraint layouts
    private ConstraintLayout mTakeSelectImageConstraintLayout;
    private ConstraintLayout mPhotoDisplayConstraintLayout;

    // Linear layouts
    private LinearLayout mTakePhotoLinearLayout;
    private LinearLayout mSelectPhotoLinearLayout;
    private LinearLayout mChangePhotoLinearLayout;

    // Views
    private ImageView mDisplayImageView;

    // Others
    private PhotoSelectViewListener mListener = null;

    public PhotoSelectView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root adds the layout's children directly to it, so the
        // findViewById calls below search the inflated content.
        inflater.inflate(R.layout.view_photo_select, this);

        mTakeSelectImageConstraintLayout = (ConstraintLayout) findViewById(R.id.takeSelectImageConstraintLayout);

        mTakePhotoLinearLayout = (LinearLayout) findViewById(R.id.takePhotoLinearLayout);
        mSelectPhotoLinearLayout = (LinearLayout) findViewById(R.id.selectPhotoLinearLayout);
        mPhotoDisplayConstraintLayout = (ConstraintLayout) findViewById(R.id.photoDisplayConstraintLayout);

        mDisplayImageView = (ImageView) findViewById(R.id.displayImageView);
        mChangePhotoLinearLayout = (LinearLayout) findViewById(R.id.changePhotoLinearLayout);

        // The view starts in the picker state, and only setImage makes the display panel visible.
        mPhotoDisplayConstraintLayout.setVisibility(GONE);

        mTakePhotoLinearLayout.setOnClickListener((v) -> {
            if (mListener != null) {
                mListener.viewRequestedTakePhoto();
            }
        });

        mSelectPhotoLinearLayout.setOnClickListener((v) -> {
            if (mListener != null) {
                mListener.viewRequestedSelectPhoto();
            }
        });

        // The panel reset below runs only when a listener is set; with no listener, a tap on
        // change leaves the current image shown.
        mChangePhotoLinearLayout.setOnClickListener((v) -> {
            if (mListener != null) {
                mListener.viewRequestedChange();
                mDisplayImageView.setImageBitmap(null);
                mTakeSelectImageConstraintLayout.setVisibility(VISIBLE);
                mPhotoDisplayConstraintLayout.setVisibility(GONE);
            }
        });
    }

    /**
     * Any bitmap, null included, switches to the display panel; a null bitmap leaves that panel
     * with an empty image.
     */
    public void setImage(Bitmap bitmap) {
        mDisplayImageView.setImageBitmap(bitmap);
        mTakeSelectImageConstraintLayout.setVisibility(GONE);
        mPhotoDisplayConstraintLayout.setVisibility(VISIBLE);
    }

    public void setListener(PhotoSelectViewListener listener) {
        mListener = listener;
    }

    public interface PhotoSelectViewListener {
        void viewRequestedTakePhoto();
        void viewRequestedSelectPhoto();
        void viewRequestedChange();
    }
}
