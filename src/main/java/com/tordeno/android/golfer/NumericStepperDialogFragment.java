/*
 * Dialog fragment that shows a title, a numeric stepper and cancel and confirm buttons.
 * setupDialog stores the title, header, initial and minimum values and listener in fields, and
 * onViewCreated applies them. For this reason setupDialog has to be called before the view is
 * created. The buttons only forward to the listener and never dismiss the dialog, so the listener
 * must close it.
 */
package com.tordeno.android.golfer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.NumericStepperView;

public class NumericStepperDialogFragment extends DialogFragment {

    /**
     * Callbacks for the two buttons. A confirm click passes the stepper's value at the moment of
     * the click.
     */
    public interface NumericStepperDialogListener {
        void onConfirmClicked(int value);
        void onCancelClicked();
    }

    private NumericStepperView mNumericStepperView;

    private String mTitle;
    private String mStepperHeader;
    private int mInitialValue;
    private int mMinValue;
    private NumericStepperDialogFragment.NumericStepperDialogListener mListener;
    private CustomTextView mTitleTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With STYLE_NO_TITLE the window title bar is removed, so the layout's own title view is
        // the only title shown.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AlertDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.numeric_stepper_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getDialog() != null) {
            // Touches outside the dialog no longer cancel it, so the buttons are the intended way
            // out.
            getDialog().setCanceledOnTouchOutside(false);
        }

        mTitleTextView = view.findViewById(R.id.ns_dialog_title);
        // The title is replaced only when it passes Common.isStringValid; otherwise the layout's
        // default text stays.
        if (Common.isStringValid(mTitle)) {
            mTitleTextView.setText(mTitle);
        }

        mNumericStepperView = view.findViewById(R.id.ns_dialog_stepper);
        // The initial value and the minimum are passed together, so the stepper receives both
        // bounds at once.
        mNumericStepperView.setInitialValue(mInitialValue, mMinValue);
        if (Common.isStringValid(mStepperHeader)) {
            mNumericStepperView.setHeaderTitle(mStepperHeader);
        }

        Button cancelBtn = view.findViewById(R.id.ns_dialog_negative_button);
        cancelBtn.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        cancelBtn.setTextColor(Color.GRAY);
        cancelBtn.setOnClickListener(view1 -> {
            // Without a listener, both buttons do nothing and the dialog stays open.
            if (mListener != null) {
                mListener.onCancelClicked();
            }
        });

        Button okBtn = view.findViewById(R.id.ns_dialog_positive_button);
        okBtn.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        okBtn.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        okBtn.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onConfirmClicked(mNumericStepperView.getValue());
            }
        });

    }

    /**
     * Must run before the fragment's view is created, since onViewCreated reads these fields once.
     */
    public void setupDialog(String title, String stepperHeader, int initialValue, int minValue, NumericStepperDialogFragment.NumericStepperDialogListener listener) {
        mTitle = title;
        mStepperHeader = stepperHeader;
        mInitialValue = initialValue;
        mMinValue = minValue;
        mListener = listener;
    }
}
