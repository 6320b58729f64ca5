/*
 * A compound view with a title, an action button and a comma-separated list of the selected
 * members' names. It only displays a selection. The button just notifies the listener, and the
 * caller then passes the new list to updateSelectedMembers, which rebuilds the names, the id list
 * and the button label. Only the constructor that takes a title and limit inflates the layout, so
 * the other methods need that constructor.
 */
package com.tordeno.android.widget;

import android.content.Context;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.entities.LightMember;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;

import java.util.ArrayList;

public class MembersSelectView extends ConstraintLayout {

    private CustomTextView titleTextView;
    private Button actionButton;
    private CustomTextView membersTextView;

    private MembersSelectViewListener mListener;
    /**
     * Stored for callers to read. updateSelectedMembers does not compare the list size against it.
     */
    private int mSelectionLimit;
    private ArrayList<LightMember> mMembersSelected = new ArrayList<>();
    /**
     * Kept in step with mMembersSelected by updateSelectedMembers: the golferId strings, in the
     * same order.
     */
    private ArrayList<String> mSelectedMembersIds = new ArrayList<>();

    public MembersSelectView(Context context) {
        super(context);
    }

    public MembersSelectView(Context context, String title, int selectionLimit) {
        super(context);
        mSelectionLimit = selectionLimit;
        setupUI(title);
    }

    private void setupUI(String title) {
        // Inflating with this as root attaches the layout's children directly, so findViewById on
        // this finds them.
        inflate(getContext(), R.layout.view_members_select, this);

        titleTextView = findViewById(R.id.title_text_view);
        titleTextView.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 17);
        // An invalid title leaves the layout's default text in place.
        if (Common.isStringValid(title)) {
            titleTextView.setText(title);
        }

        actionButton = findViewById(R.id.action_button);
        actionButton.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        actionButton.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onActionButtonClicked();
            }
        });

        membersTextView = findViewById(R.id.members_text_view);
        membersTextView.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 16);
        membersTextView.setVisibility(GONE);
    }

    public void setMembersSelectViewListener(MembersSelectViewListener listener) {
        this.mListener = listener;
    }

    /**
     * Returns the field itself, which is the list last passed to updateSelectedMembers, not a
     * copy.
     */
    public ArrayList<LightMember> getSelectedMembers() {
        return mMembersSelected;
    }

    public ArrayList<String> getSelectedMembersIds() {
        return mSelectedMembersIds;
    }

    public int getSelectionLimit() {
        return mSelectionLimit;
    }

    public void updateSelectedMembers(ArrayList<LightMember> members) {
        // The caller's list is kept by reference. The id list is cleared and refilled in place, so
        // a reference obtained earlier from getSelectedMembersIds stays current.
        mMembersSelected = members;
        mSelectedMembersIds.clear();
        if (mMembersSelected.size() > 0) {
            StringBuilder membersString = new StringBuilder();
            for (int i = 0; i < mMembersSelected.size(); i++) {
                LightMember member = mMembersSelected.get(i);
                mSelectedMembersIds.add(member.golferId.toString());
                membersString.append(member.fullName());
                // The separator is skipped after the last index, so members A, B and C give "A, B,
                // C".
                if (i != mMembersSelected.size() - 1) {
                    membersString.append(", ");
                }
            }
            membersTextView.setVisibility(VISIBLE);
            membersTextView.setText(membersString.toString());
            // The label shows whether a selection exists: "Update" when there is one, "+ Add" when
            // the list is empty.
            actionButton.setText("Update");
        } else {
            membersTextView.setText("");
            membersTextView.setVisibility(GONE);
            actionButton.setText("+ Add");
        }
    }

    public interface MembersSelectViewListener {
        void onActionButtonClicked();
    }

}
