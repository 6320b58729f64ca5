/*
 * Lists members to pick with check boxes and adds a loading spinner row after them until the
 * caller sets endReached. Members found in baseMembers show a status text and cannot be picked.
 * Ticking any other row adds it to selectedMembers and calls the listener's
 * onMemberSelectionChanged. In multi-select mode, base plus selected members are capped at limit,
 * and a tick past the cap is undone by rebinding. The view type stored on each holder decides
 * whether binding fills a member row or leaves a spinner as it is.
 */
package com.tordeno.android.golfer.groups.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.entities.LightMember;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and stored on each ViewHolder.
     */
    private final int MEMBER = 0;
    private final int SPINNER = 1;
    /**
     * Cap on baseMembers plus selectedMembers in multi-select mode. Single select ignores it.
     */
    private final int limit;
    private final Context context;
    private final MemberListAdapterListener listener;
    public ArrayList<LightMember> members;
    public ArrayList<LightMember> baseMembers = new ArrayList<>();
    public ArrayList<LightMember> selectedMembers = new ArrayList<>();
    /**
     * While false, getItemCount adds one spinner row after the members.
     */
    public Boolean endReached = false;
    private final boolean isSingleSelect;

    public MemberListAdapter(Context context, ArrayList<LightMember> members, MemberListAdapterListener listener, boolean isSingleSelect, int limit) {
        this.context = context;
        this.members = members;
        this.listener = listener;
        this.isSingleSelect = isSingleSelect;
        this.limit = limit;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == MEMBER) {
            return new MemberListAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.social_groups_add_member_list_item, parent, false), viewType);
        } else {
            return new MemberListAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_progress_bar, parent, false), viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (holder.viewType == MEMBER) {
            LightMember member = members.get(position);
            // Cancel first, so a load still running for this holder's previous member cannot
            // replace the new avatar or the default icon.
            Picasso.get().cancelRequest(holder.avatar);
            if(member.avatarPath !=  null){
                Picasso.get()
                        .load(member.avatarPath.toString())
                        .error(R.drawable.user_profile_icon)
                        .placeholder(R.drawable.user_profile_icon)
                        .into(holder.avatar);
            }else{

                holder.avatar.setImageResource(R.drawable.user_profile_icon);
            }

            holder.memberName.setText(member.fullName());
            // The old listener is removed before setChecked because it captured the member this
            // holder last showed. Otherwise it would add or remove that member when the checked
            // state is restored.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(selectedMembers.contains(member));
            holder.checkBox.setOnCheckedChangeListener((buttonView, checked) -> {
                // Example: limit 5 with 3 base and 2 selected members gives a count of 5, so
                // ticking another row returns early. The rebind then sets the box from
                // selectedMembers, which lacks this member, so the box shows unchecked again.
                if (checked && !isSingleSelect && selectedMemberCount() >= limit) {
                    notifyDataSetChanged();
                    return;
                }

                if (checked) {
                    selectedMembers.add(member);
                } else {
                    selectedMembers.remove(member);
                }

                listener.onMemberSelectionChanged();
            });

            // contains relies on LightMember's equals. A base member's check box is made invisible
            // and its row click is cleared. Other rows toggle the box on click, which runs the
            // listener above.
            if (baseMembers.contains(member)) {
                holder.memberStatus.setText(isSingleSelect ? "Already a friend." : "Already in group.");
                holder.memberStatus.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(null);
            } else {
                holder.memberStatus.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(view -> holder.checkBox.setChecked(!selectedMembers.contains(member)));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: 10 members with endReached false gives 11 rows, and getItemViewType makes
        // position 10 the spinner.
        return members.size() + (endReached ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position < members.size() ? MEMBER : SPINNER;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        TextView memberName;
        TextView memberStatus;
        CheckBox checkBox;
        int viewType;
        ProgressBar progressBar;

        /**
         * Only views for the given type are looked up, so spinner holders keep null member fields.
         * onBindViewHolder checks viewType before touching them.
         */
        public ViewHolder(View itemView, int viewTypeParam) {
            super(itemView);

            if (viewTypeParam == MEMBER) {
                checkBox = itemView.findViewById(R.id.sg_add_member_checkbox);

                if (isSingleSelect) {
                    checkBox.setButtonDrawable(context.getDrawable(R.drawable.rounded_checkbox_selector));
                }

                avatar = itemView.findViewById(R.id.ivMemberAvatar);
                memberName = itemView.findViewById(R.id.tvMemberName);
                memberStatus = itemView.findViewById(R.id.tvMemberStatus);
            } else if (viewTypeParam == SPINNER) {
                progressBar = itemView.findViewById(R.id.progressBar);
                progressBar.getIndeterminateDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
            }

            viewType = viewTypeParam;
        }
    }

    /**
     * Counts base members as well, so the limit applies to both existing and newly picked members,
     * not only to new picks.
     */
    private Integer selectedMemberCount() {
        return baseMembers.size() + selectedMembers.size();
    }


    /**
     * Builds a new list with baseMembers first and selectedMembers after. Neither source list is
     * changed.
     */
    public ArrayList<LightMember> allMembers() {
        ArrayList<LightMember> all = new ArrayList<>();
        all.addAll(baseMembers);
        all.addAll(selectedMembers);
        return all;
    }

    public interface MemberListAdapterListener {
        void onMemberSelectionChanged();
    }
}
