/*
 * Lets a member create a social group from a name, a description and an optional avatar photo,
 * then opens the invite list for the new group. setupUI wires the toolbar and sends avatar taps to
 * PhotoSelectorActivity. onActivityResult stores the picked file in mSelectedImage and shows a
 * preview. The create button checks the name and sends a plain or a multipart request, depending
 * on whether mSelectedImage is set. On success the returned id goes to loadMemberInviteList, and
 * when that list returns, onActivityResult closes this screen. A static helper resolves a content
 * URI to a file path through MediaStore.
 */
package com.tordeno.android.golfer.groups;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.tordeno.android.golfer.PhotoSelectorActivity;
import com.tordeno.android.golfer.PhotoSelectorOptions;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.groups.enums.MemberListMode;
import com.tordeno.android.golfer.groups.models.SocialGroup;
import com.tordeno.android.golfer.groups.services.SocialGroupService;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.util.IdResponse;
import com.tordeno.android.widget.EditTextField;
import com.tordeno.android.widget.ProgressDialogActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupCreateActivity extends ProgressDialogActivity {
    private static final String TAG = GroupCreateActivity.class.getCanonicalName();

    /**
     * Read once in onCreate and sent as the first argument of both createGroup variants.
     */
    private String mMemberId;
    /**
     * Null until the photo selector returns RESULT_OK, and its presence decides between the
     * multipart and the text-only request.
     */
    private File mSelectedImage;
    private EditTextField mGroupNameEditText;
    private EditTextField mGroupDescriptionEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_groups_new);

        mMemberId = Common.getMemberID(this);

        setupUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ImageView avatarImageView = findViewById(R.id.ivGroupAvatar);
        TextView avatarTextView = findViewById(R.id.tvGroupAvatar);

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PhotoSelectorActivity.REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The path comes from the selector's "filePath" extra, and the preview decodes
                    // that file straight into the avatar view.
                    File photoFile = new File(data.getStringExtra("filePath"));

                    avatarImageView.setImageBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));
                    avatarTextView.setVisibility(View.GONE);
                    mSelectedImage = photoFile;
                } else if (resultCode == PhotoSelectorActivity.RESULT_ERROR) {
                    Toast.makeText(this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                    avatarTextView.setVisibility(View.VISIBLE);
                }
                break;
            // Any result from the invite list closes this screen, since the group already exists
            // on the server by then.
            case MemberListActivity.REQUEST_CODE:
                finish();
                break;
        }
    }

    private void setupUI() {
        Toolbar toolbar = findViewById(R.id.sg_new_group_toolbar);
        TextView toolbarTitle;

        // Colour and font come from the shared ApplicationPS instance, so the toolbar follows the
        // app-wide menu section styling.
        toolbar.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        setSupportActionBar(toolbar);

        toolbarTitle = findViewById(R.id.sg_new_group_toolbar_title);
        toolbarTitle.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        toolbarTitle.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
        toolbarTitle.setText(getString(R.string.sg_create_toolbar_title));

        ImageView leftButton = toolbar.findViewById(R.id.sg_new_group_toolbar_left_item);
        leftButton.setImageResource(R.drawable.icons8_left_96);
        leftButton.setColorFilter(ApplicationPS.sharedInstance.getMenuSectionFontColor()); // tint image

        TextView rightButton = toolbar.findViewById(R.id.sg_new_group_toolbar_right_item);
        rightButton.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        rightButton.setText(getString(R.string.sg_create_toolbar_create));
        rightButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());

        GroupCreateActivity self = this;
        CircleImageView avatarImageView = findViewById(R.id.ivGroupAvatar);
        TextView avatarTextView = findViewById(R.id.tvGroupAvatar);

        avatarTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));

        // The image and its overlay text share this listener, so tapping either opens the selector
        // with a 360 by 360 target, and the result is handled in onActivityResult under
        // PhotoSelectorActivity.REQUEST_CODE.
        View.OnClickListener avatarClickListener = (v) -> {
            PhotoSelectorOptions options = new PhotoSelectorOptions();
            options.targetHeight = 360;
            options.targetWidth = 360;

            PhotoSelectorActivity.open(self, options);
        };

        avatarImageView.setOnClickListener(avatarClickListener);
        avatarTextView.setOnClickListener(avatarClickListener);

        // setShadowLayer(float radius, float dx, float dy, int color)
        avatarTextView.setShadowLayer(4.0f, 0.0f, 0.0f, Color.BLACK);

        // Kept in fields because onRightToolbarButtonClicked reads them later; setupUI has to run
        // before that button can be used.
        mGroupNameEditText = findViewById(R.id.txtGroupName);
        mGroupDescriptionEditText = findViewById(R.id.txtGroupDescription);
    }

    private void loadMemberInviteList(int socialGroupId) {
        ArrayList<Integer> selectedMemberIDs = new ArrayList<>();
        // Defaults to 0 when the launching intent has no "member_group_id"; the invite list starts
        // with no golfers selected.
        int member_group_id = getIntent().getIntExtra("member_group_id", 0);

        MemberListActivity.openWithSelectedGolferIds(this, selectedMemberIDs, null, MemberListMode.CREATE_SOCIAL_GROUP, 0, socialGroupId, member_group_id);
    }

    @SuppressWarnings("unused") // onClick method
    public void onRightToolbarButtonClicked(View view) {
        String groupName = mGroupNameEditText.getText().toString();
        String groupDescription = mGroupDescriptionEditText.getText().toString();
        Call<IdResponse> call;

        // Only an empty string is rejected, and the name is sent as typed, untrimmed; returning
        // here skips the progress dialog and sends no request.
        if (groupName.length() <= 0) {
            Toast.makeText(this, "A group name is required", Toast.LENGTH_SHORT).show();
            return;
        }

        // Every path after this point ends the progress in one of the two callbacks below.
        startProgress("Creating group...");

        if (mSelectedImage == null) {
            // The text-only request uses the default Retrofit from Common and sends one
            // SocialGroup object as the body.
            SocialGroupService api = Common.getRetrofit(this).create(SocialGroupService.class);
            SocialGroup socialGroup = new SocialGroup();

            // text only data
            socialGroup.groupName = groupName;
            socialGroup.groupDescription = groupDescription;

            call = api.createGroup(mMemberId, socialGroup);
        } else {
            // The image request uses the two-argument Retrofit builder and sends the name and
            // description as "text" parts plus the file as a "picture" part typed image/jpeg under
            // its own file name.
            SocialGroupService api = Common.getRetrofit(this, false).create(SocialGroupService.class);
            MultipartBody.Part imagePart = MultipartBody.Part.createFormData("picture", mSelectedImage.getName(), RequestBody.create(MediaType.parse("image/jpeg"), mSelectedImage));
            RequestBody groupNamePart = RequestBody.create(MediaType.parse("text"), groupName);
            RequestBody groupDescriptionPart = RequestBody.create(MediaType.parse("text"), groupDescription);

            // multipart upload
            call = api.createGroup(mMemberId, groupNamePart, groupDescriptionPart, imagePart);
        }

        // Inside the anonymous Callback, this would mean the callback, so the activity is captured
        // here for the toasts.
        GroupCreateActivity self = this;

        call.enqueue(new Callback<IdResponse>() {
            @Override
            public void onResponse(Call<IdResponse> call, Response<IdResponse> response) {
                endProgress();

                // A successful status with an empty body shows the same error toast as a failed
                // status, because an id is needed to open the invite list.
                if (response.isSuccessful() && response.body() != null) {
                    loadMemberInviteList(response.body().id);
                } else {
                    Toast.makeText(self, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<IdResponse> call, Throwable t) {
                endProgress();

                Log.e(TAG, "failure creating a new group", t);
                Toast.makeText(self, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
            }
        });
    }

    @SuppressWarnings("unused") // onClick method
    public void onBackButtonClicked(View view) {
        // The toolbar's left arrow behaves like the system back action and leaves without creating
        // anything.
        super.onBackPressed();
    }

    /**
     * Queries only the MediaStore DATA column for the URI and returns its value from the first
     * row; the finally block closes the cursor even when the query or the read throws.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;

        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            cursor.moveToFirst();

            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
