/*
 * Shows a modal message dialog with an optional title, message and up to two buttons, each hidden
 * when Common.isStringValid rejects its text. newInstance stores the four texts in the fragment
 * arguments, onCreate reads them back into fields, and onViewCreated fills the layout and wires
 * the buttons. Button colors are read in onViewCreated, so they must be set before the view is
 * created; listeners are read at click or dismiss time and are cleared on detach.
 */
package com.tordeno.android.golfer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;

public class DialogView extends DialogFragment{
    private static final String DIALOG_TITLE = "dialog_title";
    private static final String DIALOG_MESSAGE = "dialog_message";
    private static final String DIALOG_POSITIVE_BUTTON = "dialog_positive_button";
    private static final String DIALOG_NEGATIVE_BUTTON = "dialog_negative_button";

    private String mTitle;
    private String mMessage;
    private String mPositiveText;
    private String mNegativeText;
    private DialogPositiveButtonListener mPositiveListener;
    private DialogNegativeButtonListener mNegativeListener;
    private DialogOnDismissListener mOnDismissListener;
    private int mPositiveButtonColor;
    private int mNegativeButtonColor;

    /**
     * Texts go into the arguments Bundle rather than fields, so the framework restores them when
     * it recreates the fragment.
     */
    public static DialogView newInstance(String title, String message, String positiveButton, String negativeButton){
        DialogView dialogView = new DialogView();
        Bundle args = new Bundle();
        args.putString(DIALOG_TITLE, title);
        args.putString(DIALOG_MESSAGE, message);
        args.putString(DIALOG_POSITIVE_BUTTON, positiveButton);
        args.putString(DIALOG_NEGATIVE_BUTTON, negativeButton);

        dialogView.setArguments(args);
        return dialogView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.AlertDialogTheme);

        // Analytics logging needs both a context and an activity, so it is skipped while either is
        // null.
        if (getContext() != null && getActivity() != null){
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            firebaseAnalytics.setCurrentScreen(getActivity(),"Popup", null);
        }

        // Without arguments, as when the fragment is built directly instead of through
        // newInstance, all four texts stay null.
        if(getArguments() != null){
            mTitle = getArguments().getString(DIALOG_TITLE);
            mMessage = getArguments().getString(DIALOG_MESSAGE);
            mPositiveText = getArguments().getString(DIALOG_POSITIVE_BUTTON);
            mNegativeText = getArguments().getString(DIALOG_NEGATIVE_BUTTON);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Dialog dialog = getDialog();

        if (dialog != null) {
            // A tap outside the dialog does not dismiss it.
            dialog.setCanceledOnTouchOutside(false);
        }

        TextView tvTitle = view.findViewById(R.id.dialog_title);
        tvTitle.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        if(Common.isStringValid(mTitle)) {
            tvTitle.setText(mTitle);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        TextView tvMessage = view.findViewById(R.id.dialog_message);
        tvMessage.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        if(Common.isStringValid(mMessage)) {
            tvMessage.setText(mMessage);
        } else {
            tvMessage.setVisibility(View.GONE);
        }

        final View divider = view.findViewById(R.id.dialog_button_divider);

        Button positiveButton = view.findViewById(R.id.dialog_positive_button);
        positiveButton.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        // 0 means no color was set, so a chosen color whose int value is 0, such as
        // Color.TRANSPARENT, also falls back to the menu section color.
        if (mPositiveButtonColor != 0){
            positiveButton.setTextColor(mPositiveButtonColor);
        }else {
            positiveButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        }
        if(Common.isStringValid(mPositiveText)) {
            positiveButton.setText(mPositiveText);
            // dismiss runs before the listener, so a listener that opens another dialog does so
            // after this one is asked to close.
            positiveButton.setOnClickListener(v -> {
                dismiss();
                if(mPositiveListener != null) {
                    mPositiveListener.onPositiveButtonClicked();
                }
            });
        } else {
            positiveButton.setVisibility(View.GONE);
            // The divider sits between the two buttons, so hiding either button also hides it.
            divider.setVisibility(View.GONE);
        }

        Button negativeButton = view.findViewById(R.id.dialog_negative_button);
        negativeButton.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        if (mNegativeButtonColor != 0){
            negativeButton.setTextColor(mNegativeButtonColor);
        }else {
            // The negative button defaults to gray, unlike the positive button's menu section
            // color.
            negativeButton.setTextColor(Color.GRAY);
        }
        if(Common.isStringValid(mNegativeText)) {
            negativeButton.setText(mNegativeText);
            negativeButton.setOnClickListener(v -> {
                dismiss();
                if(mNegativeListener != null) {
                    mNegativeListener.onNegativeButtonClicked();
                }
            });
        } else {
            negativeButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(getDialog() != null) {
            Window window = getDialog().getWindow();
            if(window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // dimAmount takes effect only with FLAG_DIM_BEHIND, which is ORed in so the
                // window's other flags are kept.
                layoutParams.dimAmount = 0.8f;
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(layoutParams);
            }
        }
    }

    @Override
    public void onDetach() {
        // Dropping the listeners stops the fragment from holding its callers after it leaves its
        // activity; a later click or dismiss then notifies nobody.
        super.onDetach();
        mPositiveListener = null;
        mNegativeListener = null;
        mOnDismissListener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every dismissal, including the buttons' own dismiss calls, so one button press
        // can reach both its button listener and this one.
        if(mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    public void setOnPositiveButtonClickListener(DialogPositiveButtonListener listener){
        mPositiveListener = listener;
    }

    public void setOnNegativeButtonClickListener(DialogNegativeButtonListener listener){
        mNegativeListener = listener;
    }

    public void setOnDismissListener(DialogOnDismissListener listener){
        mOnDismissListener = listener;
    }

    public void setPositiveButtonColor(int color){
        mPositiveButtonColor = color;
    }

    public void setNegativeButtonColor(int color){
        mNegativeButtonColor = color;
    }

    public interface DialogPositiveButtonListener {
        void onPositiveButtonClicked();
    }

    public interface DialogNegativeButtonListener{
        void onNegativeButtonClicked();
    }

    public interface DialogOnDismissListener{
        void onDismiss();
    }
}
