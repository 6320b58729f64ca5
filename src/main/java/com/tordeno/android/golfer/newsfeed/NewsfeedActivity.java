/*
 * Shows a paged list of newsfeed items, optionally filtered by tags from the launching intent, and
 * opens the details of a tapped item. Pages come from NewsfeedService through Retrofit. onCreate
 * asks for page 1, the infinite-scroll listener asks for each next page, and getNewsfeeds guards
 * against repeated requests and against loading past the end. Tapping an item fetches its details,
 * plus the roster for events, before starting NewsfeedDetailActivity. When that activity reports a
 * successful reservation, the matching row is fetched again and updated in place.
 */
package com.tordeno.android.golfer.newsfeed;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.pwittchen.infinitescroll.library.InfiniteScrollListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.newsfeed.adapter.NewsfeedAdapter;
import com.tordeno.android.golfer.newsfeed.data.NewsfeedData;
import com.tordeno.android.golfer.newsfeed.data.NewsfeedListItem;
import com.tordeno.android.golfer.newsfeed.data.RosterData;
import com.tordeno.android.golfer.newsfeed.services.NewsfeedService;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.tordeno.android.widget.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsfeedActivity extends ProgressDialogActivity implements NewsfeedAdapter.NewsfeedAdapterOnClickListener {

    private static final String TAG = "NewsfeedActivity";
    /**
     * Gives the anonymous Retrofit callbacks a reference to the activity, since inside them this
     * refers to the callback.
     */
    private final NewsfeedActivity self = this;

    // Intent extras.
    public static final String TITLE = "title";
    public static final String TAGS = "tags";
    /**
     * Items per request, defaulting to 60 when the extra is absent. It is also the size below
     * which a page counts as the last one.
     */
    public static final String PAGE_SIZE = "page_size";

    // Active UI componentes.
    private NewsfeedAdapter mNewsfeedAdapter;
    private LinearLayoutManager mRecyclerViewLayoutManager;
    private RecyclerView mRecyclerView;
    private TextView mEmptyDataSetView;

    // Data variables.
    private NewsfeedService mNewsfeedService;
    private String mTags;
    private int mPageSize;
    /**
     * mPageNumber is the last page loaded successfully. mPageNumberInProgress is the last page
     * requested, with 0 meaning none, and it stops the same page from being requested twice.
     */
    private int mPageNumber = 1;
    private int mPageNumberInProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsfeed);

        // Grabs an instance of the API.
        mNewsfeedService = Common.getRetrofit(this).create(NewsfeedService.class);

        // Creates an empty adapter to start.
        mNewsfeedAdapter = new NewsfeedAdapter(this, new ArrayList<>(), this);

        // Gets the parent activity intent extras.
        mTags = this.getIntent().getStringExtra(TAGS);
        mPageSize = this.getIntent().getIntExtra(PAGE_SIZE, 60);

        // Sets up the activity UI.
        initViews();

        // Loads the first newsfeed page.
        getNewsfeeds(mPageNumber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Newsfeed", null);
    }

    // region Menu
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    // endregion

    // region Setup
    private void initViews() {
        // Customizes the toolbar UI.
        Toolbar toolbar = findViewById(R.id.newsfeed_toolbar);
        toolbar.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        TextView titleView = findViewById(R.id.newsfeed_toolbar_title);
        // Without a title extra, the layout's own title text is kept.
        if (this.getIntent().getStringExtra(TITLE) != null) titleView.setText(this.getIntent().getStringExtra(TITLE));

        // Sets up the recyclerview.
        mRecyclerViewLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView = findViewById(R.id.newsfeed_recyclerview);
        mRecyclerView.setLayoutManager(mRecyclerViewLayoutManager);
        mRecyclerView.addItemDecoration(new SpacingItemDecoration(10, 15, 15, 10));
        mRecyclerView.setAdapter(mNewsfeedAdapter);
        // The listener is built after mPageSize and the layout manager are set, because both are
        // passed into it.
        mRecyclerView.addOnScrollListener(createInfiniteScrollListener());

        // Customizes the empty data set message.
        mEmptyDataSetView = findViewById(R.id.newsfeed_empty_list_textview);
        updateEmptyDataSetViewVisibility();
    }

    /**
     * Shows the empty message when the adapter list is null or empty and the list otherwise, so
     * exactly one of the two views is visible.
     */
    private void updateEmptyDataSetViewVisibility() {
        mEmptyDataSetView.setVisibility(
                (mNewsfeedAdapter.getNewsfeeds() != null && mNewsfeedAdapter.getNewsfeeds().size() != 0) ? View.GONE : View.VISIBLE
        );
        mRecyclerView.setVisibility(
                (mEmptyDataSetView.getVisibility() != View.GONE) ? View.GONE : View.VISIBLE
        );
    }

    private InfiniteScrollListener createInfiniteScrollListener() {
        // The listener gets the page size and the layout manager. On reaching the end it asks for
        // the page after the last one loaded, and getNewsfeeds drops the request if that page is
        // already on its way.
        return new InfiniteScrollListener(mPageSize, mRecyclerViewLayoutManager) {
            @Override public void onScrolledToEnd(final int firstVisibleItemPosition) {
                getNewsfeeds(mPageNumber + 1);
            }
        };
    }
    // endregion

    // region Data
    private void getNewsfeeds(Integer page) {

        // Checks the end of data flag.
        if (mNewsfeedAdapter.getEndReached()) {
            Log.d(TAG, "No more newsfeeds to load!");
            return;
        }

        // Checks if this page number is actively being downloaded.
        if (page == mPageNumberInProgress) {
            Log.d(TAG, "Received request to load page " + page.toString() + ", but already in progress so ignoring...");
            return;
        }

        // Updates page number queried to load next.
        mPageNumberInProgress = page;

        // Starts progress if needed.
        if (page == 1) startProgress("Retrieving events...");

        // Gets list of newsfeeds.
        Call<List<NewsfeedListItem>> newsfeedCall = mNewsfeedService.getNewsfeed(Common.getClientID(this), Common.isStringValid(mTags) ? mTags : null, mPageSize, page);
        newsfeedCall.enqueue(new Callback<List<NewsfeedListItem>>() {
            @Override public void onResponse(Call<List<NewsfeedListItem>> call, Response<List<NewsfeedListItem>> data) {
                // An HTTP error status is handled like a failed request.
                if (data != null && !data.isSuccessful()) {
                    onFailure(call, new Exception("HTTP " + data.code()));
                    return;
                }

                // A missing body is treated as an empty page.
                final ArrayList<NewsfeedListItem> list = (data != null && data.body() != null) ? new ArrayList<>(data.body()) : new ArrayList<>();

                // Checks if we have reached the end of records.
                if (list.size() == 0 || list.size() < mPageSize) mNewsfeedAdapter.setEndReached(true);

                // Updates the dataset.
                if (page == 1) {
                    endProgress();
                    mNewsfeedAdapter.setNewsfeeds(list);
                    mNewsfeedAdapter.notifyDataSetChanged();

                } else {
                    mNewsfeedAdapter.getNewsfeeds().addAll(list);
                    mNewsfeedAdapter.notifyDataSetChanged();
                }

                // Updates page number which was loaded last.
                mPageNumber = page;

                // Updates empty message.
                updateEmptyDataSetViewVisibility();
            }

            // Resetting the in-progress page lets the same page be retried. Only a failed first
            // page shows a toast.
            @Override public void onFailure(Call<List<NewsfeedListItem>> call, Throwable t) {
                endProgress();
                mPageNumberInProgress = 0;
                if (page == 1) Toast.makeText(self, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                updateEmptyDataSetViewVisibility();
            }
        });
    }
    // endregion

    // region Adapter delegates
    @Override public void listItemClicked(NewsfeedListItem listItem) {
        // Announcements and events share this request code, and onActivityResult does not check
        // it.
        final int REQUEST_CODE = 101;

        startProgress("Getting " + (listItem.isAnnouncement ? "announcement" : "event") + " details...");
        final Toast errorToast = Toast.makeText(this, "Unable to get details at this time", Toast.LENGTH_SHORT);

        Call<NewsfeedData> call = mNewsfeedService.getNewsfeedById(Common.getClientID(this), listItem.id, listItem.isAnnouncement);
        call.enqueue(new Callback<NewsfeedData>() {
            @Override public void onResponse(Call<NewsfeedData> call, Response<NewsfeedData> data) {
                if (data == null || data.body() == null) {
                    endProgress();
                    errorToast.show();
                    return;
                }

                final NewsfeedData newsfeedDetails = data.body();

                final Intent intent = new Intent(getApplicationContext(), NewsfeedDetailActivity.class);
                intent.putExtra("newsfeed_details", newsfeedDetails);

                // If the data is an announcement, we are finished.
                if (listItem.isAnnouncement) {
                    endProgress();
                    startActivityForResult(intent, REQUEST_CODE);
                    return;
                }

                // For Events, we fetch the roster before starting the activity.
                mNewsfeedService.getRoster(Common.getMemberID(self), newsfeedDetails.clientActivityId, listItem.id).enqueue(new Callback<ArrayList<RosterData>>() {
                    @Override public void onResponse(Call<ArrayList<RosterData>> call, Response<ArrayList<RosterData>> data) {
                        endProgress();
                        intent.putParcelableArrayListExtra("newsfeed_roster", data.body());
                        startActivityForResult(intent, REQUEST_CODE);
                    }

                    @Override public void onFailure(Call<ArrayList<RosterData>> call, Throwable t) {
                        endProgress();
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });
            }

            @Override public void onFailure(Call<NewsfeedData> call, Throwable t) {
                endProgress();
                errorToast.show();
            }
        });
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reservation triggers a refresh; any other result leaves the list
        // unchanged.
        if (resultCode == NewsfeedDetailActivity.RESERVATION_SUCCESSFUL) {

            // Gets the newsfeed data object passed back from the details view.
            final NewsfeedData newsfeedData;
            // The details come back as a Serializable extra, and anything that is not NewsfeedData
            // ends the method without a refresh.
            final Object extrasObject = data.getSerializableExtra("newsfeed_details");
            if (extrasObject instanceof NewsfeedData) {
                newsfeedData = (NewsfeedData) extrasObject;
            } else {
                return;
            }

            // Looks up the array index of original newsfeed object.
            int index;
            // Finds the row with the same ID and announcement flag. If the loop runs off the end,
            // no row matches and nothing is refreshed.
            for (index = 0; index < mNewsfeedAdapter.getNewsfeeds().size(); index++) {
                NewsfeedListItem item = mNewsfeedAdapter.getNewsfeeds().get(index);
                if (item.id == newsfeedData.newsfeedId && item.isAnnouncement == newsfeedData.isAnnouncement) break;
            }
            if (index == mNewsfeedAdapter.getNewsfeeds().size()) return;

            // Calls service to refresh the list item data.
            NewsfeedListItem listItem = mNewsfeedAdapter.getNewsfeeds().get(index);
            // A copy of index is needed because the callback can only capture effectively final
            // locals, and index changes in the loop.
            int foundIndex = index;
            Call<NewsfeedData> call = mNewsfeedService.getNewsfeedById(Common.getClientID(this), newsfeedData.newsfeedId, newsfeedData.isAnnouncement);
            call.enqueue(new Callback<NewsfeedData>() {
                @Override public void onResponse(Call<NewsfeedData> call, Response<NewsfeedData> data) {
                    if (data != null && data.body() != null) {
                        // Updates the existing row object in place and redraws only that position.
                        // A failed refresh is only logged.
                        listItem.updateBasedOnNewsfeed(data.body());
                        mNewsfeedAdapter.notifyItemChanged(foundIndex);
                    }
                }

                @Override public void onFailure(Call<NewsfeedData> call, Throwable t) {
                    Log.d(TAG, "Unable to update list item.");
                }
            });
        }
    }
    // endregion
}
