/*
 * Shows the members of a social group as RecyclerView rows with an avatar and first and last
 * names, loading avatars through Picasso. The adapter reads the list the caller passes in and
 * keeps the id of one member. setEditMode changes a shared flag and rebinds every row. In edit
 * mode the first row shows the add-member view instead of its avatar, and tapping a row whose
 * member id differs from the kept id (ignoring case) passes its position to the listener's
 * removeMember. Outside edit mode, rows have no click action.
 */
package com.tordeno.android.golfer.groups.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.groups.models.SocialGroupMember;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.FontType;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class GroupMembersAdapter extends RecyclerView.Adapter<GroupMembersAdapter.ViewHolder> {

    private Context mContext;
    private GroupMembersOnClickListener mListener;
    /**
     * The constructor replaces this with the caller's own list reference, so getItemCount and
     * binding follow that list's current size and order.
     */
    private ArrayList<SocialGroupMember> mMembers = new ArrayList<>();
    /**
     * Id of the member whose row gets no remove click in edit mode, compared to each row's
     * memberId ignoring case.
     */
    private String mMemberId;
    private boolean mIsEditMode = false;

    public GroupMembersAdapter(Context context, String memberId, ArrayList<SocialGroupMember> members, GroupMembersOnClickListener listener){
        mContext = context;
        mMemberId = memberId;
        mMembers = members;
        mListener = listener;
    }

    @NonNull
    @Override
    public GroupMembersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.social_group_members_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupMembersAdapter.ViewHolder holder, int position) {

        SocialGroupMember member = mMembers.get(position);

        // If there is no avatar, the else branch cancels any load still pending for this reused
        // holder before setting the default icon, so an earlier member's image cannot land on this
        // row later.
        if(member.getAvatar() != null) {
            Picasso.get()
                    .load(member.avatarPath)
                    .placeholder(R.drawable.user_profile_icon)
                    .into(holder.avatar);
        } else {
            Picasso.get().cancelRequest(holder.avatar);
            holder.avatar.setImageResource(R.drawable.user_profile_icon);
        }

        if(member.firstName != null){
            holder.firstName.setText(member.firstName);
            holder.firstName.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        } else {
            holder.firstName.setText("");
        }

        if(member.lastName != null){
            holder.lastName.setText(member.lastName);
            holder.lastName.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        } else {
            holder.lastName.setText("");
        }

        if(mIsEditMode){
            // memberId must be non-null for every member in edit mode, because equalsIgnoreCase is
            // called on it. Only other members' rows get a click that asks the listener to remove
            // them.
            if(!member.memberId.equalsIgnoreCase(mMemberId)) {
                holder.itemView.setOnClickListener(view -> {
                    mListener.removeMember(position);
                });
            } else {
                holder.itemView.setOnClickListener(null);
                holder.removeIcon.setVisibility(View.GONE);
            }

            // Row 0 swaps its avatar for the add-member view. Every other row makes the avatar
            // visible again, because a reused holder may have hidden it.
            if (position == 0   ) {
                holder.addMemberView.setVisibility(View.VISIBLE);
                holder.avatar.setVisibility(View.GONE);
            } else {
                holder.addMemberView.setVisibility(View.GONE);
                holder.avatar.setVisibility(View.VISIBLE);
                if(!member.memberId.equalsIgnoreCase(mMemberId)){
                    holder.removeIcon.setVisibility(View.VISIBLE);
                }

            }
        }else{
            // Every edit-only state is reset here, because holders bound in edit mode are reused
            // after the mode is turned off.
            holder.itemView.setOnClickListener(null);
            holder.removeIcon.setVisibility(View.GONE);
            holder.addMemberView.setVisibility(View.GONE);
            holder.avatar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mMembers.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        CircleImageView avatar;
        View addMemberView;
        TextView firstName;
        TextView lastName;
        ImageView removeIcon;

         /**
          * Looks up the row's views once per holder and gives both name fields the regular font.
          * Binding switches a name to the medium font when it has text.
          */
         ViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.sg_members_avatar);
            addMemberView = itemView.findViewById(R.id.sg_member_add);
            firstName = itemView.findViewById(R.id.sg_members_first_name);  firstName.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
            lastName = itemView.findViewById(R.id.sg_members_last_name);    lastName.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
            removeIcon = itemView.findViewById(R.id.sg_members_remove_icon);
        }
    }

    /**
     * notifyDataSetChanged rebinds all rows so their click listeners and icons match the new mode.
     */
    public void setEditMode(boolean isEditMode){
        mIsEditMode = isEditMode;
        notifyDataSetChanged();
    }

    public interface GroupMembersOnClickListener{
        void removeMember(int position);
    }
}
