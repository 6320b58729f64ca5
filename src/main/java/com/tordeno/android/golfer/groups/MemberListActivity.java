/*
 * Shows a paged, searchable list of members to pick from, and acts on the picks according to a
 * MemberListMode passed in the launch Intent. The static openers pack the extras, and onCreate
 * reads them. When golfer ids are given, onCreate first resolves them into the adapter's base
 * members and then starts paging through getMembers, which the scroll listener and the search
 * field call again. The request object, pageNumberInProgress and isLoadingPage are shared by these
 * paths to drop duplicate page loads. The adapter reports selection changes back through
 * onMemberSelectionChanged, which either refreshes the invite button or sends a friend request at
 * once.
 */
package com.tordeno.android.golfer.groups;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.pwittchen.infinitescroll.library.InfiniteScrollListener;
import com.tordeno.android.golfer.MemberService;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.entities.LightMember;
import com.tordeno.android.golfer.entities.LightMembersRequest;
import com.tordeno.android.golfer.groups.adapters.MemberListAdapter;
import com.tordeno.android.golfer.groups.enums.MemberListMode;
import com.tordeno.android.golfer.groups.services.SocialGroupService;
import com.tordeno.android.golfer.watc.friends.services.FriendsService;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.ApiResponse;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.EditTextField;
import com.tordeno.android.widget.ProgressDialogActivity;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.tordeno.android.golfer.groups.enums.MemberListMode.ClIENT_FORM;
import static com.tordeno.android.golfer.groups.enums.MemberListMode.CREATE_SOCIAL_GROUP;
import static com.tordeno.android.golfer.groups.enums.MemberListMode.DINING_RESERVATIONS;
import static com.tordeno.android.golfer.groups.enums.MemberListMode.SOCIAL_GROUP;
import static com.tordeno.android.golfer.groups.enums.MemberListMode.WATC;

/**
 * Registers itself as the adapter's listener, so every selection change in the list reaches
 * onMemberSelectionChanged.
 */
public class MemberListActivity extends ProgressDialogActivity implements MemberListAdapter.MemberListAdapterListener {
	private static final String TAG = MemberListActivity.class.getCanonicalName();

	/**
	 * Intent extra keys used to launch this screen; SELECTED_MEMBERS is also the key under which
	 * the picked members are returned in the result Intent.
	 */
	public static final String MODE = "mode";
	public static final String LIMIT = "limit";
	public static final String SELECTED_GOLFER_IDS = "selected_golfer_ids";
	public static final String SELECTED_MEMBERS = "selected_members";
	public static final String SOCIAL_GROUP_ID = "social_group_id";
	public static final String MEMBER_GROUP_ID = "member_group_id";
	/**
	 * Request code passed to startActivityForResult in the modes that return a selection; callers
	 * match on it in onActivityResult.
	 */
	public static final int REQUEST_CODE = 198;

	private RecyclerView recyclerView;
	private LinearLayoutManager recyclerViewLayoutManager;
	private TextView emptyDataSetView;
	private Button inviteButton;

	private MemberService api;
	/**
	 * One request instance is reused for every page and every search, so its page, search query
	 * and groupId carry over between calls of getMembers.
	 */
	private final LightMembersRequest request = new LightMembersRequest();
	private MemberListAdapter adapter;

	/**
	 * Set only when the screen opens with preselected members in a mode other than SOCIAL_GROUP;
	 * it switches the button wording from "Add" to "Update".
	 */
	private boolean isUpdating = false;
	/**
	 * Page number last handed to the API; getMembers refuses a second call for the same number,
	 * and the failure path and filterMembers reset it to 0 so the page can be asked for again.
	 */
	private int pageNumberInProgress = 0;
	/**
	 * True while a page request is in flight, so scrolling to the end cannot advance request.page
	 * during a load.
	 */
	private boolean isLoadingPage = false;
	private String memberId;

	private ArrayList<Integer> golferIdsToLoad;
	private int socialGroupId;
	private MemberListMode mode;
	/**
	 * Largest number of members that may be selected; a missing or zero extra becomes
	 * Integer.MAX_VALUE in onCreate.
	 */
	private int limit;

	/**
	 * Passes bare golfer ids, which onCreate turns into full members with an extra API call before
	 * the normal list loads.
	 */
	public static void openWithSelectedGolferIds(Context context, ArrayList<Integer> golferIds, ActivityOptions options,
						     MemberListMode mode, int limit, Integer socialGroupId, int memberListId) {
		Intent intent = new Intent(context, MemberListActivity.class);
		intent.putIntegerArrayListExtra(SELECTED_GOLFER_IDS, golferIds);
		intent.putExtra(MODE, mode);
		intent.putExtra(LIMIT, limit);
		intent.putExtra(SOCIAL_GROUP_ID, socialGroupId);
		intent.putExtra(MEMBER_GROUP_ID, memberListId);
		start(context, intent, options, mode);
	}

	/**
	 * Passes full member objects, so no lookup is needed; no social group id is put, so
	 * socialGroupId reads as 0 in onCreate.
	 */
	public static void openWithSelectedMembers(Context context, ArrayList<LightMember> members, ActivityOptions options,
						   MemberListMode mode, int limit, int memberListId) {
		Intent intent = new Intent(context, MemberListActivity.class);
		intent.putParcelableArrayListExtra(SELECTED_MEMBERS, members);
		intent.putExtra(MODE, mode);
		intent.putExtra(LIMIT, limit);
		intent.putExtra(MEMBER_GROUP_ID, memberListId);
		start(context, intent, options, mode);
	}

	/**
	 * With no options, DINING_RESERVATIONS, ClIENT_FORM and CREATE_SOCIAL_GROUP start for a
	 * result, but only from an Activity context, and nothing is launched otherwise. With options,
	 * every mode starts without requesting a result.
	 */
	private static void start(Context context, Intent intent, ActivityOptions options, MemberListMode mode) {
		if (options == null) {
			if (mode == MemberListMode.DINING_RESERVATIONS || mode == ClIENT_FORM || mode == CREATE_SOCIAL_GROUP) {
				if (context instanceof Activity) {
					((Activity) context).startActivityForResult(intent, REQUEST_CODE);
				}
			} else {
				context.startActivity(intent);
			}
		} else {
			context.startActivity(intent, options.toBundle());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_group_invite);

		memberId = Common.getMemberID(this);
		api = Common.getRetrofit(this).create(MemberService.class);
		mode = (MemberListMode) getIntent().getSerializableExtra(MODE);
		// A limit of 0 means no limit: for example, a caller passing 0 ends up with
		// Integer.MAX_VALUE, and the adapter never caps the selection.
		limit = getIntent().getIntExtra(LIMIT, Integer.MAX_VALUE);
		if (limit == 0) {
			limit = Integer.MAX_VALUE;
		}
		socialGroupId = getIntent().getIntExtra(SOCIAL_GROUP_ID, 0);
		// The adapter gets a flag that is true only in WATC mode, plus the selection limit.
		adapter = new MemberListAdapter(this, new ArrayList<>(), this, mode == WATC, limit);
		golferIdsToLoad = getIntent().getIntegerArrayListExtra(SELECTED_GOLFER_IDS);

		ArrayList<LightMember> selectedMembers = getIntent().getParcelableArrayListExtra(SELECTED_MEMBERS);
		// In SOCIAL_GROUP mode the passed members go to the adapter's baseMembers; in every other
		// mode they become the current selection and the screen counts as updating.
		if (selectedMembers != null && selectedMembers.size() > 0) {
			if (mode == SOCIAL_GROUP) {
				adapter.baseMembers = selectedMembers;
			} else {
				adapter.selectedMembers = selectedMembers;
				isUpdating = true;
			}
		}

		// Must run before any load, because the load callbacks update emptyDataSetView and
		// recyclerView, which setupUI looks up.
		setupUI();

		// Without ids the list loads at once. With ids, a separate local request resolves them
		// first, which leaves the paging field untouched, and the list load follows on success or
		// failure.
		if (golferIdsToLoad == null || golferIdsToLoad.size() <= 0) {
			getMembers();
		} else {
			startProgress("Loading members");
			LightMembersRequest request = new LightMembersRequest(golferIdsToLoad);
			request.groupId = getIntent().getIntExtra(MEMBER_GROUP_ID, 0);
			// A positive member group id lifts the directory requirement, and getMembers does the
			// same for the paged request.
			if (request.groupId > 0) {
				request.requireInDirectory = false;
			}
			api.getLightMembers(Common.getClientID(this), request.queryParameters())
				.enqueue(new Callback<ArrayList<LightMember>>() {
					@Override
					public void onResponse(Call<ArrayList<LightMember>> call, Response<ArrayList<LightMember>> response) {
						// Progress is closed before getMembers, which opens its own dialog for
						// page 1.
						endProgress();
						if (response.body() != null && response.body().size() > 0) {
							adapter.baseMembers = response.body();
						}
						getMembers();
					}

					@Override
					public void onFailure(Call<ArrayList<LightMember>> call, Throwable t) {
						getMembers();
					}
				});
		}
	}

	@Override
	public void onBackPressed() {
		// Back is swallowed in CREATE_SOCIAL_GROUP mode, so the screen can only be left through
		// the invite button; the toolbar back item is hidden in that mode too.
		if (mode != MemberListMode.CREATE_SOCIAL_GROUP) {
			super.onBackPressed();
		}
	}

	private void setupUI() {
		Toolbar pickMemberToolbar = findViewById(R.id.sg_member_invite_toolbar);
		pickMemberToolbar.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());
		setSupportActionBar(pickMemberToolbar);

		ImageView toolbarLeftItem = findViewById(R.id.sg_member_invite_toolbar_left_item);
		if (mode != CREATE_SOCIAL_GROUP) {
			toolbarLeftItem.setColorFilter(ApplicationPS.sharedInstance.getMenuSectionFontColor());
		}
		else {
			toolbarLeftItem.setVisibility(View.INVISIBLE);
			toolbarLeftItem.setOnClickListener(null);
		}

		TextView toolbarTitleView = findViewById(R.id.sg_member_invite_toolbar_title);
		toolbarTitleView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
		toolbarTitleView.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
		// Both social group modes use the invite title, and every other mode shows "Members".
		String titleText = mode == SOCIAL_GROUP || mode == CREATE_SOCIAL_GROUP ? getString(R.string.sg_invite_toolbar_title) : "Members";
		toolbarTitleView.setText(titleText);

		EditTextField searchField = findViewById(R.id.addMemberFilter);
		// Any editor action, not just search, runs the filter, and returning true consumes the
		// event.
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				filterMembers(textView.getText().toString());
				return true;
			}
		});

		recyclerViewLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

		recyclerView = findViewById(R.id.addMemberListView);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(recyclerViewLayoutManager);
		// The listener is built with request.pageSize as its page size, and onScrolledToEnd fires
		// when the user nears the end of the loaded rows.
		recyclerView.addOnScrollListener(createInfiniteScrollListener());

		inviteButton = findViewById(R.id.btnInviteMember);
		// mutate() gives this button its own drawable, so the color filter does not tint other
		// views that share the same background.
		inviteButton.getBackground().mutate().setColorFilter(ApplicationPS.sharedInstance.getMenuSectionColor(), PorterDuff.Mode.SRC);
		inviteButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
		inviteButton.setVisibility(View.GONE);

		emptyDataSetView = findViewById(R.id.memberListEmptyDataSetView);

		updateInviteButton();
		updateEmptyDataSetViewVisibility();
	}

	/**
	 * Returns the adapter's live selection list, not a copy, so later changes to the selection
	 * show through it.
	 */
	private ArrayList<LightMember> getAllSelectedMembers() {
		return adapter.selectedMembers;
	}

	private InfiniteScrollListener createInfiniteScrollListener() {
		return new InfiniteScrollListener(request.pageSize, recyclerViewLayoutManager) {
			@Override
			public void onScrolledToEnd(int firstVisibleItemPosition) {
				// Skipping while a page loads keeps request.page from being advanced twice for a
				// single load.
				if (isLoadingPage) {
					return;
				}
				request.page++;
				getMembers();
			}
		};
	}

	/**
	 * Loads request.page and either replaces or extends the adapter's list. For example, if page 2
	 * is already recorded in pageNumberInProgress, a second call for page 2 only logs and returns;
	 * once endReached is set, no page loads until filterMembers clears it.
	 */
	private void getMembers() {
		if (adapter.endReached) {
			Log.d(TAG, "No more members to load!");
			return;
		}
		if (request.page == pageNumberInProgress) {
			Log.d(TAG, "Received request to load page " + request.page.toString() + ", but already in progress so ignoring...");
			return;
		}

		pageNumberInProgress = request.page;
		isLoadingPage = true;
		if (request.page == 1) {
			startProgress("Loading members...");
		}

		// The member group id is copied from the Intent only while the request has none, so a
		// value set once persists for later pages.
		if (request.groupId == null || request.groupId == 0) {
			request.groupId = getIntent().getIntExtra(MEMBER_GROUP_ID, 0);
		}
		if (request.groupId > 0) {
			request.requireInDirectory = false;
		}
		api.getLightMembers(Common.getClientID(this), request.queryParameters())
			.enqueue(new Callback<ArrayList<LightMember>>() {
				@Override
				public void onResponse(Call<ArrayList<LightMember>> call, Response<ArrayList<LightMember>> response) {
					// An HTTP error status is handled like a failed request.
					if (response != null && !response.isSuccessful()) {
						onFailure(call, new Exception("HTTP " + response.code()));
						return;
					}
					isLoadingPage = false;
					// The body is copied into a new list, and a missing body counts as an empty
					// page.
					ArrayList<LightMember> members = (response == null || response.body() == null) ? new ArrayList<>() : new ArrayList<>(response.body());
					// A short page marks the end: with a pageSize of 20, a reply of 7 members sets
					// endReached and stops further scroll loads.
					if (members.size() == 0 || members.size() < request.pageSize) {
						adapter.endReached = true;
					}

					// Page 1 replaces the list, covering both the first load and a new search;
					// later pages append to it.
					if (request.page == 1) {
						endProgress();
						adapter.members = members;
					} else {
						adapter.members.addAll(members);
					}

					adapter.notifyDataSetChanged();
					updateEmptyDataSetViewVisibility();
				}

				@Override
				public void onFailure(Call<ArrayList<LightMember>> call, Throwable t) {
					endProgress();
					// Clearing pageNumberInProgress lets getMembers accept the current page number
					// again; request.page itself is left as it was.
					pageNumberInProgress = 0;
					isLoadingPage = false;

					// Only a failed first page shows a toast; later pages fail without a message.
					if (request.page == 1) {
						Toast.makeText(MemberListActivity.this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
					}

					updateEmptyDataSetViewVisibility();
				}
			});
	}


	/**
	 * Hides the keyboard, catching the NullPointerException thrown when no view has focus, then
	 * clears endReached and pageNumberInProgress so that getMembers is not blocked by state left
	 * from the previous query.
	 */
	private void filterMembers(String queryText) {
		try {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (NullPointerException e) {
			Log.d(TAG, "Unable to hide keyboard");
		}

		adapter.endReached = false;
		request.setSearchQuery(queryText);
		pageNumberInProgress = 0;
		getMembers();
	}

	/**
	 * Shows the empty view when the list is null or empty and the RecyclerView otherwise, so
	 * exactly one of the two is visible.
	 */
	private void updateEmptyDataSetViewVisibility() {
		emptyDataSetView.setVisibility((adapter.members == null || adapter.members.size() == 0) ? View.VISIBLE : View.GONE);
		recyclerView.setVisibility(emptyDataSetView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sets the button's visibility and text from the selection count and mode. For example, in
	 * DINING_RESERVATIONS with 2 selected, a limit of 4 and no preselection, the string is
	 * formatted with "Add", 2, 4 and "Guest".
	 */
	private void updateInviteButton() {
		if (adapter.selectedMembers.size() > 0) {
			inviteButton.setVisibility(View.VISIBLE);

			if (mode == SOCIAL_GROUP || mode == CREATE_SOCIAL_GROUP) {
				inviteButton.setText(getString(R.string.sg_member_invite_button, adapter.selectedMembers.size()));
			} else if (mode == MemberListMode.DINING_RESERVATIONS || mode == ClIENT_FORM) {
				String updateText = isUpdating ? "Update" : "Add";
				String guestText = mode == DINING_RESERVATIONS ? "Guest" : "Member";
				String buttonText = getString(R.string.dr_member_invite_button, updateText, adapter.selectedMembers.size(), limit, guestText);
				inviteButton.setText(buttonText);
			}
		} else if ((mode == DINING_RESERVATIONS || mode == ClIENT_FORM) && isUpdating){
			inviteButton.setVisibility(View.VISIBLE);
			inviteButton.setText("Update");
		} else {
			inviteButton.setVisibility(View.GONE);
		}
	}

	/**
	 * A null list adds no extra, so the caller gets RESULT_OK with no members, as the invite paths
	 * do.
	 */
	private void finishWithResult(ArrayList<LightMember> selectedMembers) {
		Intent data = new Intent();
		if (selectedMembers != null) {
			data.putExtra(SELECTED_MEMBERS, selectedMembers);
		}
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Goes through onBackPressed, so the CREATE_SOCIAL_GROUP rule against leaving also applies to
	 * the toolbar button.
	 */
	public void onBackButtonClicked(View v) {
		onBackPressed();
	}

	/**
	 * The result modes, and group creation without an id, return the selection to the caller. Any
	 * other mode with a positive socialGroupId sends invites behind a blocking dialog, and the
	 * remaining case only logs.
	 */
	public void onInviteMembersClicked(View v) {
		ArrayList<LightMember> membersToInvite = getAllSelectedMembers();
		if (mode == DINING_RESERVATIONS || mode == ClIENT_FORM || (mode == CREATE_SOCIAL_GROUP && socialGroupId <= 0)) {
			finishWithResult(getAllSelectedMembers());
		} else if (socialGroupId > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			View view = getLayoutInflater().inflate(R.layout.progress_info_dialog, null);
			builder.setView(view);

			ImageView icon = view.findViewById(R.id.progress_dialog_icon);
			icon.setVisibility(View.GONE);

			ProgressBar dialogProgressBar = view.findViewById(R.id.progress_dialog_progress_bar);
			TextView progressText = view.findViewById(R.id.progress_dialog_text);
			progressText.setText(getString(R.string.sg_invite_progess_text));

			AlertDialog dialog = builder.create();
			// Touches outside the dialog do not close it, so it stays up until the invite call
			// answers.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			SocialGroupService api = Common.getRetrofit(this).create(SocialGroupService.class);
			// A single member uses the single-invite endpoint and every other count uses the batch
			// endpoint. An error status in either response is reported like a failure.
			if (membersToInvite.size() == 1) {
				api.inviteMember(memberId, socialGroupId, membersToInvite.get(0).golferId.toString())
					.enqueue(new Callback<ApiResponse>() {
						@Override
						public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
							if (!response.isSuccessful()) {
								onFailure(call, new Exception("HTTP " + response.code()));
								return;
							}
							icon.setVisibility(View.VISIBLE);
							dialogProgressBar.setVisibility(View.GONE);
							progressText.setText(getString(R.string.sg_invite_progress_text_desc));
							progressText.setGravity(Gravity.CENTER);

							// Shows the success state for 2000 ms, then closes the dialog and
							// finishes with RESULT_OK and no members.
							new Handler().postDelayed(() -> {
								dialog.dismiss();
								finishWithResult(null);
							}, 2000);
						}

						@Override
						public void onFailure(Call<ApiResponse> call, Throwable t) {
							dialog.dismiss();

							Log.e(TAG, "failure inviting member to group", t);

							Toast.makeText(MemberListActivity.this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
						}
					});
			} else {
				// The batch endpoint takes golfer ids as strings.
				ArrayList<String> golferIds = new ArrayList<>();
				for (LightMember member : membersToInvite) {
					golferIds.add(member.golferId.toString());
				}
				api.inviteMembers(memberId, socialGroupId, golferIds)
					.enqueue(new Callback<ResponseBody>() {
						@Override
						public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
							if (!response.isSuccessful()) {
								onFailure(call, new Exception("HTTP " + response.code()));
								return;
							}
							icon.setVisibility(View.VISIBLE);
							dialogProgressBar.setVisibility(View.GONE);
							progressText.setText(getString(R.string.sg_invite_progress_text_desc));

							new Handler().postDelayed(() -> {
								dialog.dismiss();
								finishWithResult(null);
							}, 2000);
						}

						@Override
						public void onFailure(Call<ResponseBody> call, Throwable t) {
							dialog.dismiss();

							Log.e(TAG, "failure inviting member to group", t);

							Toast.makeText(MemberListActivity.this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
						}
					});
			}
		} else {
			Log.d(TAG, "What do you want from me?");
		}
	}

	/**
	 * Sends a friend request for one member in WATC mode. Success closes the screen through
	 * onBackPressed, which WATC does not block. Failure removes the member from the selection and
	 * refreshes the list and button, so the member can be picked again.
	 */
	private void inviteFriend(LightMember member) {
		startProgress(getResources().getString(R.string.friends_invite_sending_invite));
		Common.getRetrofit(this).create(FriendsService.class)
			.createFriendship(memberId, member.golferId.toString())
			.enqueue(new Callback<Void>() {
				@Override
				public void onResponse(Call<Void> call, Response<Void> response) {
					// An HTTP error status is handled like a failed request.
					if (!response.isSuccessful()) {
						onFailure(call, new Exception("HTTP " + response.code()));
						return;
					}
					endProgress();
					MemberListActivity.this.onBackPressed();
				}

				@Override
				public void onFailure(Call<Void> call, Throwable t) {
					adapter.selectedMembers.remove(member);
					adapter.notifyDataSetChanged();
					updateInviteButton();
					endProgress();

					Toast.makeText(MemberListActivity.this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
				}
			});
	}

	@Override
	public void onMemberSelectionChanged() {
		if (mode != WATC) {
			updateInviteButton();
		} else {
			ArrayList<LightMember> members = getAllSelectedMembers();
			if (members != null && members.size() == 1) {
				inviteFriend(members.get(0));
			}
		}
	}
}
