/*
 * Builds one row of a dining reservation summary: an icon, a title, and a body whose content
 * depends on the detail type. Each constructor stores its arguments in fields and then calls
 * setupUI, which reads those fields to decide what to show. Depending on the type, that is an add
 * button, a notes field, a required-info field, a bulleted extra line, or primary and secondary
 * tag groups. After construction, updateTags refreshes the tag groups and the add button label,
 * and getInputText reads back whichever text field the type uses.
 */
package com.tordeno.android.golfer.diningreservation.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.diningreservation.enums.DiningReservationSummaryDetailType;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.EditTextField;

import java.util.ArrayList;

public class DiningReservationSummaryDetailView extends ConstraintLayout {
    private String mTitle;
    private String mImageName;
    private ImageView mIconImageView;
    /**
     * DEFAULT gives a row with no add button, no text fields and no extra body, so the two
     * shortest constructors produce a title-and-icon row only.
     */
    private DiningReservationSummaryDetailType mType = DiningReservationSummaryDetailType.DEFAULT;
    private Button mAddButton;
    private LinearLayout mExtraDetailContainerLayout;
    private LinearLayout mTagsContainerLayout;
    private EditTextField mNotesTextField;
    private EditTextField mRequiredTextField;
    private DiningReservationDetailViewListener mListener;
    private String mPrimaryHeader;
    private ArrayList<String> mPrimaryTags;
    private DiningReservationSummaryTagsView mPrimaryTagsView;
    private String mSecondaryHeader;
    private ArrayList<String> mSecondaryTags;
    private DiningReservationSummaryTagsView mSecondaryTagsView;
    private String mExtraDetailString;

    /**
     * The row passes itself, so a caller handling several rows can call getType on it to tell
     * which one was tapped.
     */
    public interface DiningReservationDetailViewListener {
        void onAddClicked(DiningReservationSummaryDetailView targetView);
    }

    /**
     * No title or image name is set, so setupUI leaves the title text and icon as the layout
     * defines them.
     */
    public DiningReservationSummaryDetailView(Context context) {
        super(context);
        setupUI();
    }

    public DiningReservationSummaryDetailView(Context context, String imageName, String title) {
        super(context);

        mTitle = title;
        mImageName = imageName;
        mType = DiningReservationSummaryDetailType.DEFAULT;
        setupUI();

    }

    public DiningReservationSummaryDetailView(Context context, String imageName, String title, DiningReservationSummaryDetailType type, DiningReservationDetailViewListener listener) {
        super(context);

        mTitle = title;
        mImageName = imageName;
        mType = type;
        mListener = listener;
        setupUI();

    }

    public DiningReservationSummaryDetailView(Context context, String imageName, String title, String primaryHeader, ArrayList<String> primaryTags, String secondaryHeader, ArrayList<String> secondaryTags, DiningReservationSummaryDetailType type, DiningReservationDetailViewListener listener) {
        super(context);

        mTitle = title;
        mImageName = imageName;
        mListener = listener;
        mType = type;
        mPrimaryHeader = primaryHeader;
        mPrimaryTags = primaryTags;
        mSecondaryHeader = secondaryHeader;
        mSecondaryTags = secondaryTags;
        setupUI();

    }

    /**
     * The type is forced to EXTRA_TEXT, so setupUI adds the bulleted line and hides the add button
     * and both text fields.
     */
    public DiningReservationSummaryDetailView(Context context, String imageName, String title, String extraDetailString, DiningReservationDetailViewListener listener) {
        super(context);

        mTitle = title;
        mImageName = imageName;
        mType = DiningReservationSummaryDetailType.EXTRA_TEXT;
        mListener = listener;
        mExtraDetailString = extraDetailString;
        setupUI();

    }

    private void setupUI() {
        // Inflation must come before every findViewById below, and the fields read here must
        // already be set by the calling constructor.
        inflate(getContext(), R.layout.dining_reservation_summary_detail_view, this);

        mIconImageView = findViewById(R.id.dr_summary_detail_icon);
        int imageResource = Common.getImageResource(getContext(),mImageName);
        // Only a positive resource id is applied; otherwise the icon keeps whatever the layout
        // gives it.
        if (imageResource > 0 ){
            mIconImageView.setImageResource(imageResource);
        }

        CustomTextView itemTitle = findViewById(R.id.dr_summary_detail_title);
        itemTitle.setTextSizeMultiplierWithCustomFont(FontType.REGULAR,16);
        itemTitle.enableAutoSize();
        if (Common.isStringValid(mTitle)) {
            itemTitle.setText(mTitle);
        }

        mAddButton = findViewById(R.id.dr_summary_detail_add_button);
        mAddButton.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        // Only these three types offer adding; a tap calls back with this row and does nothing
        // when no listener was given.
        if (mType == DiningReservationSummaryDetailType.SPECIAL_OCCASIONS || mType == DiningReservationSummaryDetailType.DIETARY_RESTRICTIONS || mType == DiningReservationSummaryDetailType.MEMBERS) {
            mAddButton.setVisibility(VISIBLE);

            mAddButton.setOnClickListener((View view) -> {
                if (mListener != null) {
                    mListener.onAddClicked(this);
                }
            });

        } else {
            mAddButton.setVisibility(GONE);
        }

        mExtraDetailContainerLayout = findViewById(R.id.dr_summary_detail_extra_container_layout);
        mTagsContainerLayout = findViewById(R.id.dr_summary_detail_tags_container_layout);

        mNotesTextField = findViewById(R.id.dr_summary_detail_comment_edit_text);
        if (mType == DiningReservationSummaryDetailType.COMMENT) {
            mNotesTextField.setVisibility(VISIBLE);
        } else {
            mNotesTextField.setVisibility(GONE);
        }

        mRequiredTextField = findViewById(R.id.dr_summary_detail_required_edit_text);
        if (mType == DiningReservationSummaryDetailType.REQUIRED_INFO) {
            mRequiredTextField.setVisibility(VISIBLE);
        } else {
            mRequiredTextField.setVisibility(GONE);
        }

        // MEMBERS shows the add button but gets no tag groups here, so its tags can only arrive
        // through updateTags.
        if (mType == DiningReservationSummaryDetailType.EXTRA_TEXT) {
            addExtraStringDetailView();
        } else if (mType == DiningReservationSummaryDetailType.SPECIAL_OCCASIONS || mType == DiningReservationSummaryDetailType.DIETARY_RESTRICTIONS) {
            addTagsView();
        }

    }

    private void addExtraStringDetailView() {
        // A string that fails the validity check adds nothing and leaves the container empty. For
        // example, "Window seat" is shown as four spaces, a bullet and then the text.
        if (Common.isStringValid(mExtraDetailString)) {
            CustomTextView detailTextView = new CustomTextView(getContext());

            detailTextView.setText(String.format("    • %s", mExtraDetailString));
            detailTextView.setIncludeFontPadding(false);
            detailTextView.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 15f);
            detailTextView.setTextColor(Color.BLACK);
            detailTextView.enableAutoSize();

            mExtraDetailContainerLayout.addView(detailTextView);
        }
    }

    private void addTagsView() {
        // A group is added only when its list is non-null and non-empty, and it uses the matching
        // header field, which may be null.
        if (mPrimaryTags != null && mPrimaryTags.size() > 0) {
            mPrimaryTagsView = new DiningReservationSummaryTagsView(getContext(), mPrimaryHeader, mPrimaryTags);
            mTagsContainerLayout.addView(mPrimaryTagsView);
        }

        if (mSecondaryTags != null && mSecondaryTags.size() > 0) {
            mSecondaryTagsView = new DiningReservationSummaryTagsView(getContext(), mSecondaryHeader, mSecondaryTags);
            mTagsContainerLayout.addView(mSecondaryTagsView);
        }
    }

    /**
     * If a group view already exists, any non-null list is passed to it, even an empty one. If no
     * group view exists yet, one is built and appended only for a non-empty list. A null argument
     * leaves that group untouched.
     */
    public void updateTags(ArrayList<String> primaryTags, ArrayList<String> secondaryTags) {
        if (mPrimaryTagsView != null && primaryTags != null) {
            mPrimaryTagsView.updateTags(primaryTags);
        } else if (primaryTags != null && primaryTags.size() > 0) {
            mPrimaryTags = primaryTags;
            mPrimaryTagsView = new DiningReservationSummaryTagsView(getContext(), mPrimaryHeader, mPrimaryTags);
            mTagsContainerLayout.addView(mPrimaryTagsView);
        }

        if (mSecondaryTagsView != null && secondaryTags != null) {
            mSecondaryTagsView.updateTags(secondaryTags);
        } else if (secondaryTags != null && secondaryTags.size() > 0) {
            mSecondaryTags = secondaryTags;
            mSecondaryTagsView = new DiningReservationSummaryTagsView(getContext(), mSecondaryHeader, mSecondaryTags);
            mTagsContainerLayout.addView(mSecondaryTagsView);
        }

        // The label depends only on the arguments. An empty primary list with a secondary list of
        // ["Birthday"] gives "Update"; both null or empty gives "+ Add".
        if (mAddButton != null) {
            if ((primaryTags != null && primaryTags.size() > 0) || (secondaryTags != null && secondaryTags.size() > 0)) {
                mAddButton.setText("Update");
            } else {
                mAddButton.setText("+ Add");
            }

        }
    }

    public DiningReservationSummaryDetailType getType() {
        return mType;
    }

    /**
     * Only COMMENT reads the notes field; every other type returns the required field's text,
     * including types for which that field is hidden.
     */
    public String getInputText() {
        if (mType == DiningReservationSummaryDetailType.COMMENT) {
            return mNotesTextField.getText().toString();
        }

        return mRequiredTextField.getText().toString();
    }
}
