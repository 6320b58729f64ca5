/*
 * Shows vendors grouped by category, with a horizontal category picker above them, and opens a
 * detail screen for a tapped vendor. onCreate creates the backing lists first and hands the same
 * list instances to both adapters, then wires the views in setupUI and starts fetchVendors. The
 * fetch callback refills those shared lists in place in updateVendorCategories and notifies both
 * adapters. Picking a category swaps which list the vendor adapter shows. Tapping a vendor fetches
 * its full record through the same service before opening the detail screen.
 */
package com.tordeno.android.golfer.vendorratings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.vendorratings.adapters.VendorsAdapter;
import com.tordeno.android.golfer.vendorratings.models.Vendor;
import com.tordeno.android.golfer.vendorratings.models.VendorCategory;
import com.tordeno.android.golfer.vendorratings.service.VendorService;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.HorizontalOptionSelectorAdapter;
import com.tordeno.android.widget.StickyHeaderItemDecoration;
import com.tordeno.android.widget.ToolbarActivity;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class VendorRatingsActivity extends ToolbarActivity implements HorizontalOptionSelectorAdapter.HorizontalOptionItemClickListener, VendorsAdapter.VendorClickListener {

    private HorizontalOptionSelectorAdapter mHorizontalOptionAdapter;
    private VendorsAdapter mVendorAdapter;

    /**
     * Replaced wholesale by each successful response body, so it is only read after a fetch
     * succeeds.
     */
    private ArrayList<VendorCategory> mCategories;
    /**
     * Index 0 is always "All" and index i+1 is the name of category i. The option adapter holds
     * this exact instance, so it is cleared and refilled, never reassigned.
     */
    private ArrayList<String> mCategoryOptions;
    /**
     * Flat list of String category headers, each followed by that category's Vendor objects. The
     * vendor adapter is built on this instance and renders it when "All" is selected, so it must
     * also be changed in place.
     */
    private ArrayList<Object> mVendors;
    /**
     * One list per category, each holding the header string followed by that category's vendors.
     * Entry i matches option position i+1.
     */
    private ArrayList<ArrayList<Object>> mFilteredVendors;

    private ShimmerFrameLayout mShimmerLayout;
    private VendorService mService;

    /**
     * Read once here and used for vendor detail requests; fetchVendors reads the client ID again.
     */
    private String mClientId;

    public static void open(Context context) {
        context.startActivity(new Intent(context, VendorRatingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_ratings);

        mCategories = new ArrayList<>();

        mCategoryOptions = new ArrayList<>();
        // Both adapters receive the shared lists by reference, which is why later clear/add calls
        // show up after notifyDataSetChanged.
        mHorizontalOptionAdapter = new HorizontalOptionSelectorAdapter(this, mCategoryOptions, this);

        mVendors = new ArrayList<>();
        mFilteredVendors = new ArrayList<>();
        mVendorAdapter = new VendorsAdapter(this, mVendors, this);

        mClientId = Common.getClientID(this);

        // setupUI must run before fetchVendors so that mShimmerLayout is set before either fetch
        // callback calls hideShimmer.
        setupUI();
        fetchVendors();
    }

    @Override
    protected void onResume() {
        super.onResume();

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setCurrentScreen(this, "Vendor Ratings", null);
    }

    private void setupUI() {
        Toolbar toolbar = findViewById(R.id.vr_toolbar);
        toolbar.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        setSupportActionBar(toolbar);

        TextView title = findViewById(R.id.vr_title);
        title.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
        title.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));

        ImageButton backButton = findViewById(R.id.vr_back_button);
        backButton.setColorFilter(ApplicationPS.sharedInstance.getMenuSectionFontColor());

        // Set up category recycler view
        RecyclerView categoryRecyclerView = findViewById(R.id.vr_category_recycler_view);

        // Horizontal strip of category names; a tap arrives in onOptionClicked with the option's
        // position.
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoryRecyclerView.setAdapter(mHorizontalOptionAdapter);

        // Set up vendor recycler view
        RecyclerView vendorRecyclerView = findViewById(R.id.vr_vendor_recycler_view);

        vendorRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The decoration asks mVendorAdapter, as its StickyHeaderListener, which row is the header
        // of the section at the top and draws that header pinned.
        vendorRecyclerView.addItemDecoration(new StickyHeaderItemDecoration(vendorRecyclerView, mVendorAdapter));
        vendorRecyclerView.setAdapter(mVendorAdapter);

        mShimmerLayout = findViewById(R.id.vr_shimmer);
    }

    private void fetchVendors() {
        // The service is created only once. onVendorClicked reuses it without a null check, which
        // works because onCreate always calls this method first.
        if (mService == null) {
            Retrofit retrofit = Common.getRetrofit(this);
            mService = retrofit.create(VendorService.class);
        }

        mService.fetchVendors(Common.getClientID(this)).enqueue(new Callback<ArrayList<VendorCategory>>() {
            @Override
            public void onResponse(Call<ArrayList<VendorCategory>> call, Response<ArrayList<VendorCategory>> response) {
                // A successful status with a null body is handled like an error: a toast is shown
                // and the lists stay as they were. The shimmer is hidden on every outcome.
                if (response.isSuccessful() && response.body() != null) {
                    mCategories = response.body();
                    updateVendorCategories();
                } else {
                    Toast.makeText(VendorRatingsActivity.this, "Sorry, something went wrong while fetching vendors", Toast.LENGTH_SHORT).show();
                }

                hideShimmer();
            }

            @Override
            public void onFailure(Call<ArrayList<VendorCategory>> call, Throwable t) {
                hideShimmer();
                Toast.makeText(VendorRatingsActivity.this, "Sorry, something went wrong while fetching vendors", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The shimmer is hidden with INVISIBLE, not GONE, so it keeps its layout space.
     */
    private void hideShimmer() {
        mShimmerLayout.stopShimmer();
        mShimmerLayout.hideShimmer();
        mShimmerLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Example: categories A with vendors v1 and v2, and B with none, give options ["All","A","B"],
     * mVendors ["A",v1,v2,"B"] and mFilteredVendors [["A",v1,v2],["B"]]. A category with no
     * vendors still gets a header. Both lists share the same Vendor objects.
     */
    private void updateVendorCategories() {
        // Clear all first
        mCategoryOptions.clear();
        // Clearing first keeps a repeated call from appending duplicates.
        mVendors.clear();
        mFilteredVendors.clear();

        // Add the 'All' option
        mCategoryOptions.add("All");

        for (VendorCategory category : mCategories) {
            // Add category to options
            mCategoryOptions.add(category.categoryName);

            // Add category to vendor list
            mVendors.add(category.categoryName);

            // Mark the last vendor in the category and add the vendors to the list
            if (category.vendors.size() > 0) {
                // Marks the last vendor in each group so that VendorsAdapter hides its divider.
                // The size check prevents get(-1) on an empty category.
                category.vendors.get(category.vendors.size() - 1).lastVendorInCategory = true;
                mVendors.addAll(category.vendors);
            }

            // Add to filtered list
            ArrayList<Object> items = new ArrayList<>();
            items.add(category.categoryName);
            items.addAll(category.vendors);
            mFilteredVendors.add(items);
        }

        // Both adapters are notified because their backing lists were changed in place.
        mHorizontalOptionAdapter.notifyDataSetChanged();
        mVendorAdapter.notifyDataSetChanged();
    }

    //region Click Methods

    public void onBackButtonClicked(View v) {
        super.onBackPressed();
    }

    //endregion Click Methods

    //region HorizontalOptionItemClickListener

    @Override
    public void onOptionClicked(View view, int position) {
        // Position 0 is "All"; any other position is offset by one. For example, tapping position
        // 2 shows mFilteredVendors.get(1), category B's list. Choosing "All" again points the
        // adapter back at mVendors.
        if (position == 0) {
            mVendorAdapter.refreshList(mVendors);
        } else {
            mVendorAdapter.refreshList(mFilteredVendors.get(position - 1));
        }
    }

    //endregion HorizontalOptionItemClickListener


    @Override
    public void onVendorClicked(Vendor vendor) {
        // The progress indicator is ended in both callbacks, so it closes on success, error and
        // failure.
        startProgress("Loading vendor...");
        // The vendor id is sent as a string together with the client ID cached in onCreate.
        mService.getVendor(mClientId, String.valueOf(vendor.vendorId)).enqueue(new Callback<Vendor>() {
            @Override
            public void onResponse(Call<Vendor> call, Response<Vendor> response) {
                endProgress();

                if (response.isSuccessful() && response.body() != null) {
                    // The detail screen receives the freshly fetched Vendor, not the list row's
                    // object.
                    VendorRatingDetailActivity.open(VendorRatingsActivity.this, response.body());
                } else {
                    Toast.makeText(VendorRatingsActivity.this, "Unable to retrieve details on the selected vendor at this time. Please try again later.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Vendor> call, Throwable t) {
                endProgress();
                Toast.makeText(VendorRatingsActivity.this, "Unable to retrieve details on the selected vendor at this time. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
