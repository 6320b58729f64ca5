/*
 * An integer stepper with a header, a value label and decrement and increment buttons that change
 * the stepper's own value. The value and the floor are both 0 until setInitialValue is called.
 * Decrement does nothing at or below the floor, where the button is greyed, and increment has no
 * upper bound. The listener is told only after the value and label have changed, so getValue
 * inside a callback returns the new value.
 */
package com.tordeno.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;

public class NumericStepperView extends ConstraintLayout {

    private TextView mHeaderTextView;
    private TextView mValueTextView;
    private ImageButton mDecrementButton;
    private String mHeaderTitle;
    private int mValue;
    private int mMinValue;
    private NumericStepperListener mListener;

    public NumericStepperView(Context context) {
        super(context);
        initView();
    }

    public NumericStepperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttributes(context, attrs);
    }

    public NumericStepperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttributes(context, attrs);
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without attaching, then added as a child by addView at the end of initView.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.numeric_stepper_view, this, false);
        mHeaderTextView = view.findViewById(R.id.numeric_stepper_header);
        mHeaderTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        if (Common.isStringValid(mHeaderTitle)) {
            mHeaderTextView.setText(mHeaderTitle);
        }
        mValueTextView = view.findViewById(R.id.numeric_stepper_value);
        mDecrementButton = view.findViewById(R.id.numeric_stepper_decrement_button);
        mDecrementButton.setOnClickListener(v -> {
            // With floor 1 and value 2, one tap gives 1 and greys the button. A second tap changes
            // nothing and does not call the listener.
            if (mValue > mMinValue) {
                mValue -= 1;
                mValueTextView.setText(String.valueOf(mValue));
                updateDecrementButton();
                if (mListener != null) {
                    mListener.onDecrementClicked(this);
                }
            }
        });
        // Value and floor are both still 0 here, so the button starts greyed until
        // setInitialValue.
        updateDecrementButton();
        ((ImageButton) view.findViewById(R.id.numeric_stepper_increment_button)).setOnClickListener(v -> {
            mValue += 1;
            mValueTextView.setText(String.valueOf(mValue));
            updateDecrementButton();
            if (mListener != null) {
                mListener.onIncrementClicked(this);
            }
        });
        addView(view);
    }

    private void setAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NumericStepperView, 0, 0);
        try {
            mHeaderTitle = array.getString(R.styleable.NumericStepperView_headerTitle);
            // initView runs after mHeaderTitle is read, because it copies the title into the
            // header view.
            initView();
        } finally {
            array.recycle();
        }
    }

    private void updateDecrementButton() {
        // Greyed with R.color.greylight at or below the floor, and black otherwise.
        if (mValue <= mMinValue) {
            mDecrementButton.setColorFilter(getContext().getColor(R.color.greylight));
        } else {
            mDecrementButton.setColorFilter(Color.BLACK);
        }
    }

    public void setHeaderTitle(String title) {
        // An invalid title is ignored, and the previous header text stays.
        if (Common.isStringValid(title)) {
            mHeaderTitle = title;
            mHeaderTextView.setText(mHeaderTitle);
            invalidate();
            requestLayout();
        }
    }

    /**
     * The value is taken as given, even below minValue. For example, (0, 1) shows 0 with decrement
     * greyed, and only increment can move it.
     */
    public void setInitialValue(int value, int minValue) {
        mValue = value;
        mValueTextView.setText(String.valueOf(mValue));
        mMinValue = minValue;
        updateDecrementButton();
        invalidate();
        requestLayout();
    }

    public void setNumericStepperListener(NumericStepperListener listener) {
        this.mListener = listener;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Callbacks receive the stepper, so the listener can read the new value through getValue.
     */
    public interface NumericStepperListener {
        void onIncrementClicked(NumericStepperView numericStepperView);
        void onDecrementClicked(NumericStepperView numericStepperView);
    }
}
