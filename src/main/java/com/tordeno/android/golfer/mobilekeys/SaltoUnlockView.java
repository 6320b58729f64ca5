/*
 * Shows a dialog that tries to open a lock over Bluetooth with the mobile key from its arguments,
 * then walks the user through the outcome. onViewCreated wires the buttons and calls
 * startUnlocking, which hands the key to the JustinBle SDK. The SDK callbacks move the screen
 * through SEARCHING, UNLOCKING, SUCCESS or ERROR by way of setViewMode, and each change redraws
 * the dialog in updateUI. The two buttons have no fixed actions: updateUI stores Runnables in
 * shared fields, and the click listeners run whichever is set, or dismiss the dialog when none is.
 * A cancel flag is set by the Cancel button or by the dialog being cancelled, and it makes late
 * SDK callbacks do nothing.
 */
package com.tordeno.android.golfer.mobilekeys;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.entities.MobileKey;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.util.LauncherFactory;
import com.saltosystems.justinmobile.sdk.ble.IJustinBleResultAndDiscoverCallbacks;
import com.saltosystems.justinmobile.sdk.ble.JustinBle;
import com.saltosystems.justinmobile.sdk.exceptions.JustinException;
import com.saltosystems.justinmobile.sdk.model.Result;

import java.util.Arrays;

public class SaltoUnlockView extends DialogFragment {
    private static final String MOBILE_KEY_EXTRA = "mobile_key";

    /**
     * JustinException error codes that the error screen treats as Bluetooth being off. That screen
     * offers a button to open Bluetooth settings. updateUI looks a code up here with a linear
     * scan.
     */
    private static final int[] mBluetoothErrorCodes = {404, 405, 403, 500};
    /**
     * Error codes treated as no lock found in time. They get a Cancel button and, unless the key
     * was marked invalid, a Try Again button.
     */
    private static final int[] mTimeoutErrorCodes = {410};

    private enum ViewMode {
        SEARCHING,
        UNLOCKING,
        SUCCESS,
        ERROR
    }
    /**
     * Current screen. After construction only setViewMode changes it, and each attempt begins at
     * SEARCHING because startUnlocking sets that before talking to the SDK.
     */
    private ViewMode mViewMode = ViewMode.SEARCHING;
    /**
     * Set by cancel and onCancel, and cleared at each startUnlocking. While it is true every SDK
     * callback returns early, so a result that arrives after the user left does not redraw the
     * dialog.
     */
    private boolean mIsCanceled = false;
    /**
     * Becomes true when the lock reports no access or a revoked key. Once true it stays true for
     * the life of this fragment, which also hides Try Again on the timeout screen.
     */
    private boolean mKeyInvalidated = false;

    /**
     * Click actions chosen by updateUI for the current screen. A null value makes the button just
     * dismiss the dialog. Values carry over from one screen to the next unless a later screen
     * replaces them.
     */
    private Runnable mSecondaryButtonRunnable = null;
    private Runnable mActionButtonRunnable = null;

    private LottieAnimationView mLottieAnimationView;
    private TextView mTopTextView;
    private TextView mMessageTextView;
    private Button mSecondaryButton;
    private Button mActionButton;
    private View mButtonsDividerView;

    /**
     * Outcome of the last attempt. startUnlocking clears both, and updateUI reads mUnlockError to
     * pick the error text and buttons.
     */
    private Result mUnlockResult;
    private Exception mUnlockError;

    private MobileKey mMobileKey = null;

    /**
     * Arguments survive fragment recreation, so onCreate reads the key back from there. A null key
     * leads to the no-key error screen.
     */
    public static SaltoUnlockView newInstance(MobileKey mobileKey) {
        Bundle args = new Bundle();
        args.putParcelable(MOBILE_KEY_EXTRA, mobileKey);
        SaltoUnlockView fragment = new SaltoUnlockView();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMobileKey = getArguments().getParcelable(MOBILE_KEY_EXTRA);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.salto_unlock_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Touches outside the dialog no longer cancel it, but other ways of cancelling still reach
        // onCancel.
        if(getDialog() != null)
            getDialog().setCanceledOnTouchOutside(false);

        mLottieAnimationView = view.findViewById(R.id.suv_lottie_animation_view);

        mTopTextView = view.findViewById(R.id.suv_top_text_view);
        mTopTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));

        mMessageTextView = view.findViewById(R.id.suv_message_text_view);
        mMessageTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));

        mSecondaryButton = view.findViewById(R.id.suv_secondary_button);
        mSecondaryButton.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        mSecondaryButton.setTextColor(Color.GRAY);
        // The listeners are set only once. The action each one takes comes from the Runnable
        // fields, which updateUI swaps for each screen.
        mSecondaryButton.setOnClickListener(v -> {
            if(mSecondaryButtonRunnable != null)
                mSecondaryButtonRunnable.run();
            else
                dismiss();
        });

        mActionButton = view.findViewById(R.id.suv_action_button);
        mActionButton.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        mActionButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        mActionButton.setOnClickListener(v -> {
            if(mActionButtonRunnable != null)
                mActionButtonRunnable.run();
            else
                dismiss();
        });

        mButtonsDividerView = (View) view.findViewById(R.id.suv_vertical_divider);

        // This must come after every findViewById above, because startUnlocking immediately calls
        // setViewMode and updateUI writes to all of these views.
        startUnlocking();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Dims the background and sizes the dialog to the screen width minus a margin.
        if(getDialog() != null) {
            final Window window = getDialog().getWindow();
            if(window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.dimAmount = 0.8f;
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

                window.setAttributes(layoutParams);
                // On a display 1080 pixels wide, the dialog becomes 1040 pixels wide, and its
                // height follows the content.
                window.setLayout(Resources.getSystem().getDisplayMetrics().widthPixels - (int)(20 * 2), ViewGroup.LayoutParams.WRAP_CONTENT);

            }
        }

        FirebaseAnalytics.getInstance(getContext()).setCurrentScreen(getActivity(), "SaltoUnlockView", null);
    }

    /**
     * Clears the previous outcome and the cancel flag, shows the searching screen, then asks the
     * SDK to open the lock with the stored key. This is also the Try Again action on the timeout
     * screen.
     */
    private void startUnlocking() {
        mUnlockResult = null;
        mUnlockError = null;
        mIsCanceled = false;

        setViewMode(ViewMode.SEARCHING);

        if(mMobileKey != null){
            try {
                // Wraps the app's stored key data in the SDK's own key type. Building it or
                // starting the opening may throw JustinException, which the catch below turns into
                // the error screen.
                com.saltosystems.justinmobile.sdk.model.MobileKey mobileKey = new com.saltosystems.justinmobile.sdk.model.MobileKey(mMobileKey.keyData);
                JustinBle justinBle = JustinBle.getInstance(this.getContext());

                justinBle.startOpening(mobileKey, new IJustinBleResultAndDiscoverCallbacks() {
                    @Override
                    public void onPeripheralFound() {
                        // A lock was found, so the dialog moves to the communicating screen unless
                        // the user already cancelled.
                        if (SaltoUnlockView.this.mIsCanceled) return;

                        setViewMode(ViewMode.UNLOCKING);
                    }

                    @Override
                    public void onSuccess(@NonNull Result result) {
                        if (SaltoUnlockView.this.mIsCanceled) return;

                        String errorMessage = "Unable to open lock at this time.";
                        boolean isUnlocked = false;

                        // Results 0, 3 and 11 are failures; any other result counts as opened.
                        switch (result.getOpResult()) {
                            case 0:
                                break;
                            case 3:
                                errorMessage = "You do not have access to open this lock";
                                mKeyInvalidated = true;
                                break;
                            case 11:
                                errorMessage = "Your key has been revoked";
                                mKeyInvalidated = true;
                                break;
                            default:
                                isUnlocked = true;
                                break;
                        }

                        // For example, op result 3 sets the no-access message and marks the key
                        // invalid. The error screen then shows that text with only an OK button,
                        // and the saved key is cleared afterwards.
                        if(isUnlocked) {
                            mUnlockResult = result;
                            setViewMode(ViewMode.SUCCESS);
                        } else {
                            mUnlockError = new Exception(errorMessage);
                            setViewMode(ViewMode.ERROR);
                        }

                        // Clearing runs after the screen update, whenever the key has been marked
                        // invalid.
                        if(mKeyInvalidated)
                            MobileKey.clearSavedKey(SaltoUnlockView.this.getContext());
                    }

                    @Override
                    public void onFailure(@NonNull JustinException justinException) {
                        if (SaltoUnlockView.this.mIsCanceled) return;

                        mUnlockError = justinException;
                        setViewMode(ViewMode.ERROR);
                    }
                });
            } catch (JustinException justinException) {
                // The SDK threw before any callback could run, so the error is reported the same
                // way onFailure reports it.
                if (SaltoUnlockView.this.mIsCanceled) return;

                mUnlockError = justinException;
                setViewMode(ViewMode.ERROR);
            }
        } else {
            // With no key there is nothing to send, so the error screen shows this message with an
            // OK button.
            mUnlockError = new Exception("Sorry, you do not have a mobile key issued to you.");
            setViewMode(ViewMode.ERROR);
        }
    }

    /**
     * Serves as the Cancel and OK action. The flag is raised first so that any callback still on
     * its way is ignored; then the SDK is stopped and the dialog closed.
     */
    private void cancel() {
        mIsCanceled = true;
        stopOpening();
        dismiss();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        mIsCanceled = true;
        stopOpening();
    }

    private void stopOpening() {
        // Any exception from stopping is swallowed, so cancel still goes on to dismiss the dialog.
        try {
            JustinBle.getInstance(getContext()).stopOpening();
        } catch (Exception ignored) {
        }
    }

    private void updateUI() {
        // These defaults describe a screen with no message and no buttons. Each case fills in only
        // what it shows, and any text left unset hides its view below.
        String topText = "";
        String messageText = null;
        String secondaryButtonText = null;
        String actionButtonText = null;
        String animationName = "lottie_error";
        boolean loopAnimation = false;

        switch(mViewMode) {
            case SEARCHING:
                mSecondaryButtonRunnable = () -> cancel();
                topText = "Searching For Locks";
                messageText = "Please hold your phone up against the lock.";
                secondaryButtonText = "Cancel";
                animationName = "lottie_searching";
                loopAnimation = true;
                break;
            case UNLOCKING:
                mSecondaryButtonRunnable = () -> cancel();
                topText = "Lock Found";
                messageText = "Please continue to hold your phone up against the lock.";
                secondaryButtonText = "Cancel";
                animationName = "lottie_communicating";
                loopAnimation = true;
                break;
            case SUCCESS:
                mActionButtonRunnable = null; // "Done" closes, whatever an earlier error screen set
                topText = "Lock Opened";
                actionButtonText = "Done";
                animationName = "lottie_success";
                loopAnimation = false;
                break;
            case ERROR:
                if(mUnlockError != null) {
                    messageText = mUnlockError.getMessage();
                    if(mUnlockError instanceof JustinException) {
                        // Bluetooth codes replace the SDK text with a Bluetooth message, a Cancel
                        // button and a Turn On button that opens Bluetooth settings. The break
                        // leaves the switch, so the OK tail below is skipped.
                        if(Arrays.stream(mBluetoothErrorCodes).anyMatch(i -> i == ((JustinException) mUnlockError).getErrorCode())) {
                            mSecondaryButtonRunnable = () -> cancel();
                            mActionButtonRunnable = () -> LauncherFactory.CreateLauncher(getContext(), null, false, null, null, "bluetoothsettings", null).run();
                            messageText = "Bluetooth is currently not on or is disabled. Please either turn on Bluetooth or enable it in control panel.";
                            secondaryButtonText = "Cancel";
                            actionButtonText = "Turn On";
                            animationName = "lottie_bluetooth";
                            topText = "Error";
                            break;
                        }

                        // Timeout codes offer Try Again, which reruns startUnlocking in this same
                        // dialog, unless the key was marked invalid earlier.
                        if(Arrays.stream(mTimeoutErrorCodes).anyMatch(i -> i == ((JustinException) mUnlockError).getErrorCode())) {
                            mSecondaryButtonRunnable = () -> cancel();
                            if(!mKeyInvalidated){
                                actionButtonText = "Try Again";
                                mActionButtonRunnable = () -> startUnlocking();
                            }
                            topText = "Timeout Reached";
                            messageText = "Unable to find a lock in range. Make sure your phone is up against the lock and try again.";
                            secondaryButtonText = "Cancel";
                            break;
                        }

                        // Other SDK errors show the exception message with the single OK button
                        // below, as the lock-result and no-key messages do.
                    }
                } else {
                    messageText = "Error opening lock";
                }
                // Shared tail for lock-result, no-key and other errors. OK runs the cancel action
                // left in place by the searching screen, which every attempt passes through first,
                // and the action button stays hidden.
                secondaryButtonText = "OK";
                topText = "Error";
                break;
        }

        mTopTextView.setText(topText);

        // Each text decides its view's visibility through Common.isStringValid.
        if(Common.isStringValid(messageText)) {
            mMessageTextView.setText(messageText);
            mMessageTextView.setVisibility(View.VISIBLE);
        } else  {
            mMessageTextView.setVisibility(View.GONE);
        }

        if(Common.isStringValid(secondaryButtonText)) {
            mSecondaryButton.setText(secondaryButtonText);
            mSecondaryButton.setVisibility(View.VISIBLE);
        } else {
            mSecondaryButton.setVisibility(View.GONE);
        }

        if(Common.isStringValid(actionButtonText)) {
            mActionButton.setText(actionButtonText);
            mActionButton.setVisibility(View.VISIBLE);
        } else {
            mActionButton.setVisibility(View.GONE);
        }

        // The divider shows only when both buttons are visible. For example, the OK-only error
        // screen hides it.
        if(mSecondaryButton.getVisibility() == View.GONE || mActionButton.getVisibility() == View.GONE)
            mButtonsDividerView.setVisibility(View.GONE);
        else
            mButtonsDividerView.setVisibility(View.VISIBLE);

        // Each name refers to a JSON animation asset of the same name. Error screens other than
        // the Bluetooth one keep the lottie_error default.
        mLottieAnimationView.setAnimation(animationName + ".json");

        if(loopAnimation) {
            mLottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
            mLottieAnimationView.setRepeatMode(LottieDrawable.RESTART);
        } else {
            // A repeat count of 0 plays the success and error animations once.
            mLottieAnimationView.setRepeatCount(0);
        }

        mLottieAnimationView.playAnimation();
    }

    /**
     * This is the single entry point for screen changes, so the stored mode and what is drawn are
     * updated together.
     */
    private void setViewMode(ViewMode viewMode) {
        mViewMode = viewMode;
        updateUI();
    }
}
