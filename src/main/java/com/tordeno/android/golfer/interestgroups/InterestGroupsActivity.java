/*
 * Shows the member's interest groups in a list, lets the member toggle membership, and saves the
 * result. onCreate builds the Retrofit service and an empty group list, wires the toolbar and
 * RecyclerView, then calls loadGroups, which asks the server for groups along with the app's
 * version name. The loaded list, held in mGroups, is shared: the adapter shows it, onGroupChecked
 * writes checkbox state into it, and the toolbar's right option posts it back. A save response can
 * ask for an alert before the screen closes.
 */
package com.tordeno.android.golfer.interestgroups;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.DividerItemDecoration;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.tordeno.android.widget.ToolbarView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class InterestGroupsActivity extends ProgressDialogActivity implements ToolbarView.ToolbarViewListener,
        InterestGroupsAdapter.InterestGroupAdapterListener{
    private ToolbarView mToolbarView;
    private InterestGroupService mService;
    private CustomTextView mEmptyTextView;
    private InterestGroupsAdapter mAdapter;
    /**
     * Starts empty and is replaced by the server's list on a successful, non-empty load; it is the
     * same list that is sent when saving.
     */
    private ArrayList<InterestGroup> mGroups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest_groups);
        Retrofit retrofit = Common.getRetrofit(this);
        mService = retrofit.create(InterestGroupService.class);
        // Must exist before setupUI, because the adapter is created with this list.
        mGroups = new ArrayList<>();
        setupUI();
        loadGroups();
    }

    public void setupUI() {
        mToolbarView = findViewById(R.id.interest_groups_toolbar_view);
        mToolbarView.setToolbarViewListener(this);

        mEmptyTextView = findViewById(R.id.interest_groups_empty_text_view);
        mEmptyTextView.setTextSizeMultiplierWithCustomFont(FontType.BOLD, 20.0F);

        RecyclerView recyclerView = findViewById(R.id.interest_groups_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));
        mAdapter = new InterestGroupsAdapter(this, mGroups, this);
        recyclerView.setAdapter(mAdapter);
    }

    public void loadGroups() {
        startProgress("Loading groups...");
        // Falls back to an empty version string if the package lookup throws, so the request is
        // still sent.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            pInfo = null;
            e.printStackTrace();
        }
        String appVersion;
        if (pInfo != null) {
            appVersion = pInfo.versionName;
        } else {
            appVersion = "";
        }
        mService.getInterestGroups(Common.getClientID(this), Common.getMemberID(this), appVersion)
                .enqueue(new Callback<ArrayList<InterestGroup>>() {
            @Override
            public void onResponse(Call<ArrayList<InterestGroup>> call, Response<ArrayList<InterestGroup>> response) {
                // Success needs both an HTTP 2xx status and a non-null body; anything else ends
                // the progress with an error toast.
                if (response.isSuccessful() && response.body() != null) {
                    endProgress();
                    ArrayList<InterestGroup> groups = response.body();

                    // An empty result only shows the empty-state text; mGroups and the adapter
                    // keep the list they had.
                    if (groups.size() > 0) {
                        mEmptyTextView.setVisibility(View.GONE);
                        // mGroups is reassigned before the refresh, so the list the adapter shows
                        // is the one onGroupChecked edits and rightOptionClicked saves.
                        mGroups = groups;
                        mAdapter.refresh(mGroups);
                    } else {
                        mEmptyTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    endProgressWithToast(InterestGroupsActivity.this, "Sorry, could not load groups at this time.");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<InterestGroup>> call, Throwable t) {
                endProgressWithToast(InterestGroupsActivity.this, "Sorry, could not load groups at this time.");
            }
        });
    }

    @Override
    public void leftOptionClicked() {
        // Closes the screen without saving, so any toggled checkboxes are dropped.
        super.onBackPressed();
    }

    @Override
    public void rightOptionClicked() {
        startProgress("Saving groups...");
        // Sends every group with its current inGroup flag, not only the changed ones.
        mService.saveGroups(Common.getClientID(this), Common.getMemberID(this), mGroups)
                .enqueue(new Callback<InterestGroupResponse>() {
            @Override
            public void onResponse(Call<InterestGroupResponse> call, Response<InterestGroupResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    endProgress();
                    InterestGroupResponse genericResponse = response.body();
                    // When the server reports featureAffected, the screen stays open behind an
                    // alert and finishes only from the OK button's callback; otherwise it finishes
                    // at once.
                    if (genericResponse.featureAffected) {
                        Common.showAlertDialog(InterestGroupsActivity.this, "App Feature Changes", "Please note by " +
                                "changing your group status, you may see different features in your app.", "OK",
                                null, () -> finish(), ApplicationPS.sharedInstance.getMenuSectionColor());
                    } else {
                        finish();
                    }
                } else {
                    endProgressWithToast(InterestGroupsActivity.this, "Sorry, something went wrong while saving your " +
                            "groups.");
                }
            }

            @Override
            public void onFailure(Call<InterestGroupResponse> call, Throwable t) {
                endProgressWithToast(InterestGroupsActivity.this, "Sorry, something went wrong while saving your " +
                        "groups.");
            }
        });
    }

    @Override
    public void onGroupChecked(boolean groupInFocus, int position) {
        // Position indexes mGroups directly; the change stays local until the save option is
        // tapped.
        mGroups.get(position).inGroup = groupInFocus;
    }
}
