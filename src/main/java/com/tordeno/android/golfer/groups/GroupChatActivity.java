/*
 * Runs one group's chat screen: it reads the group from a JSON intent extra, shows its messages in
 * a chatkit list with custom holders, sends text and photo messages, and soft-deletes the member's
 * own messages. List fetches go through one semaphore permit; a fetch that cannot take it is
 * queued, and releaseFetch starts the next queued fetch when a callback finishes. mNewestMessageId
 * and mOldestMessageId bound what is loaded: newer-than fetches after a send, upload or bus event
 * use the newest id, and load-more paging uses the oldest. setupUI registers on the event bus and
 * onDestroy unregisters.
 */
package com.tordeno.android.golfer.groups;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.tordeno.android.golfer.PhotoSelectorActivity;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.ZoomableImageActivity;
import com.tordeno.android.golfer.groups.models.GroupMessage;
import com.tordeno.android.golfer.groups.models.NewGroupMessageEvent;
import com.tordeno.android.golfer.groups.models.SocialGroup;
import com.tordeno.android.golfer.groups.services.SocialGroupService;
import com.tordeno.android.golfer.groups.viewholders.CustomIncomingImageMessageViewHolder;
import com.tordeno.android.golfer.groups.viewholders.CustomIncomingMessageViewHolder;
import com.tordeno.android.golfer.groups.viewholders.CustomOutgoingImageMessageViewHolder;
import com.tordeno.android.golfer.groups.viewholders.CustomOutgoingMessageViewHolder;
import com.tordeno.android.golfer.groups.viewholders.IncomingSystemMessageViewHolder;
import com.tordeno.android.golfer.groups.viewholders.OutcomingSystemMessageViewHolder;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.BusProvider;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.util.IdResponse;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupChatActivity extends ProgressDialogActivity
        implements
        MessagesListAdapter.SelectionListener,
        MessagesListAdapter.OnLoadMoreListener,
        MessageInput.InputListener,
        MessageInput.AttachmentsListener,
        MessageHolders.ContentChecker<GroupMessage> {

    private static final String TAG = GroupChatActivity.class.getCanonicalName();

    /**
     * Parsed from the "group" extra in onCreate; its id, name and member are read by every request
     * and by the toolbar.
     */
    private SocialGroup mGroup;
    protected ImageLoader mImageLoader;
    private MessagesList messagesList;
    MessagesListAdapter<GroupMessage> mAdapter;
    /**
     * Sent as the member in each request, and given to the adapter as the sender id, so messages
     * whose user id equals it are drawn as outgoing.
     */
    private String mMemberId;
    /**
     * Two clients of the same interface; mAttachmentsApi comes from getRetrofit(this, false) and
     * is used only for the photo upload.
     */
    private SocialGroupService mService, mAttachmentsApi;
    /**
     * One permit, so only one list fetch runs at a time. It is taken before a request is queued
     * and given back in that request's callback, so every path that acquires must release in both
     * onResponse and onFailure, or later fetches never run. A fetch that finds the permit taken
     * waits in mPendingFetches, so the main thread never blocks on it.
     */
    private   Semaphore fetchBlock = new Semaphore(1);
    /**
     * Fetches deferred while the permit is held, run first-in first-out by releaseFetch. The deque
     * has no locking, so it relies on Retrofit calling back on the main thread, where the fetches
     * are also started.
     */
    private final ArrayDeque<Runnable> mPendingFetches = new ArrayDeque<>();

    /**
     * Lists arrive newest first, so the oldest id comes from the last element and the newest from
     * the first; for ids [120, 119, ..., 101] newest is 120 and oldest is 101. Both stay 0 until a
     * non-empty load.
     */
    private int mOldestMessageId;
    private int mNewestMessageId;

    /**
     * Key of the custom content type for system messages; hasContentFor decides which messages get
     * it.
     */
    private static final byte CONTENT_TYPE_SYSTEM = 8;
    /**
     * Request code for GroupMenuActivity, and the result code it returns when the member left the
     * group.
     */
    private static final int MENU_REQUEST_CODE = 2;
    private static final int MENU_RESULT_LEFT_GROUP = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_groups_chat);

        initApi();

        // With no extras nothing is set up and the bus is never registered, which is why onDestroy
        // tolerates an unregister failure.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String group = getIntent().getStringExtra("group");
            if (group != null) {
                mGroup = new Gson().fromJson(group, SocialGroup.class);
            }

            setupUI();
        }
    }

    private void initApi() {
        mMemberId = Common.getMemberID(this);
        mService = Common.getRetrofit(this).create(SocialGroupService.class);
        mAttachmentsApi = Common.getRetrofit(this, false).create(SocialGroupService.class);
    }

    private void setupUI() {
        Toolbar myToolbar =  findViewById(R.id.sg_chat_toolbar);
        // Toolbar colours and font come from the shared ApplicationPS instance, so they follow the
        // app's theme.
        myToolbar.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        setSupportActionBar(myToolbar);

        TextView tv = findViewById(R.id.sg_chat_toolbar_title);
        tv.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
        tv.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        tv.setText(mGroup.groupName);

        ImageView backButton = findViewById(R.id.sg_chat_toolbar_left_item);
        backButton.setImageResource(R.drawable.icons8_left_96);
        backButton.setColorFilter(ApplicationPS.sharedInstance.getMenuSectionFontColor());

        ImageView groupMenu = findViewById(R.id.sg_chat_toolbar_right_item);

        // Ad-hoc groups get no members button; INVISIBLE keeps its space in the toolbar layout so
        // the title stays in place.
        if (mGroup != null && !mGroup.isAdHoc()) {
            groupMenu.setImageResource(R.drawable.users_120);
            groupMenu.setColorFilter(ApplicationPS.sharedInstance.getMenuSectionFontColor());

        } else {
            groupMenu.setVisibility(View.INVISIBLE);
        }

        MessageInput input = findViewById(R.id.input);
        input.setAttachmentsListener(this);
        input.setInputListener(this);

        // Used by the adapter for avatars and image messages; a missing or failed image shows the
        // profile icon.
        mImageLoader = (imageView, url) -> Picasso.get().load(url)
                .placeholder(R.drawable.user_profile_icon)
                .error(R.drawable.user_profile_icon)
                .into(imageView);
        messagesList = findViewById(R.id.messagesList);
        initMessageAdapter();

        initMessages();

        // register for events
        BusProvider.get().register(this);
    }

    private void initMessageAdapter() {
        MessageHolders holdersConfig = new MessageHolders();
        holdersConfig.setIncomingTextConfig(
                CustomIncomingMessageViewHolder.class,
                R.layout.social_group_chat_incoming_item);
        holdersConfig.setIncomingImageConfig(
                CustomIncomingImageMessageViewHolder.class,
                R.layout.social_group_chat_incoming_image_item);
        holdersConfig.setOutcomingTextConfig(
                CustomOutgoingMessageViewHolder.class,
                R.layout.social_group_chat_outgoing_item);
        holdersConfig.setOutcomingImageConfig(
                CustomOutgoingImageMessageViewHolder.class,
                R.layout.social_group_chat_outgoing_image_item);
        // System messages use the same layout in both directions, and this activity acts as the
        // checker through hasContentFor.
        holdersConfig.registerContentType(CONTENT_TYPE_SYSTEM,
                IncomingSystemMessageViewHolder.class,
                R.layout.sg_chat_incoming_system_message,
                OutcomingSystemMessageViewHolder.class,
                R.layout.sg_chat_incoming_system_message,
                this);

        mAdapter = new MessagesListAdapter<>(mMemberId, holdersConfig, mImageLoader);
        mAdapter.enableSelectionMode(this);
        mAdapter.setLoadMoreListener(this);
        // Tapping a view with id image opens the zoom screen, passing the message text as the
        // image URL.
        mAdapter.registerViewClickListener(R.id.image,
                (view, message) -> {
                    Intent intent = new Intent(this, ZoomableImageActivity.class);
                    intent.putExtra("image_url_key", message.text);
                    startActivity(intent);
                });
        messagesList.setAdapter(mAdapter);
    }

    /**
     * Takes the permit with a blocking acquire, unlike the other fetch paths, which use
     * tryAcquire. On success it fills the list and sets both ids; both callbacks release the
     * permit.
     */
    private void initMessages() {
        try {
            fetchBlock.acquire();
            mService.listMessages(mMemberId, mGroup.socialGroupId).enqueue(new Callback<List<GroupMessage>>() {
                @Override
                public void onResponse(Call<List<GroupMessage>> call, Response<List<GroupMessage>> response) {
                    Log.i(TAG,
                            "loaded initial messages");
                    List<GroupMessage> messages = response.body();
                    // A null body (a non-2xx reply) or an empty list adds nothing and leaves both
                    // ids as they were.
                    if (messages != null && messages.size() > 0) {
                        mAdapter.addToEnd(messages, false);
                        mOldestMessageId = messages.get(messages.size() -1).socialGroupMessageId;
                        mNewestMessageId = messages.get(0).socialGroupMessageId;
                    }
                    releaseFetch();
                }

                @Override
                public void onFailure(Call<List<GroupMessage>> call, Throwable t) {
                    Log.e(TAG,
                            "failure fetching init messages",
                            t);

                    Toast.makeText(GroupChatActivity.this,
                            "Sorry, something went wrong.", Toast.LENGTH_LONG).show();

                    releaseFetch();
                }
            });
        } catch (Exception ex) {}
    }

    /**
     * The permit is released before the next queued fetch runs, so that fetch's tryAcquire
     * succeeds. Only one queued fetch starts per release: with three queued, the first takes the
     * permit and the other two wait for its callback.
     */
    private void releaseFetch() {
        fetchBlock.release();
        Runnable next = mPendingFetches.poll();
        if (next != null) next.run();
    }

    /**
     * Loads messages newer than mNewestMessageId. scrollToBottom is true after the member's own
     * send or upload and false for bus events.
     */
    private void getLatestMessages(boolean scrollToBottom) {
        try {
            if (!fetchBlock.tryAcquire()) {
                // The queued retry keeps the same scrollToBottom value.
                mPendingFetches.add(() -> getLatestMessages(scrollToBottom));
                return;
            }
            mService.listMessagesNewerThan(mMemberId, mGroup.socialGroupId, mNewestMessageId).enqueue(new Callback<List<GroupMessage>>() {
                @Override
                public void onResponse(Call<List<GroupMessage>> call, Response<List<GroupMessage>> response) {
                    List<GroupMessage> messages = response.body();
                    if (messages != null && messages.size() > 0) {
                        // Index 0 is the newest, so it becomes the new upper bound for the next
                        // newer-than fetch.
                        mNewestMessageId = messages.get(0).socialGroupMessageId;

                        // Added from oldest to newest so each addToStart puts a newer message in
                        // front; [125, 124, 123] is added as 123, 124, then 125, leaving 125 at
                        // the start.
                        for (int i = messages.size() - 1; i >= 0; i--) {
                            mAdapter.addToStart(messages.get(i), scrollToBottom);
                        }
                    }

                    releaseFetch();
                }   

                @Override
                public void onFailure(Call<List<GroupMessage>> call, Throwable t) {
                    releaseFetch();
                }
            });
        } catch (Exception ex) {}
    }

    /**
     * Called by the adapter when the list needs older history.
     */
    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        try {
            if (!fetchBlock.tryAcquire()) {
                // The retry reads the item count when it runs, not when it was queued, so a load
                // that finished meanwhile makes it page older messages instead of reloading the
                // first page.
                mPendingFetches.add(() -> onLoadMore(page, mAdapter.getItemCount()));
                return;
            }

            Call<List<GroupMessage>> call;

            // An empty list loads the first page again; otherwise it pages from the oldest loaded
            // id.
            if (totalItemsCount == 0) {
                call = mService.listMessages(mMemberId, mGroup.socialGroupId);

            } else {
                call = mService.listMessagesOlderThan(mMemberId, mGroup.socialGroupId, mOldestMessageId);
            }

            call.enqueue(new Callback<List<GroupMessage>>() {
                @Override
                public void onResponse(Call<List<GroupMessage>> call, Response<List<GroupMessage>> response) {
                    List<GroupMessage> messages = response.body();
                    if (messages != null && messages.size() > 0) {
                        mAdapter.addToEnd(messages, false);
                        // Only the oldest id moves here.
                        mOldestMessageId = messages.get(messages.size() -1).socialGroupMessageId;
                    }
                    releaseFetch();
                }

                @Override
                public void onFailure(Call<List<GroupMessage>> call, Throwable t) {
                    Log.e(TAG,
                            "failure fetching more messages",
                            t);

                    Toast.makeText(GroupChatActivity.this,
                            "Sorry, something went wrong.", Toast.LENGTH_LONG).show();

                    releaseFetch();
                }
            });
        } catch (Exception ex) {}
    }

    //MessagesListAdapter.SelectionListener
    @Override
    public void onSelectionChanged(int count) {
        // Only a single selected message sent by this member offers deletion. Any other selection,
        // such as someone else's message or several messages, is cleared at once; a count of zero
        // does nothing.
        if (count == 1 && mAdapter.getSelectedMessages().size() > 0 &&
                mAdapter.getSelectedMessages().get(0).getUser().getId().equalsIgnoreCase(mMemberId)) {
            Common.showAlertDialog(this, "Please Confirm", "Are you sure you would like to delete this message?",
                    "Yes", "No",
                    () -> {
                        startProgress("Deleting message...");
                        // The message is read again when Yes is tapped, so the one still selected
                        // at that moment is deleted.
                        final GroupMessage message = mAdapter.getSelectedMessages().get(0);
                        // Deletion is soft: the message is sent back with isArchived set. It is
                        // removed from the list only if the server reply is successful.
                        message.isArchived = true;
                        mService.setMessageOptions(mMemberId, mGroup.socialGroupId,
                                        message.socialGroupMessageId, message).enqueue(new Callback<IdResponse>() {
                            @Override
                            public void onResponse(Call<IdResponse> call, Response<IdResponse> response) {
                                endProgress();

                                if (response.isSuccessful()) {
                                    mAdapter.deleteById(message.getId());
                                }
                            }

                            @Override
                            public void onFailure(Call<IdResponse> call, Throwable t) {
                                endProgress();
                                Toast.makeText(GroupChatActivity.this, "Sorry, something went wrong with the request", Toast.LENGTH_SHORT).show();
                            }
                        });
                    },
                    () -> {
                        mAdapter.unselectAllItems();
                    },
                    null);
        } else if (mAdapter.getSelectedMessages().size() > 0) {
            mAdapter.unselectAllItems();
        }
    }

    // MessageInput.AttachmentsListener
    @Override
    public void onAddAttachments() {
        Log.d(TAG, "attachment pressed");

        // The picked photo comes back through the PhotoSelectorActivity.REQUEST_CODE case of
        // onActivityResult.
        PhotoSelectorActivity.open(this, null);
    }

    // MessageInput.InputListener
    @Override
    public boolean onSubmit(CharSequence input) {
        Log.d(TAG, "submit pressed");

        // The message is not added to the list here; it appears only after the server accepts it
        // and getLatestMessages pulls it in.
        GroupMessage message = new GroupMessage();
        message.type = "member";
        message.text = input.toString();
        message.isNew = false;
        message.isPinned = false;
        message.sentBy = mGroup.member;
        // Seconds since the epoch; 1700000000123 ms divided by 1000 gives 1700000000.
        message.sentAt = new Date().getTime() / 1000;
        SimpleDateFormat sdf = new SimpleDateFormat("M/dd/yyyy h:mm a", Locale.getDefault());
        message.sentAtLocal = sdf.format(new Date(System.currentTimeMillis()));

        try {
            mService.sendMessage(mMemberId, mGroup.socialGroupId,
                            message).enqueue(new Callback<IdResponse>() {
                                    @Override
                                    public void onResponse(Call<IdResponse> call, Response<IdResponse> response) {
                                        if(response.body() == null) { // Response.error() returns null body
                                            Toast.makeText(GroupChatActivity.this, "Sorry, your message could not be sent at this time.", Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        // fetch the newly sent message and anything newer
                                        getLatestMessages(true);
                                    }

                                    @Override
                                    public void onFailure(Call<IdResponse> call, Throwable t) {
                                        Toast.makeText(GroupChatActivity.this, "Sorry, your message could not be sent at this time.", Toast.LENGTH_SHORT).show();
                                    }
                                });

        } catch (Exception ex) {}

        // Returning true lets chatkit clear the input field, even if the send fails later.
        return true;
    }

    // MessageHolders.ContentChecker
    @Override
    public boolean hasContentFor(GroupMessage message, byte type) {
        // Only the system content type is claimed, and only for messages whose type is "system" in
        // any letter case; other messages fall back to the text and image holders.
        if (type != CONTENT_TYPE_SYSTEM)
            return false;

        return message.type.equalsIgnoreCase("system");
    }

    /**
     * Fetches fresh group details before opening the menu, passing the first returned group.
     * member_group_id is forwarded from this activity's own intent, with 0 when it is absent.
     */
    public void onGroupMenuClicked(View view) {
        startProgress("Fetching Social Group details...");

        mService.fetchGroup(mMemberId, Integer.toString(mGroup.socialGroupId))
                .enqueue(new Callback<List<SocialGroup>>() {
                    @Override
                    public void onResponse(Call<List<SocialGroup>> call, Response<List<SocialGroup>> response) {
                        endProgress();

                        if (response.isSuccessful() && response.body() != null &&
                                response.body().size() > 0) {
                            Intent menuIntent = new Intent(GroupChatActivity.this, GroupMenuActivity.class);
                            menuIntent.putExtra("group", new Gson().toJson(response.body().get(0)));
                            menuIntent.putExtra("member_group_id",
                                    getIntent().getIntExtra("member_group_id", 0));
                            // The result comes back to onActivityResult under MENU_REQUEST_CODE.
                            startActivityForResult(menuIntent, MENU_REQUEST_CODE, ActivityOptions.makeSceneTransitionAnimation(GroupChatActivity.this).toBundle());
                        } else {
                            Toast.makeText(GroupChatActivity.this, "Unable to show Social Group details at this time", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<SocialGroup>> call, Throwable t) {
                        endProgressWithToast(GroupChatActivity.this,
                                "Unable to show Social Group details at this time");
                    }
                });
    }

    public void onBackButtonClicked(View view) {
        super.onBackPressed();
    }

    public SocialGroup getGroup() {
        return mGroup;
    }

    @Override
    protected void onDestroy() {
        try {
            // Otto throws IllegalArgumentException when unregistering an object that was never
            // registered, which happens when onCreate had no extras.
            BusProvider.get().unregister(this);
        } catch (IllegalArgumentException ignored) {}
        super.onDestroy();
    }

    /**
     * Fetches one message by group and message id, both sent as strings. The group is not compared
     * with the one shown here.
     */
    public void receivedMessage(int fromGroup, int message) {

        mService.fetchMessage(mMemberId, String.valueOf(fromGroup), String.valueOf(message)).enqueue(new Callback<List<GroupMessage>>() {
            @Override
            public void onResponse(Call<List<GroupMessage>> call, Response<List<GroupMessage>> response) {

                if (response.isSuccessful() && response.body() != null && response.body().size() > 0) {

                    // Only the first returned message is added. This path does not take fetchBlock;
                    // it moves the newest id on, so the next newer-than fetch does not add it again.
                    mAdapter.addToStart(response.body().get(0), true);
                    mNewestMessageId = Math.max(mNewestMessageId, response.body().get(0).socialGroupMessageId);

                    Log.d(TAG, "Success to to get new message");

                } else {
                    Log.d(TAG, "Unable to get new message");
                }
            }

            @Override
            public void onFailure(Call<List<GroupMessage>> call, Throwable t) {
                Log.d(TAG, "Unable to get new message");
            }
        });
    }

    @Subscribe
    public void newGroupMessage(NewGroupMessageEvent event) {
        // The event carries the group id as a string, so it is compared with the int id in text
        // form; "42" matches group 42. Events for other groups are ignored.
        if (event.socialGroupId.equalsIgnoreCase(Integer.toString(mGroup.socialGroupId))) {
            getLatestMessages(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {

            case MENU_REQUEST_CODE:

                // Any other result from the menu leaves the chat open.
                if (resultCode == MENU_RESULT_LEFT_GROUP) {
                    // we have exited this group, quit
                    finish();
                }
                break;

            // photo picked via PhotoSelectorActivity
            case PhotoSelectorActivity.REQUEST_CODE:

                // An error result from the selector shows a toast; a cancelled pick matches
                // neither branch and does nothing.
                if (resultCode == PhotoSelectorActivity.RESULT_ERROR) {
                    Toast.makeText(GroupChatActivity.this,
                            "Sorry, something went wrong.", Toast.LENGTH_LONG).show();

                } else if (resultCode == RESULT_OK) {
                    // send photo attachment
                    File source = new File(data.getStringExtra("filePath"));
                    // The file is sent as a form field named "picture" with an image/jpeg type,
                    // whatever the file holds.
                    MultipartBody.Part filePart = MultipartBody.Part.createFormData("picture", source.getName(),
                            RequestBody.create(MediaType.parse("image/jpeg"), source));

                    Call<Void> req = mAttachmentsApi.sendAttachment(
                            mMemberId, mGroup.socialGroupId, filePart);

                    // Cancelling the progress dialog cancels the upload; Retrofit then calls
                    // onFailure, which ends the progress and shows the toast.
                    startProgress("Sending attachment...", p -> {
                        req.cancel();
                    });

                    req.enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            endProgress();

                            // This runs for any HTTP status, so even a rejected upload triggers a
                            // refresh of newer messages.
                            getLatestMessages(true);
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            endProgress();

                            Toast.makeText(GroupChatActivity.this,
                                    "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                break;
        }
    }
}
