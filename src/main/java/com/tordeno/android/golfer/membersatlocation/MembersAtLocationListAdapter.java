/*
 * Feeds a RecyclerView from a list of MemberAtLocation entries, inflating one data-binding row per
 * item and giving each row its member through the binding's setMember. refresh replaces the whole
 * list by reassigning the reference and redrawing every row.
 */
package com.tordeno.android.golfer.membersatlocation;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.databinding.MemberAtLocationListItemBinding;
import com.tordeno.android.golfer.entities.MemberAtLocation;

import java.util.ArrayList;

public class MembersAtLocationListAdapter extends RecyclerView.Adapter<MembersAtLocationListAdapter.MembersAtLocationListViewHolder> {

    // Private members
    private ArrayList<MemberAtLocation> members;

    // Constructor
    public MembersAtLocationListAdapter(ArrayList<MemberAtLocation> members) {
        // Keeps the caller's list itself rather than a copy, so later changes to it appear only
        // after a notify call.
        this.members = members;
    }

    @Override
    public MembersAtLocationListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView adds the row view itself.
        MemberAtLocationListItemBinding itemBinding = MemberAtLocationListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new MembersAtLocationListViewHolder(itemBinding);
    }

    @Override
    public void onBindViewHolder(MembersAtLocationListViewHolder holder, int position) {
        holder.bind(members.get(position));
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    // Refresh the list with new array of members
    public void refresh(ArrayList<MemberAtLocation> members) {
        this.members = members;
        // Redraws every row, since no per-item change is computed.
        this.notifyDataSetChanged();
    }

    // View Holder
    public class MembersAtLocationListViewHolder extends RecyclerView.ViewHolder {
        // Private members
        private MemberAtLocationListItemBinding itemBinding = null;

        // Constructor
        public MembersAtLocationListViewHolder(MemberAtLocationListItemBinding binding) {
            super(binding.getRoot());
            itemBinding = binding;
        }

        // Bind data
        public void bind(MemberAtLocation member) {
            // The row's bound views read their values from the member set here.
            itemBinding.setMember(member);
        }
    }
}
