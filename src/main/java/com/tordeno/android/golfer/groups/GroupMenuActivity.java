/*
 * Shows a group chat's settings screen, built from the group JSON in the intent. showGroup keeps
 * the member list, header count and mute switch in step with mGroup. Every change goes through
 * SocialGroupService with Retrofit. Muting updates mGroup only after the server accepts, and a
 * failure redraws from mGroup to undo the switch. Inviting opens MemberListActivity with the
 * current member ids, and onRestart fetches the group again so returning from it shows the new
 * members. Leaving asks for confirmation and shows progress, and on success finishes with the
 * result code.
 */
package com.tordeno.android.golfer.groups;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.groups.adapters.GroupMembersAdapter;
import com.tordeno.android.golfer.groups.enums.MemberListMode;
import com.tordeno.android.golfer.groups.models.SocialGroup;
import com.tordeno.android.golfer.groups.models.SocialGroupMember;
import com.tordeno.android.golfer.groups.services.SocialGroupService;
import com.tordeno.android.util.ApiResponse;
import com.tordeno.android.util.Common;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.tordeno.android.widget.ToolbarView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The menu of a group chat (extras "group", the group JSON with its members, and
 * "member_group_id"): the members, inviting more, muting the group and leaving it. Leaving ends
 * with RESULT_LEFT_GROUP (4), which closes the chat too.
 */
public class GroupMenuActivity extends ProgressDialogActivity implements ToolbarView.ToolbarViewListener {
    /**
     * Result code the caller checks for; it differs from the standard RESULT_OK (-1) and
     * RESULT_CANCELED (0).
     */
    public static final int RESULT_LEFT_GROUP = 4;

    private SocialGroup mGroup;
    private String mMemberId;
    private SocialGroupService mService;
    /**
     * The adapter was given this list, so it is cleared and refilled in place rather than
     * replaced, and the adapter keeps seeing the same list.
     */
    private final ArrayList<SocialGroupMember> mMembers = new ArrayList<>();
    private GroupMembersAdapter mAdapter;
    private TextView mMembersHeader;
    private SwitchCompat mMuteSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_menu);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        mMemberId = Common.getMemberID(this);
        mService = Common.getRetrofit(this).create(SocialGroupService.class);
        // The group must be in the intent, because the toolbar title and description below read it
        // without a null check.
        mGroup = new Gson().fromJson(getIntent().getStringExtra("group"), SocialGroup.class);

        ToolbarView toolbar = findViewById(R.id.sg_menu_toolbar);
        toolbar.setToolbarViewListener(this);
        toolbar.setToolbarTitle(mGroup.groupName);

        ((TextView) findViewById(R.id.sg_menu_description)).setText(mGroup.groupDescription);
        mMembersHeader = findViewById(R.id.sg_menu_members_header);

        RecyclerView membersView = findViewById(R.id.sg_menu_members);
        membersView.setLayoutManager(new LinearLayoutManager(this));
        // The click callback does nothing, so tapping a member here has no effect.
        mAdapter = new GroupMembersAdapter(this, mMemberId, mMembers, position -> { });
        membersView.setAdapter(mAdapter);

        mMuteSwitch = findViewById(R.id.sg_menu_mute);
        Button addMembers = findViewById(R.id.sg_menu_add_members);
        addMembers.setOnClickListener(v -> inviteMembers());
        Button leave = findViewById(R.id.sg_menu_leave);
        leave.setOnClickListener(v -> Common.showAlertDialog(this, getString(R.string.sg_menu_leave),
                getString(R.string.sg_menu_leave_confirm), "Leave", "Cancel", this::leaveGroup, null, null));

        showGroup();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // back from inviting: the invited members now show in the list
        mService.fetchGroup(mMemberId, Integer.toString(mGroup.socialGroupId)).enqueue(new Callback<List<SocialGroup>>() {
            @Override
            public void onResponse(Call<List<SocialGroup>> call, Response<List<SocialGroup>> response) {
                // Takes the first group of a non-empty list; an empty, failed or errored response
                // keeps the group shown now.
                if (response.isSuccessful() && response.body() != null && response.body().size() > 0) {
                    mGroup = response.body().get(0);
                    showGroup();
                }
            }

            @Override
            public void onFailure(Call<List<SocialGroup>> call, Throwable t) {
            }
        });
    }

    private void showGroup() {
        mMembers.clear();
        if (mGroup.members != null) {
            mMembers.addAll(mGroup.members);
        }
        mAdapter.notifyDataSetChanged();
        mMembersHeader.setText(getString(R.string.sg_menu_members, mMembers.size()));

        // The listener is removed before setChecked so that setting the switch from mGroup does
        // not fire setMuted and send a request back to the server.
        mMuteSwitch.setOnCheckedChangeListener(null);
        mMuteSwitch.setChecked(mGroup.isMuted);
        mMuteSwitch.setOnCheckedChangeListener((button, muted) -> setMuted(muted));
    }

    private void inviteMembers() {
        ArrayList<Integer> golferIds = new ArrayList<>();
        for (SocialGroupMember member : mMembers) {
            // Each memberId is a string that must parse as an integer; otherwise Integer.valueOf
            // throws NumberFormatException.
            golferIds.add(Integer.valueOf(member.memberId));
        }
        // getIntExtra falls back to 0 when "member_group_id" is missing from the intent.
        MemberListActivity.openWithSelectedGolferIds(this, golferIds, null, MemberListMode.SOCIAL_GROUP, 0,
                mGroup.socialGroupId, getIntent().getIntExtra("member_group_id", 0));
    }

    private void setMuted(boolean muted) {
        mService.setMuted(mMemberId, mGroup.socialGroupId, muted).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful()) {
                    // mGroup follows the switch only once the server agrees.
                    mGroup.isMuted = muted;
                } else {
                    failed();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                failed();
            }

            private void failed() {
                Toast.makeText(GroupMenuActivity.this, "Sorry, something went wrong.", Toast.LENGTH_SHORT).show();
                // mGroup still holds the old state, so redrawing flips the switch back to it.
                showGroup();
            }
        });
    }

    private void leaveGroup() {
        // This progress is closed on every path: endProgress on a response and
        // endProgressWithToast on a failure.
        startProgress("Leaving group...");
        mService.leaveGroup(mMemberId, mGroup.socialGroupId).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                endProgress();
                if (response.isSuccessful()) {
                    // Set before finish so the caller receives RESULT_LEFT_GROUP.
                    setResult(RESULT_LEFT_GROUP);
                    finish();
                } else {
                    Toast.makeText(GroupMenuActivity.this, "Sorry, something went wrong.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                endProgressWithToast(GroupMenuActivity.this, "Sorry, something went wrong.");
            }
        });
    }

    @Override
    public void leftOptionClicked() {
        // Going back from the toolbar closes the screen without setting a result, unlike leaving
        // the group.
        finish();
    }

    @Override
    public void rightOptionClicked() {
    }
}
