/*
 * Shows the member's mutual friendships at the given location codes in a pull-to-refresh list.
 * onCreate reads the intent extras, builds both Retrofit services, wires up the toolbar, the
 * refresh layout and the list, and may open a location prompt. Each resume and each swipe calls
 * loadData, which drives the refresh spinner and switches between the list and the empty-state
 * text. If a load returns no friendships, the intro screen is opened once per activity instance,
 * configured from "PacesetterWATCConfig". Tapping a friendship fetches its social group and opens
 * the group chat.
 */
package com.tordeno.android.golfer.watc;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.groups.GroupChatActivity;
import com.tordeno.android.golfer.groups.models.SocialGroup;
import com.tordeno.android.golfer.groups.services.SocialGroupService;
import com.tordeno.android.golfer.watc.adapters.WATCListAdapter;
import com.tordeno.android.golfer.watc.friends.FriendsListActivity;
import com.tordeno.android.golfer.watc.models.FriendshipsResponse;
import com.tordeno.android.golfer.watc.services.WATCService;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.location.LocationPromptActivity;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.ToolbarView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WATCListActivity extends AppCompatActivity implements ToolbarView.ToolbarViewListener, SwipeRefreshLayout.OnRefreshListener {

    private String TAG = "WATCListActivity";

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mRecyclerViewLayoutManager;
    private WATCListAdapter mAdapter;
    private CustomTextView mEmptyDataSetTextView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private WATCService mWATCService;
    private SocialGroupService mSocialGroupsService;

    private String mGolferId;
    /**
     * Set just before the intro is first opened, so later empty loads in the same activity
     * instance don't open it again. It is not saved in the instance state.
     */
    private boolean mIntroShown;

    /**
     * Filled from the "codes" extra and replaced with "" when Common.isStringValid rejects it, so
     * the request always gets a non-null string.
     */
    private String locationCodes;
    private boolean includeCheckins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watc_list);

        Retrofit retrofit = Common.getRetrofit(this);
        // Both services are created from the same Retrofit instance.
        mWATCService = retrofit.create(WATCService.class);
        mSocialGroupsService = retrofit.create(SocialGroupService.class);
        mGolferId = Common.getMemberID(this);
        locationCodes = getIntent().getStringExtra("codes");

        if (!Common.isStringValid(locationCodes)) {
            locationCodes = "";
        }

        includeCheckins = getIntent().getBooleanExtra("checkins", false);

        // setupUI and setupAdapter must run before any loadData call, because loadData and
        // setUpForEmptyData use mSwipeRefreshLayout, mAdapter and mRecyclerView. onResume, which
        // first calls loadData, runs after onCreate.
        setupUI();
        setupAdapter();

        handleLocationWarning();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "loading data...");
        // Reloads on every resume, including when the user comes back from the intro, the chat or
        // the friends list.
        loadData();

        final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setCurrentScreen(WATCListActivity.this, "WATC", null);
    }

    private void setUpForEmptyData() {
        // A null list and an empty list are both treated as no data. Either one shows the empty
        // text and hides the list.
        boolean noWATCData = mAdapter.getFriendships() == null || mAdapter.getFriendships().size() == 0;
        mEmptyDataSetTextView.setVisibility(noWATCData ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(noWATCData ? View.GONE : View.VISIBLE);
    }

    //Handlers for creating views
    private void setupUI() {
        // The default is replaced by the "title" extra whenever any extras exist. If extras exist
        // without "title", getString returns null, setToolbarTitle is skipped below, and the
        // toolbar keeps the title from its layout rather than this default.
        String title = "Who's At The Club";
        if (getIntent().getExtras() != null) {
            title = getIntent().getExtras().getString("title");
        }

        ToolbarView toolbarView = findViewById(R.id.watc_list_toolbar);
        toolbarView.setToolbarViewListener(this);
        if (title != null) {
            toolbarView.setToolbarTitle(title);
        }
        setSupportActionBar(toolbarView);

        mSwipeRefreshLayout = findViewById(R.id.watc_list_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(ApplicationPS.sharedInstance.getMenuSectionColor());
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mEmptyDataSetTextView = findViewById(R.id.watc_list_empty_data_text_view);
        mEmptyDataSetTextView.setTextSizeMultiplierWithCustomFont(FontType.BOLD, 20f);
    }

    private void handleLocationWarning() {
        // The warning is on unless the config sets shouldLocationWarn. If getBoolean cannot read
        // that value, the exception is logged and the flag stays true.
        boolean shouldLocationWarn = true;

        if (ApplicationPS.getInstance().configHas("PacesetterWATCConfig")) {
            JSONObject config = ApplicationPS.getInstance().getDictionary("PacesetterWATCConfig");

            if (config.has("shouldLocationWarn")) {
                try {
                    shouldLocationWarn = config.getBoolean("shouldLocationWarn");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (shouldLocationWarn && !Common.isLocationEnabled(this)) {
            LocationPromptActivity.open(this);
        }
    }

    private void setupAdapter() {
        // If the RecyclerView was already set up, it and its layout manager are reused. The
        // adapter is always replaced.
        if (mRecyclerView == null) {
            mRecyclerViewLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            mRecyclerView = findViewById(R.id.watc_list_recycler_view);
            mRecyclerView.setLayoutManager(mRecyclerViewLayoutManager);
        }

        // The adapter starts with no data. Its click callback fetches the tapped friendship's
        // social group by socialGroupId before opening the chat.
        mAdapter = new WATCListAdapter(this, null, friendship -> mSocialGroupsService
                .fetchGroup(mGolferId, friendship.socialGroupId.toString())
                .enqueue(new Callback<List<SocialGroup>>() {
                    @Override
                    public void onResponse(Call<List<SocialGroup>> call, Response<List<SocialGroup>> response) {
                        Intent intent = new Intent(WATCListActivity.this, GroupChatActivity.class);
                        // An unsuccessful response, a null body or an empty group list shows a
                        // toast and reloads the friendship list instead of opening the chat. In
                        // those cases the intent is never used.
                        if (!response.isSuccessful() || response.body() == null || response.body().size() <= 0) {
                            Toast.makeText(WATCListActivity.this, "Sorry, could not retrieve messages.", Toast.LENGTH_SHORT).show();
                            loadData();
                        } else {
                            // Only the first returned group is passed to the chat, serialized to
                            // JSON under "group".
                            intent.putExtra("group", new Gson().toJson(response.body().get(0)));
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<SocialGroup>> call, Throwable t) {
                        Toast.makeText(WATCListActivity.this, "Sorry, could not retrieve messages.", Toast.LENGTH_SHORT).show();
                        loadData();
                    }
                }));

        mRecyclerView.setAdapter(mAdapter);
    }

    // --------- Load data
    final void loadData() {
        // A swipe gesture has already turned the spinner on before onRefresh calls here, so the
        // spinner is set only for loads that did not come from a swipe.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        mWATCService.getFriendshipsOnLocations(mGolferId, locationCodes, includeCheckins)
                .enqueue(new Callback<FriendshipsResponse>() {
                    @Override
                    public void onResponse(Call<FriendshipsResponse> call, Response<FriendshipsResponse> response) {
                        FriendshipsResponse responseBody = response.body();

                        // A null body, which Retrofit also returns for HTTP errors, or a total
                        // count of zero counts as no friendships. In that case the intro is
                        // offered and the adapter's list is cleared.
                        if (responseBody != null && responseBody.totalFriendshipCount > 0) {
                            // The total count decides whether data exists, but only the mutual
                            // list is shown.
                            mAdapter.setFriendships(responseBody.mutual);
                            setUpForEmptyData();
                        } else {
                            mAdapter.setFriendships(null);
                            // launchIntro returns at once after the first time, so repeated empty
                            // loads open the intro only once.
                            launchIntro();
                            setUpForEmptyData();
                        }

                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Call<FriendshipsResponse> call, Throwable t) {
                        Log.e(TAG, "failure getting WATC groups", t);
                        Toast.makeText(WATCListActivity.this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                        // On a network failure the adapter keeps its previous list. The empty
                        // state therefore reflects the last successful load, not this failed one.
                        setUpForEmptyData();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private void launchIntro() {
        if (mIntroShown) return;

        // Empty strings are the "use default" value: WATCIntroActivity.open drops them. If
        // introConfig is not a JSON object, getJSONObject throws and all four stay empty. Missing
        // keys become "" through optString.
        String introTitle = "";
        String backgroundImg = "";
        String customText = "";
        String logoImg = "";

        if (ApplicationPS.getInstance().configHas("PacesetterWATCConfig")) {
            JSONObject config = ApplicationPS.getInstance().getDictionary("PacesetterWATCConfig");

            if (config.has("introConfig")) {
                try {
                    JSONObject introConfig = config.getJSONObject("introConfig");
                    introTitle = introConfig.optString("customTitle", "");
                    backgroundImg = introConfig.optString("backgroundImg", "");
                    customText = introConfig.optString("customText", "");
                    logoImg = introConfig.optString("clubLogo", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The flag is set even when no config exists, so the default intro is also opened only
        // once.
        mIntroShown = true;
        WATCIntroActivity.open(this, introTitle, backgroundImg, customText, logoImg);
    }

    //Toolbar listeners
    @Override
    public void leftOptionClicked() {
        // The left toolbar button simply closes this screen.
        finish();
    }

    @Override
    public void rightOptionClicked() {
        Intent intent = new Intent(WATCListActivity.this,FriendsListActivity.class);
        // Forwards member_group_id to the friends list, or 0 if this activity was started without
        // it.
        intent.putExtra("member_group_id",getIntent().getIntExtra("member_group_id",0));
        startActivity(intent);
    }

    //Swipe Layout listeners
    @Override
    public void onRefresh() {
        // A swipe reloads the list. loadData finds the spinner already running and only turns it
        // off when the request completes.
        loadData();
    }
}
