/*
 * Drives the vendor ratings screens under Robolectric against the club server: a list screen, the
 * detail screen it starts, and the submit screen the detail starts for a result. openVendor chains
 * the first two by capturing each started intent and building the next activity from it. Each test
 * then checks both what the screens show and the reviews held in the server's store. Every
 * screen's decor view is added to the shared static WINDOWS list, which setUp empties so one
 * test's screens do not carry into the next.
 */
package com.tordeno.android.golfer.vendorratings;

import static com.tordeno.android.golfer.support.Club.WINDOWS;
import static com.tordeno.android.golfer.support.Club.find;
import static com.tordeno.android.golfer.support.Club.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.support.Club;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import clubserver.ClubServer;
import clubserver.Json;

/** Vendor ratings: categories and vendors, a vendor's reviews, writing a review and the new average. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class VendorRatingsTest {
    private ClubServer server;
    private Application app;

    @Before
    public void setUp() {
        WINDOWS.clear();
        server = Club.server();
        app = RuntimeEnvironment.getApplication();
        Club.signIn(app);
    }

    /** Opens the list as the "vendorratings" action does, taps the vendor and opens its detail screen. */
    private VendorRatingDetailActivity openVendor(String name) {
        // setup() takes the list through create, start and resume before the rows are awaited.
        VendorRatingsActivity list = Robolectric.buildActivity(VendorRatingsActivity.class).setup().get();
        WINDOWS.add(list.getWindow().getDecorView());
        View root = list.getWindow().getDecorView();
        // The rows arrive from the server after the screen is up, so the await needs both a frame
        // and the vendor's name to be present.
        Club.await(() -> frame() && find(root, name) != null);
        // The matched view holds the name text and may not take clicks itself, so the loop below
        // climbs its parents until it reaches a clickable one; it assumes such an ancestor exists.
        View row = find(root, name);
        while (!row.isClickable()) row = (View) row.getParent();
        ShadowActivity shadow = Shadows.shadowOf(list);
        // Draining the queue of started screens means the intent seen after the click can only be
        // the one the row started.
        while (shadow.getNextStartedActivity() != null) {
            // screens started earlier in the test
        }
        row.performClick();
        // Peek rather than get, so the intent stays queued for the buildActivity call that takes
        // it next.
        Club.await(() -> frame() && shadow.peekNextStartedActivity() != null);
        VendorRatingDetailActivity detail = Robolectric.buildActivity(VendorRatingDetailActivity.class, shadow.getNextStartedActivity()).setup().get();
        WINDOWS.add(detail.getWindow().getDecorView());
        // The detail loads its vendor from the server; once its progress bar is gone, the average,
        // the reviews and the member's own review can be read.
        Club.await(() -> frame() && detail.findViewById(R.id.vendor_detail_progress_bar).getVisibility() == View.GONE);
        return detail;
    }

    /**
     * Returns the first stored review by reviewer "42" for the given vendor id, or null when there
     * is none; both ids are compared as strings.
     */
    private JsonObject ownReview(String vendorId) {
        for (com.google.gson.JsonElement e : server.store().area("vendorratings").getAsJsonArray("reviews")) {
            JsonObject r = e.getAsJsonObject();
            if ("42".equals(Json.str(r, "reviewer_id")) && vendorId.equals(Json.str(r, "vendor_id"))) return r;
        }
        return null;
    }

    @Test
    public void memberReviewNeedsARatingAndChangesTheAverage() {
        VendorRatingDetailActivity detail = openVendor("Clearview Window Washing");
        // Clearview is vendor 11, as the website test confirms; it shows a 3.8 average, four
        // reviews and a visible load-more button.
        assertEquals("3.8 average", ((TextView) detail.findViewById(R.id.vr_detail_rating_info)).getText().toString());
        assertEquals(4, ((RecyclerView) detail.findViewById(R.id.vr_detail_reviews_recycler_view)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.vr_detail_load_more_button).getVisibility());

        // The right toolbar item starts the submit screen for a result; its request intent is
        // reused below to hand the result back.
        detail.findViewById(R.id.toolbar_right_item).performClick();
        ShadowActivity.IntentForResult request = Shadows.shadowOf(detail).getNextStartedActivityForResult();
        SubmitVendorRatingActivity submit = Robolectric.buildActivity(SubmitVendorRatingActivity.class, request.intent).setup().get();
        // With no rating set, submitting only shows the "dialog_view" dialog and stores nothing,
        // which the null lookup checks.
        submit.findViewById(R.id.vr_submit_button).performClick();
        Club.await(() -> frame() && submit.getSupportFragmentManager().findFragmentByTag("dialog_view") != null);
        assertNull(ownReview("11"));

        ((RatingBar) submit.findViewById(R.id.vr_submit_rating_bar)).setRating(5);
        ((EditText) submit.findViewById(R.id.vr_submit_comment)).setText("Fast and friendly.");
        submit.findViewById(R.id.vr_submit_button).performClick();
        // The second submit stores the review and finishes the screen, so the test waits on
        // isFinishing before it reads the result code and the store.
        Club.await(() -> frame() && submit.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(submit).getResultCode());
        assertEquals(5, ownReview("11").get("rating").getAsInt());

        // The result comes back with null data, and the detail must then show the member's own
        // review, under the name "Pat Member", apart from the list.
        Shadows.shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, null);
        Club.await(() -> frame() && detail.findViewById(R.id.vr_detail_self_review).getVisibility() == View.VISIBLE);
        assertEquals("Pat Member", ((TextView) detail.findViewById(R.id.vr_detail_self_review).findViewById(R.id.vr_reviewer_name)).getText().toString());

        // A fresh list and detail are opened to read the average again, which is now expected to
        // read 4.0 rather than 3.8.
        VendorRatingDetailActivity again = openVendor("Clearview Window Washing");
        assertEquals("4.0 average", ((TextView) again.findViewById(R.id.vr_detail_rating_info)).getText().toString());
    }

    @Test
    public void aWebsiteGivenWithoutHttpOpensAsAWebPage() {
        Json.find(server.store().area("vendorratings").getAsJsonArray("vendors"), "id", 11).addProperty("website", "clearview.test");
        VendorRatingDetailActivity detail = openVendor("Clearview Window Washing");
        detail.findViewById(R.id.vr_detail_website_button).performClick();
        assertEquals("http://clearview.test", Shadows.shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void ownReviewIsShownApartAndEditingItReturnsTheStoredReview() {
        // This vendor already has a review by the member, with a rating of 4 and the text "Fixed
        // my slice.", which both the own-review view and the prefilled rating bar show.
        VendorRatingDetailActivity detail = openVendor("Fairway Fundamentals");
        View self = detail.findViewById(R.id.vr_detail_self_review);
        Club.await(() -> frame() && self.getVisibility() == View.VISIBLE);
        assertEquals("Fixed my slice.", ((TextView) self.findViewById(R.id.vr_reviewer_review)).getText().toString());

        // Tapping the own review opens the submit screen for that review, with its stored rating
        // already set.
        self.performClick();
        ShadowActivity.IntentForResult request = Shadows.shadowOf(detail).getNextStartedActivityForResult();
        SubmitVendorRatingActivity submit = Robolectric.buildActivity(SubmitVendorRatingActivity.class, request.intent).setup().get();
        assertEquals(4f, ((RatingBar) submit.findViewById(R.id.vr_submit_rating_bar)).getRating(), 0f);
        ((RatingBar) submit.findViewById(R.id.vr_submit_rating_bar)).setRating(2);
        submit.findViewById(R.id.vr_submit_button).performClick();
        Club.await(() -> frame() && submit.isFinishing());
        // Unlike the first test, this result carries an intent, and it is passed back so the
        // detail can update from it.
        Intent result = Shadows.shadowOf(submit).getResultIntent();
        assertNotNull(result);
        Shadows.shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, result);
        // This is read straight after receiveResult with no await, so the own-review rating must
        // change while the result is being delivered.
        assertEquals("2", ((TextView) self.findViewById(R.id.vr_reviewer_rating)).getText().toString());
        assertEquals(2, ownReview("21").get("rating").getAsInt());
        // The edit sets vendor 21's stored rating to 2, and the store holds 7 reviews afterwards;
        // the header is also asserted not visible.
        assertEquals(7, server.store().area("vendorratings").getAsJsonArray("reviews").size());
        assertTrue(detail.findViewById(R.id.vr_detail_header).getVisibility() != View.VISIBLE);
    }
}
