/*
 * Decides which server-supplied prompt dialogs a logged-in member sees, and shows them one at a
 * time. The public calls (eventOccurred, showPromptWithCode, registerPrompts) only queue work on
 * one serial worker, so the prompt lists, flags and context are read and written in submission
 * order, off the UI thread. LAUNCH and LOGIN update counters kept in shared preferences, then
 * checkForPromptsToShow rebuilds the pending queue from each prompt's display option and shows its
 * head. The dialog is built on the main looper, and its buttons feed PROMPT_CANCELED or
 * PROMPT_ACTION_LAUNCHED back in.
 */
package com.tordeno.android.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.entities.ExecutableAction;
import com.tordeno.android.location.ApplicationPS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

public class PromptManager {
	/**
	 * Preference keys for the persisted counters; launchCount and loginCount read them with a
	 * default of 0.
	 */
	private static final String LAUNCH_COUNT_KEY = "pm_launch_count";
	private static final String LOGIN_COUNT_KEY = "pm_login_count";
	
	/********************
	 BEGIN PUBLISHED API
	 *******************/
	public static PromptManager shared = new PromptManager();
	/**
	 * Inputs to eventOccurred; only LAUNCH and LOGIN trigger a fresh evaluation of which prompts
	 * apply, while PROMPT_CANCELED and READY_FOR_NEXT_PROMPT just show the head of the existing
	 * queue.
	 */
	public enum Event {
        LAUNCH,
        LOGIN,
		PROMPT_CANCELED,
		PROMPT_ACTION_LAUNCHED,
		READY_FOR_NEXT_PROMPT // basically, free to try to launch another prompt
    }
	/**
	 * Rule for when a prompt is queued; the serialized names let Gson map the server's
	 * prompt_display_option_id, read as text, to a constant. CODE_TRIGGERED has no case in
	 * checkForPromptsToShow and is reached only through showPromptWithCode.
	 */
	public enum DisplayOption {
		@SerializedName("1") CODE_TRIGGERED(1),
		@SerializedName("2") FIRST_LOGIN(2),
		@SerializedName("3") EVERY_LOGIN(3),
		@SerializedName("4") EVERY_X_LAUNCH(4); // must specify which X value in prompt

		private int value;
		/**
		 * Lookup from numeric value to constant, filled once by the static block below; it is a
		 * raw Map, so valueOf casts.
		 */
		private static Map map = new HashMap<>();

		private DisplayOption(int value) {
			this.value = value;
		}

		static {
			for (DisplayOption displayOption : DisplayOption.values()) {
				map.put(displayOption.value, displayOption);
			}
		}

		/**
		 * Overloads the enum's String valueOf; returns null for a number with no constant, e.g.
		 * valueOf(5).
		 */
		public static DisplayOption valueOf(int i) {
			return (DisplayOption)map.get(i);
		}
		public int getValue() {
			return value;
		}
	};

	/**
	 * Both lists start empty, so a check before registerPrompts has run finds nothing to queue.
	 */
	public PromptManager() {
        mPrompts = new ArrayList<>();
        mPromptsToShow = new ArrayList<>();
    }
	
	// changes prompt manager state machine based on event and displays new prompt if necessary.
	public void eventOccurred(Event event, Context context) {
		// Runs on the serial worker, so the context and flags set here are already in place when
		// the checkForPromptsToShow task queued from inside this one runs.
		mWorker.execute(() -> {
            // A null context drops the event entirely, including the counter updates.
            if (context != null) {
				mContext = context;
	            switch (event){
		            case LAUNCH:
			            // only proceed if logged in
			            if (Common.getMemberID(mContext) != null) {
				            mLaunched = true;
				            // mContext was assigned just above, so both helpers reach preferences;
				            // EVERY_X_LAUNCH prompts test this count.
				            setLaunchCount(launchCount() + 1);
			            }
			            break;
		            case LOGIN:
	                    // user just launched after a login, so set both logged in and launched states to true
	                    mLoggedIn = true;
	                    mLaunched = true;
	                    // Read before the increment below, so only the login that finds a stored
	                    // count of 0 is first: stored 0 gives true and stores 1, and every later
	                    // login gives false.
	                    mIsFirstLogin = loginCount() == 0 ? true : false;
			            setLoginCount(loginCount() + 1);
	                    break;
			        case PROMPT_CANCELED:
						// if there are more prompts to show, show them
		            case READY_FOR_NEXT_PROMPT:
						// Index 0 is the head as last sorted by checkForPromptsToShow; the
						// displayed prompt was taken out by a task queued when its dialog was
						// shown, and nothing is re-filtered here.
						if (mPromptsToShow.size() > 0) {
							showPrompt(mPromptsToShow.get(0));
						}
					break;
		            // Unlike a cancel, a positive action does not show the next queued prompt.
		            case PROMPT_ACTION_LAUNCHED:
		            // can do any analytics/logging/differentiation here too.
		            default:
	                    break;
	            }
				// Counters and flags change before the check, so a prompt shown every 3rd launch
				// sees the already incremented count.
				if (event == Event.LAUNCH || event == Event.LOGIN) {
					checkForPromptsToShow();
				}
            }
        });
	};
	// this lets us bring up a prompt for a given code string, if one exists.
	public void showPromptWithCode(Context context, String code) {
		// Null or empty codes return before any work; a non-null context replaces the stored one
		// at once, on the calling thread rather than the worker.
		if (code == null || code.length() == 0) return;
		if (context != null) mContext = context;

		mWorker.execute(() -> {
		   // Matches a string display option extra case-insensitively, whatever the display
		   // option; only the first match in registration order is shown, and nothing happens
		   // before prompts are registered.
		   for (Prompt prompt : mPrompts) {
		   	 if (prompt.getDisplayOptionExtra() != null &&
                     prompt.getDisplayOptionExtra() instanceof String &&
                     ((String)prompt.getDisplayOptionExtra()).equalsIgnoreCase(code)) {
		       showPrompt(prompt);
		       break;
		   }
		   }
       });
	}
	// used to register prompts from server
	public void registerPrompts(JSONArray jsonPrompts) {
		mWorker.execute(() -> {
            // A null or empty array leaves the current prompts and queue untouched.
            if (jsonPrompts != null && jsonPrompts instanceof JSONArray &&
                    jsonPrompts.length() > 0) {
                ArrayList<Prompt> newPrompts = new ArrayList<Prompt>();
				// Boolean fields in the JSON are read through Common.BooleanTypeAdapter.
				Gson _g = new GsonBuilder()
						.registerTypeAdapter(Boolean.class, new Common.BooleanTypeAdapter())
						.create();

                for (int i = 0; i < jsonPrompts.length(); i++) {
                    // Elements that throw JSONException are skipped, so the new list can be
                    // shorter than the array.
                    try {
                        String p = jsonPrompts.get(i).toString();
						Prompt prompt = _g.fromJson(p, Prompt.class);
						newPrompts.add(prompt);
                    } catch (JSONException e) {
                    }
                }
                // Replacement happens only when the count or the ids in order differ: old ids
                // [4,7] with new [4,7] keep the old objects and queue, while [7,4] resets. Changed
                // content under the same ids is ignored.
                Boolean reset = newPrompts.size() != mPrompts.size() ? true : false;
                if (!reset) {
                    // same # of prompts, so lets loop through and compare
                    for (int i = 0 ; i < mPrompts.size(); i++) {
                        if (newPrompts.get(i).getId() != mPrompts.get(i).getId()) {
                            // any change should be considered a reset.
                            reset = true;
                            break;
                        }
                    }
                }
                if (reset) {
                    mPrompts = newPrompts;
                    // Cleared so the queue never holds prompts from the replaced list; it refills
                    // on the next LAUNCH or LOGIN.
                    mPromptsToShow.clear();
                }

            }
        });
	}

	/****************
	INTERNAL STUFF
	*****************/
	private SerialExecutor mWorker = new SerialExecutor(Executors.newSingleThreadExecutor());
	/**
	 * One server prompt as populated by Gson from its prompt_* keys; the queue's contains and
	 * remove calls rely on the id-only equals below.
	 */
	public class Prompt
	{
		public int getId(){ return mId;}
		public String getTitle(){ return mTitle;}
		public String getDetail(){ return mDetail;}
		public String getSecondaryDetail(){ return mSecondaryDetail;}
		public String getNegativeTitle() {return  mNegativeTitle; }
		public String getPositiveTitle() {return  mPositiveTitle; }
		public DisplayOption getDisplayOption() {
			return mDisplayOption;
		}
		public Object getDisplayOptionExtra() {
			return mDisplayOptionExtra;
		}
		public Boolean getPromptRequired() {
			return mPromptRequired;
		}

		@SerializedName("prompt_id")
        private int mId;
        @SerializedName("prompt_title")
        private String mTitle;
        @SerializedName("prompt_detail")
        private String mDetail;
		@SerializedName("prompt_secondary_detail")
        private String mSecondaryDetail;
		@SerializedName("prompt_negative_title")
		private String mNegativeTitle;
		@SerializedName("prompt_positive_title")
		private String mPositiveTitle;
		@SerializedName("prompt_positive_action")
		private String mRawPositiveAction;
		@SerializedName("prompt_center_text")
		private Boolean mPromptCenterText;
		@SerializedName("prompt_display_option_id")
		private DisplayOption mDisplayOption = DisplayOption.CODE_TRIGGERED;
		@SerializedName("prompt_display_option_extra")
		private Object mDisplayOptionExtra;
		@SerializedName("prompt_is_required") // marks a prompt as one that cannot be ignored
		private Boolean mPromptRequired;

		/**
		 * Returns null when the JSON had no positive action; both callers use the result inside
		 * try blocks, so a null ends in their catch.
		 */
		public ExecutableAction positiveAction() throws Exception {
			// the raw action is prefixed with empty "||||"-delimited fields before parsing
			if (mRawPositiveAction != null) {
				return new ExecutableAction("||||" + mRawPositiveAction);
			}
			return null;

		}

        @Override
        public boolean equals (Object o) {
            return o != null && o instanceof Prompt && ((Prompt)o).getId() == mId;
        }
    }
	/**
	 * Latest non-null context passed in; shared by worker tasks, the dialog and the preference
	 * helpers, which return defaults while it is null.
	 */
	private Context mContext = null;
	/**
	 * Set by LAUNCH while logged in or by LOGIN; checkForPromptsToShow does nothing until it is
	 * true.
	 */
	private Boolean mLaunched = false;
	/**
	 * Only LOGIN sets this and nothing here clears it, so after one login EVERY_LOGIN prompts stay
	 * eligible for the life of this instance.
	 */
	private Boolean mLoggedIn = false;
	/**
	 * True only after a LOGIN that found a login count of 0; cleared on the worker when either
	 * button of a FIRST_LOGIN prompt is tapped.
	 */
	private Boolean mIsFirstLogin = false;
	/**
	 * Pending prompts, required ones first after each check; changed only by worker tasks.
	 */
	private ArrayList<Prompt> mPromptsToShow;
	private ArrayList<Prompt> mPrompts;
	
	private void showPrompt(Prompt prompt) {

		// Queued even when called from the worker, so it runs after the current task finishes.
		mWorker.execute(() -> {
            String memberId = null;
			try {
				memberId = Common.getMemberID(mContext);
			} catch (Exception e) {
			}

            // A missing member id, or an exception while reading it, means no dialog.
            if (memberId == null) return;

			if(mContext != null) {
				// Views must be built on the main thread; the dialog uses mContext as read when
				// this post runs.
				new Handler(Looper.getMainLooper()).post(() -> {
					final Dialog promptDialog = new Dialog(mContext);
					promptDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

					if (promptDialog.getWindow() != null)
						promptDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					// Not cancelable, so back presses and outside taps do nothing and only the
					// buttons below dismiss it.
					promptDialog.setCancelable(false);
					promptDialog.setContentView(R.layout.dialog_client_prompt);

					TextView titleTextView = (TextView) promptDialog.findViewById(R.id.title_text_view);
					titleTextView.setText(prompt.getTitle());
					titleTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
					titleTextView.setTextSize(25);

					TextView detailTextView = (TextView) promptDialog.findViewById(R.id.detail_text_view);
					detailTextView.setText(prompt.getDetail());
					detailTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
					detailTextView.setTextSize(18);
					// Centered only when prompt_center_text is exactly true; null or false keeps
					// the default gravity.
					detailTextView.setGravity(Boolean.TRUE.equals(prompt.mPromptCenterText) ? Gravity.CENTER : Gravity.NO_GRAVITY);

					TextView secondaryDetailTextView = (TextView) promptDialog.findViewById(R.id.secondary_detail_text_view);
					if (prompt.getSecondaryDetail() != null && prompt.getSecondaryDetail().length() > 0) {
						secondaryDetailTextView.setText(prompt.getSecondaryDetail());
						secondaryDetailTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.ITALIC));
						secondaryDetailTextView.setTextSize(18);
						secondaryDetailTextView.setGravity(Boolean.TRUE.equals(prompt.mPromptCenterText) ? Gravity.CENTER : Gravity.NO_GRAVITY);
					} else {
						secondaryDetailTextView.setVisibility(View.GONE);
					}

					final LinearLayout buttonsLinearLayout = (LinearLayout) promptDialog.findViewById(R.id.buttons_linear_layout);
					Button negativeButton = null;
					if (prompt.getNegativeTitle() != null && prompt.getNegativeTitle().length() > 0) {
						negativeButton = new Button(mContext);
						negativeButton.setText(prompt.getNegativeTitle());
						negativeButton.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
						negativeButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
						// Dismisses, then reports a cancel so the next queued prompt is shown; for
						// FIRST_LOGIN prompts the flag is cleared on the worker so a later check
						// does not queue it again.
						negativeButton.setOnClickListener((View v) -> {
							promptDialog.dismiss();
							PromptManager.shared.eventOccurred(Event.PROMPT_CANCELED, v.getContext());
							if (prompt.mDisplayOption == DisplayOption.FIRST_LOGIN) {
								mWorker.execute(() -> mIsFirstLogin = false); // they tried it, don't give it to them anymore.
							}
						});
						negativeButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					}
					Button positiveButton = null;
					if (prompt.getPositiveTitle() != null && prompt.getPositiveTitle().length() > 0) {
						positiveButton = new Button(mContext);
						positiveButton.setText(prompt.getPositiveTitle());
						positiveButton.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
						positiveButton.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());
						positiveButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
						positiveButton.setOnClickListener(v -> {
							promptDialog.dismiss();
							try {
								ExecutableAction action = prompt.positiveAction();
								// Action args become an array, or null when absent, before a
								// launcher is built from the action's title, subtitle and action.
								String[] args = action.getArgs() != null ? action.getArgs().toArray(new String[0]) : null;
								LauncherFactory.CreateLauncher(v.getContext(), v, false, action.getTitle(), action.getSubtitle(), action.getAction(), args).run();
							} catch (Exception e) {
							}
							// Reported even when the launch failed, because the catch above
							// swallows every error.
							PromptManager.shared.eventOccurred(Event.PROMPT_ACTION_LAUNCHED, v.getContext());
							if (prompt.mDisplayOption == DisplayOption.FIRST_LOGIN) {
								mWorker.execute(() -> mIsFirstLogin = false); // they tried it, don't give it to them anymore.
							}
						});
						positiveButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					}
					Space s = null;
					// With both buttons, either label over 5 characters switches to a column:
					// "Cancel" (6) makes it vertical, while "No" and "Yes" stay in a row. A 20 by
					// 20 spacer is prepared to sit between them.
					if (negativeButton != null && positiveButton != null) {
						if (negativeButton.getText().length() > 5 || positiveButton.getText().length() > 5) {
							// orientation gonna get vertical.
							buttonsLinearLayout.setOrientation(LinearLayout.VERTICAL);
						}
						s = new Space(mContext);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
						s.setLayoutParams(params);
					}

					if (negativeButton != null) buttonsLinearLayout.addView(negativeButton);
					if (positiveButton != null) {
						if (negativeButton != null) {
							// Vertical puts positive at index 0, on top; in a row it goes after
							// the negative at index 1.
							buttonsLinearLayout.addView(positiveButton,
									(buttonsLinearLayout.getOrientation() == LinearLayout.VERTICAL) ? 0 : 1
							);
						} else {
							buttonsLinearLayout.addView(positiveButton);
						}
					}
					if (s != null) {
						// Index 1 places the spacer between the two buttons in either order.
						buttonsLinearLayout.addView(s, 1);
					}
					promptDialog.show();
					// Removal is queued on the worker, so the list is never touched from the main
					// thread; a later check may add the prompt again if its rule still holds.
					mWorker.execute(() -> mPromptsToShow.remove(prompt));
				});
			}
		});
	}
	
	private void checkForPromptsToShow() {
	    mWorker.execute(() -> {
            // mContext is non-null whenever mLaunched is true, since both are set only by
            // eventOccurred with a non-null context.
            if (!mLaunched) return;
            // need to remove prompts from this list that don't apply.
			Boolean hasNotificationPermissions = NotificationManagerCompat.from(mContext).areNotificationsEnabled();
			Boolean hasLocationPermissions = Common.isLocationEnabled(mContext);
            for (Prompt prompt : mPrompts) {
                // hack to clear out location/push prompts if they've already been given.
                try {
                    // Prompts whose action contains allowlocation or allowpush leave the queue
                    // once that permission is on and skip the display rules; a null or unparsable
                    // action lands in the catch and falls through to the rules.
                    ExecutableAction ea = prompt.positiveAction();
					if (ea.getAction().contains("allowlocation") && hasLocationPermissions) {
						if (mPromptsToShow.contains(prompt)) mPromptsToShow.remove(prompt);
						continue;
					}
					if (ea.getAction().contains("allowpush") && hasNotificationPermissions) {
						if (mPromptsToShow.contains(prompt)) mPromptsToShow.remove(prompt);
						continue;
					}
				} catch (Exception e) {}


                if (prompt.getDisplayOption() == null) continue;
                // CODE_TRIGGERED has no case, so such a prompt is neither added nor removed here.
                switch (prompt.getDisplayOption()){
                    case EVERY_X_LAUNCH:
                        Object extra = prompt.getDisplayOptionExtra();
                        // e.g. interval 3: launch count 6 gives mod 0 and queues the prompt, count
                        // 7 removes it.
                        long x = extra instanceof Number ? ((Number) extra).longValue() : Long.parseLong(extra.toString());
                        // An interval of 0 forces mod 1, so the prompt is never queued and the
                        // modulo never divides by zero.
                        long mod = x != 0 ? launchCount() % x : 1;
                        if (mod == 0) {
                            // show it if not already there.
                            if (!mPromptsToShow.contains(prompt)){
                                mPromptsToShow.add(prompt);
                            }
                        } else {
                            // not x launches, so remove from list.
                            if (mPromptsToShow.contains(prompt)){
                                mPromptsToShow.remove(prompt);
                            }
                        }
                    break;
                    case FIRST_LOGIN:
                        if (mIsFirstLogin) {
                            // show it if not already there.
                            if (!mPromptsToShow.contains(prompt)){
                                mPromptsToShow.add(prompt);
                            }
                        } else {
                            // not firstlogin so remove from list.
                            if (mPromptsToShow.contains(prompt)){
                                mPromptsToShow.remove(prompt);
                            }
                        }
                    break;
                    case EVERY_LOGIN:
                        if (mLoggedIn) {
                            // show it if not already there.
                            if (!mPromptsToShow.contains(prompt)){
                                mPromptsToShow.add(prompt);
                            }
                        } else {
                            // not login so remove from list.
                            if (mPromptsToShow.contains(prompt)){
                                mPromptsToShow.remove(prompt);
                            }
                        }
                    break;
                }
            }

			// order by promptRequired = true
			mPromptsToShow.sort((a,b)-> {
				// Comparing b before a puts required prompts first; List.sort is stable, so the
				// others keep their relative order.
				return Boolean.compare(Boolean.TRUE.equals(b.getPromptRequired()), Boolean.TRUE.equals(a.getPromptRequired()));
			});
			// shows first in the list, which should be the required prompts, sorted to top.
			if (mPromptsToShow.size() > 0) {
				showPrompt(mPromptsToShow.get(0));
			}
        });
	}

	private void setLaunchCount(Long launchCount) {
		// Class lock so counter reads and writes from different threads don't interleave; commit
		// writes the app-wide mypreferences file synchronously, and with no context the write is
		// dropped.
		synchronized (PromptManager.class) {
			if (mContext == null) return;
			SharedPreferences prefs = mContext.getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(LAUNCH_COUNT_KEY, launchCount);
			editor.commit();
		}

	}
	/**
	 * 0 when there is no context or no stored value.
	 */
	private Long launchCount() {
	 	synchronized (PromptManager.class) {
			if (mContext == null) return Long.valueOf(0);
			SharedPreferences prefs = mContext.getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
			return prefs.getLong(LAUNCH_COUNT_KEY, 0);
		}
	}
	private void setLoginCount(Long loginCount) {
		synchronized (PromptManager.class) {
			if (mContext == null) return;
			SharedPreferences prefs = mContext.getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(LOGIN_COUNT_KEY, loginCount);
			editor.commit();
		}
	}
	/**
	 * 0 when there is no context or no stored value, which makes the next LOGIN a first login.
	 */
	private Long loginCount() {
		synchronized (PromptManager.class) {
			if (mContext == null) return Long.valueOf(0);
			SharedPreferences prefs = mContext.getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
			return prefs.getLong(LOGIN_COUNT_KEY, 0);
		}
	}
}
