/*
 * Builds a toolbar whose content comes from an inflated layout holding a title and optional left
 * and right options, each shown as either text or an icon. Settings are read from XML attributes
 * into fields, or taken from the shared application brand colors and fonts when useBrandAttrs is
 * set. initView then applies those fields to the inflated views before adding them. Taps on either
 * option go through onLeftOptionClicked or onRightOptionClicked to the listener set by
 * setToolbarViewListener, and only the title can be changed after construction.
 */
package com.tordeno.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.FontType;

public class ToolbarView extends Toolbar {

    private final String TAG = ToolbarView.class.getName();

    /**
     * These are the values of the leftOptionType and rightOptionType attributes; any other value
     * leaves both views of that side in their inflated visibility.
     */
    public static final int OPTION_TEXT_TYPE = 0;
    public static final int OPTION_ICON_TYPE = 1;

    // Text views
    private TextView mTitleTextView;
    private TextView mLeftTextOptionTextView;
    private TextView mRightTextOptionTextView;

    // Image views
    private ImageView mLeftIconOptionImageView;
    private ImageView mRightIconOptionImageView;

    // Others
    private String mTitle;

    /**
     * These are the defaults used by the one-argument constructor, which reads no attributes; the
     * attribute constructor overwrites all three.
     */
    private int mBackgroundColor = Color.BLACK;
    private int mTitleTextColor = Color.WHITE;
    private int mOptionColor = Color.WHITE;

    private boolean mShowLeftOption;
    private int mLeftOptionType;
    private String mLeftOptionText;
    private int mLeftIconResource;

    private boolean mShowRightOption;
    private int mRightOptionType;
    private String mRightOptionText;
    private int mRightIconResource;

    private boolean mUseBrandAttrs;

    private ToolbarViewListener mListener;

    /**
     * Without attributes, no title is set and both options are hidden, since mShowLeftOption and
     * mShowRightOption stay false.
     */
    public ToolbarView(Context context) {
        super(context);
        initView();
    }

    public ToolbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Passing 0 for both style arguments means values come from the XML attributes and the
        // theme, with no default style applied.
        TypedArray array = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.Toolbar,
                0, 0);

        try {
            mTitle = array.getString(R.styleable.Toolbar_toolbarTitle);
            mShowLeftOption = array.getBoolean(R.styleable.Toolbar_showLeftOption, false);
            mLeftOptionType = array.getInteger(R.styleable.Toolbar_leftOptionType, 0);
            mLeftOptionText = array.getString(R.styleable.Toolbar_leftOptionText);
            // A missing icon attribute falls back to a bundled drawable, and the right side does
            // the same with its own drawable.
            mLeftIconResource = array.getResourceId(R.styleable.Toolbar_leftOptionIcon, R.drawable.icons8_left_96);
            mShowRightOption = array.getBoolean(R.styleable.Toolbar_showRightOption, false);
            mRightOptionType = array.getInteger(R.styleable.Toolbar_rightOptionType, 0);
            mRightOptionText = array.getString(R.styleable.Toolbar_rightOptionText);
            mRightIconResource = array.getResourceId(R.styleable.Toolbar_rightOptionIcon, R.drawable.large_plus_40_2x);
            mUseBrandAttrs = array.getBoolean(R.styleable.Toolbar_useBrandAttrs, false);

            // Brand mode ignores the three color attributes, and the title and option colors both
            // take the brand font color.
            if(mUseBrandAttrs) {
                mBackgroundColor = ApplicationPS.sharedInstance.getMenuSectionColor();
                mTitleTextColor = ApplicationPS.sharedInstance.getMenuSectionFontColor();
                mOptionColor = ApplicationPS.sharedInstance.getMenuSectionFontColor();
            } else {
                // With none of these attributes set, the bar is black with a white title and white
                // options.
                mBackgroundColor = array.getInteger(R.styleable.Toolbar_toolbarBackgroundColor, Color.BLACK);
                mTitleTextColor = array.getInteger(R.styleable.Toolbar_toolbarTitleColor, Color.WHITE);
                mOptionColor = array.getInteger(R.styleable.Toolbar_optionColor, Color.WHITE);
            }

            initView();
        } finally {
            array.recycle();
        }
    }

    /**
     * Every constructor ends here, so the fields must already hold their final values; apart from
     * the title through setToolbarTitle, later changes to them are not applied to the views.
     */
    private void initView() {
        // Pulls the left and right padding in the toolbar so that the content will not have margins on the left and right
        setContentInsetsAbsolute(0,0);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with attachToRoot false returns the layout's own root, which is colored and
        // searched before addView attaches it as a child of this toolbar.
        View view = inflater.inflate(R.layout.toolbar_content, this, false);
        view.setBackgroundColor(mBackgroundColor);

        mTitleTextView = (TextView) view.findViewById(R.id.toolbar_title);
        mTitleTextView.setTextColor(mTitleTextColor);

        // An empty or missing title leaves whatever text the layout defines.
        if(mTitle != null && mTitle.length() > 0) {
            mTitleTextView.setText(mTitle);
        }

        if(mUseBrandAttrs) {
            mTitleTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        }


        setupLeftOption(view);
        setupRightOption(view);

        addView(view);
        invalidate();
        requestLayout();
    }

    private void setupLeftOption(View view) {

        mLeftTextOptionTextView = (TextView) view.findViewById(R.id.toolbar_item_left_text);
        mLeftIconOptionImageView = (ImageView) view.findViewById(R.id.toolbar_item_left_icon);

        // Left and right follow the same rules: when shown, the text type hides the icon and wires
        // the text view, the icon type does the reverse, and the chosen view is tinted with
        // mOptionColor.
        if(mShowLeftOption) {
            if(mLeftOptionType == OPTION_TEXT_TYPE) {

                mLeftIconOptionImageView.setVisibility(GONE);
                mLeftTextOptionTextView.setTextColor(mOptionColor);
                mLeftTextOptionTextView.setText(mLeftOptionText);
                mLeftTextOptionTextView.setOnClickListener(v -> onLeftOptionClicked());
                mLeftTextOptionTextView.setVisibility(VISIBLE);

            } else if(mLeftOptionType == OPTION_ICON_TYPE) {
                mLeftTextOptionTextView.setVisibility(GONE);
                mLeftIconOptionImageView.setColorFilter(mOptionColor);
                mLeftIconOptionImageView.setOnClickListener(v -> onLeftOptionClicked());
                mLeftIconOptionImageView.setImageResource(mLeftIconResource);
                mLeftIconOptionImageView.setVisibility(VISIBLE);
            }
        } else {
            mLeftTextOptionTextView.setVisibility(GONE);
            mLeftIconOptionImageView.setVisibility(GONE);
        }
    }

    private void setupRightOption(View view) {

        mRightTextOptionTextView = (TextView) view.findViewById(R.id.toolbar_item_right_text);
        mRightIconOptionImageView = (ImageView) view.findViewById(R.id.toolbar_item_right_icon);

        if(mShowRightOption) {
            if(mRightOptionType == OPTION_TEXT_TYPE) {

                mRightIconOptionImageView.setVisibility(GONE);
                // Only the right text option gets the brand medium font; the left text option
                // keeps the layout's typeface even in brand mode.
                if(mUseBrandAttrs) {
                    mRightTextOptionTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
                }
                mRightTextOptionTextView.setTextColor(mOptionColor);
                mRightTextOptionTextView.setText(mRightOptionText);
                mRightTextOptionTextView.setOnClickListener(v -> onRightOptionClicked());
                mRightTextOptionTextView.setVisibility(VISIBLE);

            } else if(mRightOptionType == OPTION_ICON_TYPE) {
                mRightTextOptionTextView.setVisibility(GONE);
                mRightIconOptionImageView.setColorFilter(mOptionColor);
                mRightIconOptionImageView.setOnClickListener(v -> onRightOptionClicked());
                mRightIconOptionImageView.setImageResource(mRightIconResource);
                mRightIconOptionImageView.setVisibility(VISIBLE);
            }
        } else {
            mRightTextOptionTextView.setVisibility(GONE);
            mRightIconOptionImageView.setVisibility(GONE);
        }
    }

    /**
     * A tap with no listener set is only logged, so a listener attached after construction still
     * receives later taps.
     */
    private void onLeftOptionClicked() {
        if(mListener != null) {
            mListener.leftOptionClicked();
        } else {
            Log.d(TAG, "Listener is null");
        }
    }

    private void onRightOptionClicked() {
        if(mListener != null) {
            mListener.rightOptionClicked();
        } else {
            Log.d(TAG, "Listener is null");
        }
    }

    /**
     * A null title is logged and ignored, so the title cannot be cleared through this method; any
     * new text is also kept in mTitle.
     */
    public void setToolbarTitle(String title) {
        if(title != null) {
            mTitle = title;
            mTitleTextView.setText(mTitle);

            invalidate();
            requestLayout();
        } else {
            Log.d(TAG, "Cannot update toolbar title since title was null.");
        }
    }

    public void setToolbarViewListener(ToolbarViewListener listener) {
        mListener = listener;
    }

    /**
     * These callbacks fire for taps on whichever view, text or icon, is shown for each side.
     */
    public interface ToolbarViewListener {
        void leftOptionClicked();
        void rightOptionClicked();
    }
}
