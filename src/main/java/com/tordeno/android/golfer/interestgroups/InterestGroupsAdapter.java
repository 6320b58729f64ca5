/*
 * Binds an in-memory list of InterestGroup objects to recycled rows. The adapter never writes
 * inGroup itself: each click goes to InterestGroupAdapterListener, which updates the list.
 * refresh() swaps in a new list and rebinds every row.
 */
package com.tordeno.android.golfer.interestgroups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;

import java.util.ArrayList;

/**
 * One row per interest group with its name, description and a check box for membership. Ticking
 * the box (or the row) reports the new state and the row's position to the listener.
 */
public class InterestGroupsAdapter extends RecyclerView.Adapter<InterestGroupsAdapter.ViewHolder> {

    /**
     * Receives the box's new checked state and the row's adapter position, which indexes the list
     * the adapter currently holds.
     */
    public interface InterestGroupAdapterListener {
        void onGroupChecked(boolean groupInFocus, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        CustomTextView nameTextView;
        CustomTextView descriptionTextView;
        CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);

            nameTextView = view.findViewById(R.id.interest_group_item_name);
            nameTextView.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 18);
            descriptionTextView = view.findViewById(R.id.interest_group_item_description);
            descriptionTextView.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 15);
            checkBox = view.findViewById(R.id.interest_group_item_checkbox);

            // CheckBox toggles itself before its click listener runs, so isChecked() already holds
            // the new state here.
            checkBox.setOnClickListener(v -> onChecked(checkBox.isChecked()));
            // A tap elsewhere on the row toggles the box by hand first, so both paths report the
            // state the member now sees.
            view.setOnClickListener(v -> {
                checkBox.setChecked(!checkBox.isChecked());
                onChecked(checkBox.isChecked());
            });
        }

        /**
         * Shared by both click paths. getAdapterPosition() is NO_POSITION while the row is being
         * removed or rebound, and such clicks are dropped rather than reported against a wrong
         * index.
         */
        private void onChecked(boolean checked) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && mListener != null) {
                mListener.onGroupChecked(checked, position);
            }
        }
    }

    /**
     * Used only to get the LayoutInflater for rows.
     */
    private Context mContext;
    private ArrayList<InterestGroup> mGroups;
    private InterestGroupAdapterListener mListener;

    public InterestGroupsAdapter(Context context, ArrayList<InterestGroup> groups, InterestGroupAdapterListener listener) {
        mContext = context;
        mGroups = groups;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.interest_group_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        InterestGroup group = mGroups.get(position);
        holder.nameTextView.setText(group.name);
        // A description that Common.isStringValid rejects hides the view. Otherwise a recycled row
        // could show another group's text.
        if (Common.isStringValid(group.description)) {
            holder.descriptionTextView.setVisibility(View.VISIBLE);
            holder.descriptionTextView.setText(group.description);
        } else {
            holder.descriptionTextView.setVisibility(View.GONE);
        }
        // setChecked does not fire the OnClickListener, so binding a row never reports a change.
        // Setting it on every bind clears the state a recycled row held.
        holder.checkBox.setChecked(group.inGroup);
    }

    @Override
    public int getItemCount() {
        return mGroups.size();
    }

    /**
     * Replaces the list reference rather than copying it, then redraws every row.
     */
    public void refresh(ArrayList<InterestGroup> groups) {
        mGroups = groups;
        notifyDataSetChanged();
    }
}
