/*
 * Shows, in a pull-to-refresh list, the members the server reports at one location. onCreate reads
 * the location ID and optional title from the intent extras and builds the Retrofit service and
 * adapter. setupUI must run before the first loadMembers, because loadMembers uses the swipe
 * layout that setupUI assigns. Each load, from onCreate or a pull, enqueues one call. The reply
 * either refreshes the adapter or shows an alert whose OK closes the screen, both when nobody is
 * found and on any error.
 */
package com.tordeno.android.golfer.membersatlocation;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordeno.android.golfer.MemberService;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.entities.MemberAtLocation;
import com.tordeno.android.util.Common;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.tordeno.android.widget.SpacingItemDecoration;
import com.tordeno.android.widget.ToolbarView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MembersAtLocationListActivity extends ProgressDialogActivity implements ToolbarView.ToolbarViewListener {
    // Keys and constants
    public static String LOCATION_ID_KEY = "location_id";
    /**
     * Intent extra keys under which callers put the title and location ID.
     */
    public static String OVERRIDE_TITLE_KEY = "override_title";

    // Private members
    private SwipeRefreshLayout swipeRefreshLayout;
    private MembersAtLocationListAdapter listAdapter;
    private MemberService memberService;
    private String overrideTitle;
    private int locationId;

    // Lifecycle methods
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_members_at_location_list);
        listAdapter = new MembersAtLocationListAdapter(new ArrayList<>());
        memberService = Common.getRetrofit(this).create(MemberService.class);
        // getExtras() must be non-null, so the activity has to be started with extras. The title
        // defaults to "Members on Property".
        overrideTitle = getIntent().getExtras().getString(MembersAtLocationListActivity.OVERRIDE_TITLE_KEY, "Members on Property");
        // The location ID defaults to 0 when the extra is absent.
        locationId = getIntent().getExtras().getInt(MembersAtLocationListActivity.LOCATION_ID_KEY, 0);

        setupUI();
        loadMembers();
    }

    // UI

    private void setupUI() {
        // Setup toolbar view
        ToolbarView toolbarView = (ToolbarView)findViewById(R.id.toolbar_view);
        toolbarView.setToolbarTitle(overrideTitle);
        toolbarView.setToolbarViewListener(this);

        // Setup recycler view
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new SpacingItemDecoration(20, 20, 20, 20));
        recyclerView.setAdapter(listAdapter);

        // Setup swipe to refresh layout
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            loadMembers();
        });
    }

    // Load member on location from server

    private void loadMembers() {
        // A pull already shows the spinner, so it is only turned on here for loads started from
        // code, such as the first one in onCreate.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        // Shared by the unsuccessful-response and failure paths; the callback passed with the "OK"
        // label finishes the activity instead of leaving an empty list.
        Runnable errorRunnable = () -> {
            Common.showAlertDialog(this, "Error", "Something went wrong. Please try again later.", "OK", () -> {
                finish();
            }, null);
        };

        // Common.getClientID supplies the client ID sent with the location ID.
        Call<ArrayList<MemberAtLocation>> call = memberService.getMembersAtLocation(Common.getClientID(this), locationId);

        call.enqueue(new Callback<ArrayList<MemberAtLocation>>() {
            @Override
            public void onResponse(Call<ArrayList<MemberAtLocation>> call, Response<ArrayList<MemberAtLocation>> response) {
                // The spinner stops on each outcome before the body is checked.
                swipeRefreshLayout.setRefreshing(false);

                // A non-2xx status counts as an error, and so does a successful status with a null
                // body.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().size() > 0) {
                        listAdapter.refresh(response.body());
                    } else {
                        Common.showAlertDialog(MembersAtLocationListActivity.this, "No One Found", "No one is in this location at the moment. Please check back later.", "OK", () -> {
                            finish();
                        }, null);
                    }
                } else {
                    errorRunnable.run();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<MemberAtLocation>> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                errorRunnable.run();
            }
        });
    }

    // ToolbarView

    @Override
    public void leftOptionClicked() {
        // The toolbar's left option acts like the system back.
        super.onBackPressed();
    }

    /**
     * The right option does nothing on this screen.
     */
    @Override
    public void rightOptionClicked() {

    }
}
