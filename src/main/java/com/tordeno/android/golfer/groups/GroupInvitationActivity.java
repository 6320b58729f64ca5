/*
 * Shows an invitation to a social group and sends the member's answer to it. The group arrives
 * either as a JSON "group" extra, parsed with Gson, or as a "groupId" extra that is fetched from
 * the server. Both paths then call setupView, which fills in the name, the message and the avatar
 * and wires the two buttons. Accept opens the group's message screen through LauncherFactory, and
 * Ignore closes the activity. Both answers go through the SocialGroupService and member id set in
 * onCreate.
 */
package com.tordeno.android.golfer.groups;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.groups.models.SocialGroup;
import com.tordeno.android.golfer.groups.models.SocialGroupInviteResponse;
import com.tordeno.android.golfer.groups.services.SocialGroupService;
import com.tordeno.android.util.ApiResponse;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.LauncherFactory;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupInvitationActivity extends AppCompatActivity {
    String TAG = "GroupInvitationActivity";
    /**
     * Stays null until it is parsed or fetched, and setupView does nothing while it is null.
     */
    SocialGroup group = null;
    private SocialGroupService api;
    private String memberId;
    /**
     * Optional; when it is null or empty, setupView falls back to the generic invitation message.
     */
    private String invitedByName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_groups_invitation);

        if( getSupportActionBar() != null )
            getSupportActionBar().hide();

        // Set before the extras are read, because both the fetch and the button handlers need
        // them.
        api = Common.getRetrofit(this).create(SocialGroupService.class);
        memberId = Common.getMemberID(this);

        Bundle args = getIntent().getExtras();
        // With no extras at all, setupView is never called and the layout stays unfilled.
        if( args != null ){
            // invited by
            invitedByName = args.getString("invitedByName");

            if( args.containsKey("group") ){
                // group
                Gson gson = new Gson();
                // Parsed synchronously, so the view is set up at once without a network call.
                group = gson.fromJson(args.getString("group"), SocialGroup.class);

                setupView();
            }
            else {
                // group id
                String groupId = args.getString("groupId");

                final GroupInvitationActivity self = this;

                api.fetchGroup(memberId, groupId).enqueue(new Callback<List<SocialGroup>>() {
                    @Override
                    public void onResponse(Call<List<SocialGroup>> call, Response<List<SocialGroup>> response) {
                        // Only the first group in the returned list is used; a null or empty body
                        // leaves group null, and setupView then logs and returns.
                        if( response.body() != null && !response.body().isEmpty() ){
                            group = response.body().get(0);
                        }

                        setupView();
                    }

                    @Override
                    public void onFailure(Call<List<SocialGroup>> call, Throwable t) {
                        // A failed fetch only shows a toast; the screen stays open without group
                        // content.
                        Log.e(TAG, "failure fetching group for invite (most likely from a push notification)", t);
                        Toast.makeText(self, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    private void setupView() {
        if( group == null ) {
            Log.e( TAG, "setupView -> group null, returning early");
            return;
        }

        TextView groupNameTextView = findViewById(R.id.tvGroupName);
        TextView inviteMessageTextView = findViewById(R.id.tvInviteMessage);
        ImageView avatarImageView = findViewById(R.id.ivGroupAvatar);
        Button acceptButton = findViewById(R.id.btnAccept);
        Button ignoreButton = findViewById(R.id.btnIgnore);

        groupNameTextView.setText(group.groupName);

        if( this.invitedByName != null && !this.invitedByName.isEmpty() ){
            inviteMessageTextView.setText(String.format("%s has invited you to join the group.", this.invitedByName));
        }else{
            inviteMessageTextView.setText("You have been invited to join the group.");
        }

        Common.loadMaskedImage(this, group.avatarUrl, avatarImageView);

        final GroupInvitationActivity self = this;

        // The clicked button v is passed to LauncherFactory together with the group's id and name.
        acceptButton.setOnClickListener((View v) -> {
            SocialGroupInviteResponse response = new SocialGroupInviteResponse();
            response.accept = true;

            api.respondToInvite(memberId, group.socialGroupId, response).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    String[] args = {Integer.toString(self.group.socialGroupId)};
                    LauncherFactory.CreateLauncher(self, v, true, self.group.groupName, "", "socialgroupsnewmessage", args).run();
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    Log.e(TAG, "failure accepting an invite", t);
                    Toast.makeText(self, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                }
            });
        });

        ignoreButton.setOnClickListener((View v) -> {
            SocialGroupInviteResponse response = new SocialGroupInviteResponse();
            response.accept = false;

            api.respondToInvite(memberId, group.socialGroupId, response).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // Ignore closes the screen only after a response arrives; on failure the
                    // screen stays so the member can press a button again.
                    self.finish();
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    Log.e(TAG, "failure ignoring an invite", t);
                    Toast.makeText(self, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                }
            });
        });
    }
}
