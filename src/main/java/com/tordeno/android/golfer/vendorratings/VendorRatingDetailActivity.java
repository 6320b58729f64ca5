/*
 * Shows one vendor's details and a paged list of its reviews, using the vendor passed in as a
 * Parcelable extra. onCreate reads the vendor and builds the list, adapter and Retrofit service,
 * then setupUI fills the header views and starts the first loadReviews. Later loads come from the
 * load-more button and from the result of the review-submission screen. mVendor.page is the shared
 * paging cursor, and mContainsSelfReview records that the member's own review was taken out of the
 * list and shown in a separate panel. A new submitted review resets paging and reloads the list,
 * while an edited review only redraws that panel.
 */
package com.tordeno.android.golfer.vendorratings;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.vendorratings.adapters.VendorReviewsAdapter;
import com.tordeno.android.golfer.vendorratings.models.Vendor;
import com.tordeno.android.golfer.vendorratings.models.VendorReview;
import com.tordeno.android.golfer.vendorratings.service.VendorService;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.util.Util;
import com.tordeno.android.widget.DynamicImageView;
import com.tordeno.android.widget.ToolbarActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VendorRatingDetailActivity extends ToolbarActivity implements ToolbarActivity.ToolbarListener {

    /**
     * Intent extra key, written by open and read back in onCreate.
     */
    private static final String VENDOR = "vendor";
    /**
     * The two request codes let onActivityResult tell an edit of the member's review from a
     * brand-new one.
     */
    private static final int SUBMIT_UPDATED_REVIEW_REQUEST_CODE = 102;
    private static final int SUBMIT_NEW_REVIEW_REQUEST_CODE = 101;
    /**
     * Sent to the server as the page size, and also used by shouldShowLoadButton to judge whether
     * another page may exist.
     */
    private static final int REVIEW_PAGE_SIZE = 4;
    private VendorService mService;
    private Vendor mVendor;
    /**
     * Replaced by the response body on the first or a post-submission load, and appended to on
     * later pages; the adapter is refreshed with it each time.
     */
    private ArrayList<VendorReview> mReviews;
    private VendorReviewsAdapter mReviewsAdapter;
    private ProgressBar mReviewsProgressBar;
    private Button mLoadMoreButton;
    private View mOtherReviewHeader;
    private TextView mOtherReviewHeaderText;
    private String mMemberId;
    /**
     * Set only when a replacing load finds the member's review first; nothing in this class sets
     * it back to false.
     */
    private boolean mContainsSelfReview;
    private View mSelfReviewHeader;
    private View mSelfReviewItem;
    /**
     * Result extra key from which onActivityResult reads the edited review.
     */
    public static final String UPDATED_REVIEW = "updated_review";

    public static void open(Context context, Vendor vendor) {
        Intent intent = new Intent(context, VendorRatingDetailActivity.class);
        intent.putExtra(VENDOR, vendor);
        // The context is cast to Activity to build the scene transition, so callers must pass an
        // Activity or this throws ClassCastException.
        context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vendor_rating_detail);

        // Without a vendor extra, nothing is initialised or set up and only the bare layout is
        // shown.
        if (getIntent() != null && getIntent().getParcelableExtra(VENDOR) != null) {
            mVendor = getIntent().getParcelableExtra(VENDOR);
            mReviews = new ArrayList<>();
            mReviewsAdapter = new VendorReviewsAdapter(this, mReviews);
            mService = Common.getRetrofit(this).create(VendorService.class);
            mMemberId = Common.getMemberID(this);

            setupUI();
        }
    }

    private void setupUI() {
        // The right toolbar item starts a new review; it stays invisible until a load shows that
        // the member has not reviewed this vendor yet.
        setupToolbar("Vendor", ApplicationPS.sharedInstance.getMenuSectionColor(), ApplicationPS.sharedInstance.getMenuSectionFontColor(), true, true, this);
        toolbarRightTextItem.setVisibility(View.INVISIBLE);

        DynamicImageView imageview = findViewById(R.id.vr_detail_image);
        if (mVendor.imageUrl != null && mVendor.imageUrl.length() > 0) {
            // Aspect ratio is height over width, cast to float so integer division doesn't
            // truncate; for example 400 high by 800 wide gives 0.5.
            imageview.setAspectRatio((float) mVendor.imageHeight / mVendor.imageWidth);
            Picasso.get().load(mVendor.imageUrl).into(imageview);
        } else {
            imageview.setVisibility(View.GONE);
        }

        TextView vendorName = findViewById(R.id.vr_detail_vendor_name);
        vendorName.setText(mVendor.vendorName);
        vendorName.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));

        RatingBar ratingBar = findViewById(R.id.vr_detail_rating_bar);
        ratingBar.setRating(mVendor.rating);

        TextView ratingInfo = findViewById(R.id.vr_detail_rating_info);
        ratingInfo.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));

        // The rounded average appears only once at least one rating exists; otherwise the
        // no-ratings text is shown.
        if (mVendor.totalRatings > 0) {
            ratingInfo.setText(getString(R.string.vendor_rating_average_count, Util.round(mVendor.rating, 1).toString()));
        } else {
            ratingInfo.setText(getString(R.string.vr_no_ratings));
        }

        TextView category = findViewById(R.id.vr_detail_vendor_category);
        category.setText(mVendor.categoryName);
        category.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.BOLD));

        TextView description = findViewById(R.id.vr_detail_vendor_desc);
        if (mVendor.description != null && mVendor.description.length() > 0) {
            description.setText(mVendor.description);
        } else {
            description.setVisibility(View.GONE);
        }

        // Each contact button is hidden when its field is null or empty, so its handler below only
        // runs with a value present.
        Button email = findViewById(R.id.vr_detail_email_button);
        if (mVendor.emailAddress != null && mVendor.emailAddress.length() > 0) {
            styleLinkButton(email, "Email");
        } else {
            email.setVisibility(View.GONE);
        }

        Button phoneNumber = findViewById(R.id.vr_detail_phone_number_button);
        if (mVendor.phoneNumber != null && mVendor.phoneNumber.length() > 0) {
            styleLinkButton(phoneNumber, "Call");
        } else {
            phoneNumber.setVisibility(View.GONE);
        }

        Button website = findViewById(R.id.vr_detail_website_button);
        if (mVendor.website != null && mVendor.website.length() > 0) {
            styleLinkButton(website, "Visit Website");
        } else {
            website.setVisibility(View.GONE);
        }

        // Always shown; onAddToContactsClicked passes along only whichever fields are non-null.
        Button addToContacts = findViewById(R.id.vr_detail_add_contact_button);
        styleLinkButton(addToContacts, "Add to Contacts");

        // The self-review header and panel start hidden and are revealed by loadSelfReview.
        mSelfReviewHeader = findViewById(R.id.vr_detail_self_review_header);
        TextView selfReviewHeaderText = mSelfReviewHeader.findViewById(R.id.header_textview);
        selfReviewHeaderText.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        selfReviewHeaderText.setText(getString(R.string.vr_self_review_header));
        mSelfReviewHeader.setVisibility(View.GONE);

        mSelfReviewItem = findViewById(R.id.vr_detail_self_review);
        mSelfReviewItem.setVisibility(View.GONE);

        mOtherReviewHeader = findViewById(R.id.vr_detail_header);
        mOtherReviewHeaderText = mOtherReviewHeader.findViewById(R.id.header_textview);
        mOtherReviewHeaderText.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));

        RecyclerView reviewsRecyclerView = findViewById(R.id.vr_detail_reviews_recycler_view);
        reviewsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        reviewsRecyclerView.setAdapter(mReviewsAdapter);

        // This is called before the progress bar and load-more button are looked up. It still
        // works because Retrofit delivers enqueue callbacks later on the main thread, after
        // setupUI has returned.
        loadReviews(false);

        mReviewsProgressBar = findViewById(R.id.vendor_detail_progress_bar);

        mLoadMoreButton = findViewById(R.id.vr_detail_load_more_button);
        mLoadMoreButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
        mLoadMoreButton.setBackgroundTintList(Common.getCustomBackgroundTintList());
    }

    private void styleLinkButton(Button button, String text) {
        // mutate gives this button its own drawable, so the filter doesn't recolour other views
        // that share the resource; SRC replaces the background colour outright.
        button.getBackground().mutate().setColorFilter(ApplicationPS.sharedInstance.getMenuSectionColor(), PorterDuff.Mode.SRC);
        button.setElevation(8f);
        button.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
        button.setText(text);
    }

    /**
     * Fetches page mVendor.page of REVIEW_PAGE_SIZE reviews. isFromSubmittedReview forces the
     * replace path, so the list and the self-review panel are rebuilt after a new review instead
     * of having a page appended.
     */
    private void loadReviews(boolean isFromSubmittedReview) {
        mService.fetchReviews(
                Common.getClientID(this),
                String.valueOf(mVendor.vendorId),
                REVIEW_PAGE_SIZE,
                mVendor.page)
                .enqueue(new Callback<ArrayList<VendorReview>>() {
                    @Override
                    public void onResponse(Call<ArrayList<VendorReview>> call, Response<ArrayList<VendorReview>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // Counted before any self review is removed; shouldShowLoadButton
                            // depends on this raw size.
                            int reviewCount = response.body().size();
                            if (reviewCount > 0) {
                                boolean isRefreshedList;
                                // Appending happens only when reviews are already listed. The
                                // first load, with an empty list, takes the replace branch.
                                if (mReviews.size() > 0 && !isFromSubmittedReview) {
                                    mReviews.addAll(response.body());
                                    mReviewsAdapter.refreshList(mReviews);
                                    isRefreshedList = false;
                                } else {
                                    isRefreshedList = true;
                                    mReviews = response.body();

                                    // Only the first item is checked for the member's own review,
                                    // case-insensitively, and only on replacing loads.
                                    VendorReview firstItem = mReviews.get(0);
                                    if (firstItem.reviewerId.equalsIgnoreCase(mMemberId)) {
                                        VendorReview selfReviewItem = mReviews.get(0);
                                        loadSelfReview(selfReviewItem);
                                        mContainsSelfReview = true;

                                        // Removed so the member's review appears only in its own
                                        // panel, not also in the list.
                                        mReviews.remove(selfReviewItem);
                                    }

                                    mReviewsAdapter.refreshList(mReviews);
                                    mReviewsProgressBar.setVisibility(View.GONE);

                                    // For example, 5 stored ratings plus a just-submitted one
                                    // gives 6; with the self review shown apart, 5 remain for the
                                    // other-reviews header.
                                    if (getTotalOtherRatings(mVendor.totalRatings, isFromSubmittedReview) > 0) {
                                        mOtherReviewHeaderText.setText(getReviewHeaderString(getTotalOtherRatings(mVendor.totalRatings, isFromSubmittedReview)));
                                    } else {
                                        mOtherReviewHeader.setVisibility(View.GONE);
                                    }

                                    // Adding a review is offered only to a member whose review
                                    // wasn't found.
                                    if (!mContainsSelfReview) {
                                        toolbarRightTextItem.setVisibility(View.VISIBLE);
                                    }
                                }

                                // This call also increments mVendor.totalRatings after a
                                // submission, so it must come after the header count above, which
                                // adds the extra one only to a local copy.
                                if (shouldShowLoadButton(reviewCount, isRefreshedList, isFromSubmittedReview)) {
                                    mLoadMoreButton.setVisibility(View.VISIBLE);
                                    // The page advances only when more may exist, so the next
                                    // load-more click requests the following page.
                                    mVendor.page++;
                                } else {
                                    mLoadMoreButton.setVisibility(View.GONE);
                                }
                            } else {
                                // Hide "Other reviews" header if there are no reviews
                                if (mReviews.size() == 0) {
                                    // With nothing listed at all, the header and spinner go away
                                    // and adding a review is offered.
                                    mOtherReviewHeader.setVisibility(View.GONE);
                                    mReviewsProgressBar.setVisibility(View.GONE);
                                    toolbarRightTextItem.setVisibility(View.VISIBLE);
                                }
                                // An empty page means the end was reached, which also hides a
                                // button that was shown after an exactly full page.
                                mLoadMoreButton.setVisibility(View.GONE);
                            }
                        } else {
                            mReviewsProgressBar.setVisibility(View.GONE);
                            Toast.makeText(VendorRatingDetailActivity.this, "Sorry, unable to get reviews", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<VendorReview>> call, Throwable t) {
                        mReviewsProgressBar.setVisibility(View.GONE);
                        Toast.makeText(VendorRatingDetailActivity.this, "Sorry, unable to get reviews", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Adds one for a review submitted but not yet counted in totalRatings, and subtracts one when
     * the member's review sits in its own panel. For example, 3 with a submission and a self
     * review gives 3 + 1 - 1 = 3.
     */
    private int getTotalOtherRatings(int totalRatings, boolean isFromSubmittedReview) {
        if (isFromSubmittedReview) {
            totalRatings++;
        }
        return mContainsSelfReview ? totalRatings - 1 : totalRatings;
    }

    /**
     * Decides whether the load-more button appears. A full page of 4 shows it even when nothing
     * else remains; the next load then returns empty and hides it.
     */
    private boolean shouldShowLoadButton(int reviewCount, boolean isRefreshedList, boolean isFromSubmittedReview) {
        if (isFromSubmittedReview) {
            mVendor.totalRatings++;
        }
        // Applies when a refreshed page holds every rating including the member's own. For
        // example, total 5 and 5 returned gives 5 - 1 = 4, which is not above 4, so the button
        // stays hidden.
        if (mContainsSelfReview && mVendor.totalRatings == reviewCount && isRefreshedList) {
            // account for self review entry
            return reviewCount - 1 > REVIEW_PAGE_SIZE;
        } else {
            return reviewCount >= REVIEW_PAGE_SIZE;
        }
    }

    /**
     * Fills the standalone panel for the member's review and hides the add-review item. It is
     * called from a replacing load and again with the edited review from onActivityResult.
     */
    private void loadSelfReview(VendorReview selfReviewItem) {
        mSelfReviewHeader.setVisibility(View.VISIBLE);
        mSelfReviewItem.setVisibility(View.VISIBLE);

        toolbarRightTextItem.setVisibility(View.INVISIBLE);

        CircleImageView reviewerImage = mSelfReviewItem.findViewById(R.id.vr_reviewer_image);
        Picasso.get().load(selfReviewItem.reviewerAvatarPath).placeholder(R.drawable.user_profile_icon).error(R.drawable.user_profile_icon).into(reviewerImage);

        TextView reviewerName = mSelfReviewItem.findViewById(R.id.vr_reviewer_name);
        reviewerName.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        reviewerName.setText(selfReviewItem.getReviewerFullName());

        TextView reviewerRating = mSelfReviewItem.findViewById(R.id.vr_reviewer_rating);
        reviewerRating.setText(String.valueOf(selfReviewItem.rating));

        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        TextView reviewerDate = mSelfReviewItem.findViewById(R.id.vr_reviewer_date);
        reviewerDate.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        // updatedDate is parsed as whole seconds and multiplied by 1000L to get milliseconds, in
        // long arithmetic so large values don't overflow int; 86400 becomes 86,400,000 ms. A
        // non-numeric string throws NumberFormatException here.
        reviewerDate.setText(sdf.format(new Date(Integer.valueOf(selfReviewItem.updatedDate) * 1000L)));

        TextView reviewerReview = mSelfReviewItem.findViewById(R.id.vr_reviewer_review);
        reviewerReview.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        if (selfReviewItem.comment != null && selfReviewItem.comment.length() > 0) {
            reviewerReview.setText(selfReviewItem.comment);
            reviewerReview.setVisibility(View.VISIBLE);
        } else {
            reviewerReview.setVisibility(View.GONE);
        }

        View divider = mSelfReviewItem.findViewById(R.id.vr_reviewer_divider);
        // The divider is only needed between list rows, and this panel stands alone.
        divider.setVisibility(View.INVISIBLE);

        // Tapping the panel opens the submit screen with this review to edit; the outcome returns
        // under the update request code.
        mSelfReviewItem.setOnClickListener(v -> SubmitVendorRatingActivity.open(this, mVendor, selfReviewItem, SUBMIT_UPDATED_REVIEW_REQUEST_CODE));
    }

    /**
     * With the self panel visible, the singular or plural other-reviews string is picked by count.
     * Otherwise one format gets the count plus the word "Review" for 1 or "Reviews" above 1.
     */
    private String getReviewHeaderString(int reviewCount) {
        return mSelfReviewHeader.getVisibility() == View.VISIBLE ?
                reviewCount > 1 ? getString(R.string.vendor_detail_review_header, reviewCount) : getString(R.string.vendor_detail_review_header_single, reviewCount) :
                getString(R.string.vendor_detail_review_header_wo_self_review, reviewCount, reviewCount > 1 ? "Reviews" : "Review");
    }

    public void onEmailClicked(View view) {
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mVendor.emailAddress});
        // The message/rfc822 type limits the chooser to apps that handle email. When none exists,
        // the catch below shows a toast.
        emailIntent.setType("message/rfc822");

        try {
            startActivity(Intent.createChooser(emailIntent, "Send email with..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public void onCallClicked(View view) {
        // ACTION_DIAL opens the dialer with the number filled in and needs no runtime permission.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mVendor.phoneNumber)));
    }

    public void onWebsiteClicked(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        Uri websiteUri = Uri.parse(mVendor.website);
        if (websiteUri.getScheme() == null) {
            websiteUri = Uri.parse("http://" + mVendor.website);
        }
        browserIntent.setData(websiteUri);
        startActivity(browserIntent);
    }

    public void onAddToContactsClicked(View view) {
        // Only null is filtered out, so an empty name, phone or email is still passed to the
        // contacts insert screen.
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
        if (mVendor.vendorName != null) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, mVendor.vendorName);
        }
        if (mVendor.phoneNumber != null) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, mVendor.phoneNumber);
        }
        if (mVendor.emailAddress != null) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, mVendor.emailAddress);
        }
        startActivity(intent);
    }

    public void onLoadMoreClicked(View view) {
        // Loads whatever page mVendor.page already points at, since the previous load advanced it.
        loadReviews(false);
    }

    @Override
    public void onLeftItemClicked() {
        super.onBackPressed();
    }

    @Override
    public void onRightItemClicked() {
        // A null review tells the submit screen to create a new one.
        SubmitVendorRatingActivity.open(this, mVendor, null, SUBMIT_NEW_REVIEW_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK new review triggers a reload; page 1 and the true flag rebuild the
        // list, counts and self panel. The toast shows at once, before the reload finishes.
        if (requestCode == SUBMIT_NEW_REVIEW_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                mVendor.page = 1;
                loadReviews(true);
                Toast.makeText(VendorRatingDetailActivity.this, "Thanks for sharing your review!", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == SUBMIT_UPDATED_REVIEW_REQUEST_CODE) {
            // Any edit result that carries data, whatever its resultCode, redraws only the self
            // panel; the list and counts are not reloaded.
            if (data != null) {
                loadSelfReview(data.getParcelableExtra(UPDATED_REVIEW));
                Toast.makeText(VendorRatingDetailActivity.this, "Your review has been updated!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
