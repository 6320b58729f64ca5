package com.tordeno.android.golfer.watc.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.groups.GroupChatActivity;
import com.tordeno.android.golfer.groups.MemberListActivity;
import com.tordeno.android.golfer.groups.enums.MemberListMode;
import com.tordeno.android.golfer.groups.models.SocialGroup;
import com.tordeno.android.golfer.groups.services.SocialGroupService;
import com.tordeno.android.golfer.watc.friends.services.FriendsService;
import com.tordeno.android.golfer.watc.models.Friendship;
import com.tordeno.android.golfer.watc.models.FriendshipsResponse;
import com.tordeno.android.util.Common;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.tordeno.android.widget.ToolbarView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The member's friends (extra "member_group_id"): requests waiting for an answer (accept or
 * decline), then the friends themselves (a tap opens the chat with that friend). The toolbar's +
 * opens the member list in WATC mode to send a friend request. An accepted request pushed while
 * this screen is open ("friendrequestaccepted") reloads the list.
 */
public class FriendsListActivity extends ProgressDialogActivity implements ToolbarView.ToolbarViewListener {

    private FriendsService mService;
    private String mGolferId;
    private final ArrayList<Object> mRows = new ArrayList<>();
    private final ArrayList<Integer> mKnownGolferIds = new ArrayList<>();
    private FriendsAdapter mAdapter;
    private TextView mEmptyView;

    private final BroadcastReceiver mFriendRequestAccepted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFriends();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_list);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        mService = Common.getRetrofit(this).create(FriendsService.class);
        mGolferId = Common.getMemberID(this);

        ToolbarView toolbar = findViewById(R.id.friends_list_toolbar);
        toolbar.setToolbarViewListener(this);
        mEmptyView = findViewById(R.id.friends_list_empty_text_view);

        RecyclerView list = findViewById(R.id.friends_list_recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new FriendsAdapter();
        list.setAdapter(mAdapter);

        LocalBroadcastManager.getInstance(this).registerReceiver(mFriendRequestAccepted, new IntentFilter("friendrequestaccepted"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFriends();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFriendRequestAccepted);
        super.onDestroy();
    }

    private void loadFriends() {
        mService.listFriendships(mGolferId).enqueue(new Callback<FriendshipsResponse>() {
            @Override
            public void onResponse(Call<FriendshipsResponse> call, Response<FriendshipsResponse> response) {
                FriendshipsResponse body = response.body();
                mRows.clear();
                mKnownGolferIds.clear();
                if (body != null) {
                    addSection(getString(R.string.friends_requests_header), body.requests);
                    addSection(getString(R.string.friends_header), body.mutual);
                }
                mAdapter.notifyDataSetChanged();
                mEmptyView.setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<FriendshipsResponse> call, Throwable t) {
                Toast.makeText(FriendsListActivity.this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void addSection(String header, List<Friendship> friendships) {
        if (friendships == null || friendships.isEmpty()) return;
        mRows.add(header);
        for (Friendship friendship : friendships) {
            mRows.add(friendship);
            mKnownGolferIds.add(friendship.golferId);
        }
    }

    private void answer(Friendship request, boolean accept) {
        startProgress(accept ? "Accepting..." : "Declining...");
        mService.respondToFriendship(mGolferId, request.friendshipId, accept).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                endProgress();
                if (!response.isSuccessful()) {
                    Toast.makeText(FriendsListActivity.this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                }
                loadFriends();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                endProgressWithToast(FriendsListActivity.this, "Sorry, something went wrong.");
            }
        });
    }

    private void openChat(Friendship friend) {
        Common.getRetrofit(this).create(SocialGroupService.class)
                .fetchGroup(mGolferId, friend.socialGroupId.toString())
                .enqueue(new Callback<List<SocialGroup>>() {
                    @Override
                    public void onResponse(Call<List<SocialGroup>> call, Response<List<SocialGroup>> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().size() > 0) {
                            Intent intent = new Intent(FriendsListActivity.this, GroupChatActivity.class);
                            intent.putExtra("group", new Gson().toJson(response.body().get(0)));
                            intent.putExtra("member_group_id", getIntent().getIntExtra("member_group_id", 0));
                            startActivity(intent);
                        } else {
                            Toast.makeText(FriendsListActivity.this, "Sorry, could not retrieve messages.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<SocialGroup>> call, Throwable t) {
                        Toast.makeText(FriendsListActivity.this, "Sorry, could not retrieve messages.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void leftOptionClicked() {
        finish();
    }

    /** + : pick a member to send a friend request to; friends and requests show as already friends. */
    @Override
    public void rightOptionClicked() {
        MemberListActivity.openWithSelectedGolferIds(this, new ArrayList<>(mKnownGolferIds), null, MemberListMode.WATC, 0,
                0, getIntent().getIntExtra("member_group_id", 0));
    }

    private class FriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int HEADER = 0;
        private static final int FRIEND = 1;

        @Override
        public int getItemViewType(int position) {
            return mRows.get(position) instanceof String ? HEADER : FRIEND;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int layout = viewType == HEADER ? R.layout.header_item : R.layout.friends_list_item;
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Object row = mRows.get(position);
            View item = holder.itemView;
            if (row instanceof String) {
                ((TextView) item.findViewById(R.id.header_textview)).setText((String) row);
                return;
            }
            Friendship friendship = (Friendship) row;
            boolean pending = friendship.socialGroupId == null;
            ((TextView) item.findViewById(R.id.friends_item_name)).setText(friendship.fullName());
            Common.loadMaskedImage(FriendsListActivity.this, friendship.avatarPath, item.findViewById(R.id.friends_item_avatar));
            Button accept = item.findViewById(R.id.friends_item_accept);
            Button decline = item.findViewById(R.id.friends_item_decline);
            accept.setVisibility(pending ? View.VISIBLE : View.GONE);
            decline.setVisibility(pending ? View.VISIBLE : View.GONE);
            accept.setOnClickListener(v -> answer(friendship, true));
            decline.setOnClickListener(v -> answer(friendship, false));
            item.setOnClickListener(pending ? null : v -> openChat(friendship));
        }

        @Override
        public int getItemCount() {
            return mRows.size();
        }
    }
}
