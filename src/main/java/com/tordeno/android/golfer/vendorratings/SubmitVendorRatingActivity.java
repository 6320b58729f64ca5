/*
 * Opened through open() with the vendor and, for an edit, the existing review as Parcelable
 * extras. onCreate chooses the title from whether a review came in and fills the rating bar and
 * comment from it. onSubmitClicked rounds the bar to whole stars, rejects zero with an alert, and
 * posts a new VendorReview carrying only the rating and comment to VendorService.submitReview,
 * keyed by the client ID and the vendor's ID. A successful reply with a body sets RESULT_OK and
 * finishes; an error or failure shows a toast and leaves the screen open so the member can try
 * again.
 */
package com.tordeno.android.golfer.vendorratings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.vendorratings.models.Vendor;
import com.tordeno.android.golfer.vendorratings.models.VendorReview;
import com.tordeno.android.golfer.vendorratings.service.VendorService;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.ToolbarActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Writes the member's review of a vendor, or edits the one given. A rating is required. A new
 * review ends with RESULT_OK; an edited one also returns the stored review under
 * VendorRatingDetailActivity.UPDATED_REVIEW.
 */
public class SubmitVendorRatingActivity extends ToolbarActivity implements ToolbarActivity.ToolbarListener {

    /**
     * Extra keys shared by open() and onCreate, so the two must stay in step.
     */
    private static final String VENDOR = "vendor";
    private static final String REVIEW = "review";

    private Vendor mVendor;
    private VendorReview mReview;
    private RatingBar mRatingBar;
    private EditText mCommentEditText;

    /**
     * review is null for a new review.
     */
    public static void open(Activity activity, Vendor vendor, VendorReview review, int requestCode) {
        Intent intent = new Intent(activity, SubmitVendorRatingActivity.class);
        intent.putExtra(VENDOR, vendor);
        // A null review is stored as a null extra, which getParcelableExtra reads back as null;
        // that null is what marks the screen as a new review.
        intent.putExtra(REVIEW, review);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_submit_vendor_rating);

        mVendor = getIntent().getParcelableExtra(VENDOR);
        mReview = getIntent().getParcelableExtra(REVIEW);

        // The title tells the member whether they are writing or editing, and this activity
        // receives the toolbar's item clicks.
        setupToolbar(mReview == null ? "Write a Review" : "Edit Review", ApplicationPS.sharedInstance.getMenuSectionColor(), ApplicationPS.sharedInstance.getMenuSectionFontColor(), true, false, this);

        TextView vendorName = findViewById(R.id.vr_submit_vendor_name);
        vendorName.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        // Shows an empty name when no vendor was passed.
        vendorName.setText(mVendor != null ? mVendor.vendorName : "");

        mRatingBar = findViewById(R.id.vr_submit_rating_bar);
        mCommentEditText = findViewById(R.id.vr_submit_comment);

        if (mReview != null) {
            // VendorReview.rating is an int, so an edit always opens with whole stars.
            mRatingBar.setRating(mReview.rating);
            mCommentEditText.setText(mReview.comment);
        }

        Button submit = findViewById(R.id.vr_submit_button);
        submit.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        submit.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
        submit.setOnClickListener(this::onSubmitClicked);
    }

    public void onSubmitClicked(View view) {
        // Math.round turns half stars into whole ones: 3.5 becomes 4, and 0.4 becomes 0, which the
        // check below rejects.
        int rating = Math.round(mRatingBar.getRating());

        if (rating < 1) {
            Common.showAlertDialog(this, "Missing rating", "Please choose a rating from 1 to 5 stars.", "OK", null, null);
            return;
        }

        // A fresh object rather than mReview, so only the rating and comment are sent. The request
        // names no reviewer and no review ID; per VendorService, the server replaces the member's
        // existing review.
        VendorReview review = new VendorReview();
        review.rating = rating;
        review.comment = mCommentEditText.getText().toString().trim();

        startProgress("Submitting review...");

        Common.getRetrofit(this).create(VendorService.class).submitReview(Common.getClientID(this), String.valueOf(mVendor.vendorId), review).enqueue(new Callback<VendorReview>() {
            @Override
            public void onResponse(Call<VendorReview> call, Response<VendorReview> response) {
                endProgress();

                // A 2xx reply with an empty body is handled as a failure, and the screen stays
                // open.
                if (response.isSuccessful() && response.body() != null) {
                    Intent data = null;

                    // Only an edit hands the stored review back. A new review returns RESULT_OK
                    // with no data.
                    if (mReview != null) {
                        data = new Intent();
                        data.putExtra(VendorRatingDetailActivity.UPDATED_REVIEW, response.body());
                    }

                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // The member's rating and comment stay in place so they can submit again.
                    Toast.makeText(SubmitVendorRatingActivity.this, "Sorry, your review could not be submitted", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<VendorReview> call, Throwable t) {
                endProgress();
                Toast.makeText(SubmitVendorRatingActivity.this, "Sorry, your review could not be submitted", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLeftItemClicked() {
        // The left toolbar item acts as Back. No result has been set, so the caller receives
        // RESULT_CANCELED.
        super.onBackPressed();
    }

    /**
     * The right toolbar item has no action here.
     */
    @Override
    public void onRightItemClicked() {
    }
}
