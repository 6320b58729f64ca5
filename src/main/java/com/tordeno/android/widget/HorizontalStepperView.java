/*
 * A horizontal stepper with an optional header, decrement and increment buttons and a value label.
 * It only forwards clicks to a listener and never changes its value itself. The caller reacts to a
 * click and pushes new text back through updateValue, updateNumericValue or updateDate. The XML
 * constructors read the header title and the type from attributes before inflating. The plain
 * constructor inflates with no header, so the header stays hidden until setHeaderTitle is called.
 */
package com.tordeno.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;

public class HorizontalStepperView extends LinearLayout {

    /**
     * Values for the type attribute and setType. The numeric type is the default when the
     * attribute is absent.
     */
    public static final int HORIZONTAL_STEPPER_NUMERIC_TYPE = 0;
    public static final int HORIZONTAL_STEPPER_DATE_TYPE = 1;
    public static final int HORIZONTAL_STEPPER_TIME_TYPE = 2;

    private CustomTextView mHeaderTextView;
    private String mHeader;
    private int mStepperType;
    private ImageButton mLeftImageButton;
    private ImageButton mRightImageButton;
    private TextView mValueTextView;
    private HorizontalStepperListener mListener;

    public HorizontalStepperView(Context context) {
        super(context);
        // No attributes exist here, so mHeader is null and initView hides the header.
        initView();
    }

    public HorizontalStepperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttributes(context, attrs);
    }

    public HorizontalStepperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttributes(context, attrs);
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without attaching, then added as this LinearLayout's single child by addView at
        // the end of the method.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.horizontal_stepper_view, this, false);
        mHeaderTextView = (CustomTextView) view.findViewById(R.id.horizontal_stepper_header_text_view);
        if (Common.isStringValid(mHeader)) {
            mHeaderTextView.setText(mHeader);
            // The medium font and multiplier 18 apply only to a header given as an attribute.
            // setHeaderTitle later changes just the text and visibility.
            mHeaderTextView.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 18);
        } else {
            mHeaderTextView.setVisibility(GONE);
        }
        mLeftImageButton = (ImageButton) view.findViewById(R.id.horizontal_stepper_left_image_button);
        // The listener is checked at click time, so it can be set any time after construction.
        // Clicks made before it is set are ignored.
        mLeftImageButton.setOnClickListener(view1 -> {
            if (mListener != null) {
                mListener.decrementStepperClicked(this);
            }
        });
        mRightImageButton = (ImageButton) view.findViewById(R.id.horizontal_stepper_right_image_button);
        mRightImageButton.setOnClickListener(view1 -> {
            if (mListener != null) {
                mListener.incrementStepperClicked(this);
            }
        });
        mValueTextView = (TextView) view.findViewById(R.id.horizontal_stepper_value_text_view);
        mValueTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        mValueTextView.setOnClickListener(view1 -> {
            if (mListener != null) {
                mListener.stepperValueClicked(this);
            }
        });
        addView(view);
    }

    private void setAttributes(Context context, AttributeSet attrs) {
        // The TypedArray is recycled in finally so it is released even if inflation throws.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HorizontalStepperView, 0, 0);
        try {
            mHeader = array.getString(R.styleable.HorizontalStepperView_horizontalStepperViewHeaderTitle);
            mStepperType = array.getInteger(R.styleable.HorizontalStepperView_horizontalStepperViewType, HORIZONTAL_STEPPER_NUMERIC_TYPE);
            // initView runs inside the try, after mHeader is read, because it decides the header's
            // visibility from mHeader.
            initView();
        } finally {
            array.recycle();
        }
    }

    private void updateTextView(String value) {
        if (mValueTextView != null) {
            mValueTextView.setText(value);
            invalidate();
            requestLayout();
        }
    }

    /**
     * The value setters rely on initView having run, which every constructor does.
     */
    public void updateValue(String value) {
        mValueTextView.setText(value);
    }

    public void updateNumericValue(int value) {
        mValueTextView.setText(String.valueOf(value));
    }

    public void updateDate(String dateString) {
        mValueTextView.setText(dateString);
    }

    public void setType(int type) {
        this.mStepperType = type;
    }

    /**
     * Shows the header even if it was hidden at construction. Invalidate and requestLayout make
     * the view redraw and re-measure with the header back in place.
     */
    public void setHeaderTitle(String title) {
        mHeaderTextView.setText(title);
        mHeaderTextView.setVisibility(VISIBLE);
        invalidate();
        requestLayout();
    }

    public void setHorizontalStepperListener(HorizontalStepperListener listener) {
        this.mListener = listener;
    }

    /**
     * Each callback receives the stepper itself, so one listener can tell several steppers apart.
     */
    public interface HorizontalStepperListener {
        void incrementStepperClicked(HorizontalStepperView horizontalStepperView);

        void decrementStepperClicked(HorizontalStepperView horizontalStepperView);

        void stepperValueClicked(HorizontalStepperView horizontalStepperView);
    }

}
