package com.tordeno.android.golfer.groups.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.groups.models.SocialGroup;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.StickyHeaderItemDecoration;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Displays the list of groups the user belongs to, with sticky section headers.
 * Also sets up the swipe action labels of each list item (mute or leave a group, accept or ignore an invite).
 */
public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.ViewHolder> implements StickyHeaderItemDecoration.StickyHeaderListener {

    /**
     * View-type ids returned by getItemViewType and passed on to ViewHolder so it knows which
     * views to look up.
     */
    private static final int HEADER = 1;
    private static final int GROUP = 2;

    private Context mContext;
    private GroupListClickListener mListener;
    private ArrayList<Object> mGroups = new ArrayList<>();

    public GroupListAdapter(Context context, GroupListClickListener listener, ArrayList<Object> groups) {
        mContext = context;
        // The caller's list is kept as is, not copied. Later changes to it show only after
        // refresh() or a notify call.
        mGroups = groups;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            return new GroupListAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.header_item, parent, false), HEADER);
        } else {
            return new GroupListAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.social_groups_list_item, parent, false), GROUP);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {

        // Header rows set only their title. Every other field of a header holder stays null.
        if(viewHolder.getItemViewType() == HEADER){
            if (mGroups.get(position) instanceof String){
                viewHolder.title.setText((String) mGroups.get(position));
            }
        }else {
            SocialGroup socialGroup = null;
            if (mGroups.get(position) instanceof SocialGroup) {
                socialGroup = (SocialGroup)mGroups.get(position);
            }
            if (socialGroup != null) {
                // Every visual that differs between invites and joined groups is set on both
                // branches, so a recycled holder keeps nothing from its last row. Invites get a
                // gray swipe label with accept and ignore texts, and never show the mute icon.
                if(socialGroup.isInvite()){
                    viewHolder.backgroundActionText.setBackgroundColor(mContext.getColor(R.color.gray));
                    viewHolder.backgroundActionText.setText(mContext.getString(R.string.sg_list_invite_action_text));
                    viewHolder.secondBackgroundActionText.setText(mContext.getString(R.string.sg_list_invite_ignore));
                    viewHolder.muteIcon.setVisibility(View.GONE);
                }else{

                    viewHolder.backgroundActionText.setBackgroundColor(mContext.getColor(R.color.errorred));
                    viewHolder.backgroundActionText.setText(mContext.getString(R.string.sg_list_action_text));

                    // Joined groups offer mute or unmute as the second swipe action, depending on
                    // the current state.
                    if(socialGroup.isMuted){
                        viewHolder.muteIcon.setVisibility(View.VISIBLE);
                        viewHolder.secondBackgroundActionText.setText(mContext.getString(R.string.sg_list_unmute));
                    }else{
                        viewHolder.muteIcon.setVisibility(View.GONE);
                        viewHolder.secondBackgroundActionText.setText(mContext.getString(R.string.sg_list_mute));
                    }
                }

                // mutate() gives this view its own copy of the drawable, so the color filter does
                // not spread to other views inflated from the same background.
                viewHolder.indicator.getBackground().mutate().setColorFilter(ApplicationPS.sharedInstance.getMenuSectionColor(), PorterDuff.Mode.SRC);
                if(socialGroup.unreadCount > 0){
                    viewHolder.indicator.setVisibility(View.VISIBLE);
                }else{
                    // INVISIBLE rather than GONE keeps the indicator's space, so the row layout
                    // does not shift with the unread count.
                    viewHolder.indicator.setVisibility(View.INVISIBLE);
                }

                if(socialGroup.avatarUrl==null){

                    // Initials come from the first two space-separated words. "Morning Golf Club"
                    // gives "MG", and "Links" gives "L". Split is on single spaces, so "A  B"
                    // gives only "A": the second word is the empty token between the spaces, and
                    // empty tokens are skipped. setAllCaps makes the initials upper case on
                    // screen.
                    if(socialGroup.groupName != null && socialGroup.groupName.length() > 0){

                        String init = "";
                        String[] arr = socialGroup.groupName.split(" ");

                        for (int i = 0; i < Math.min(arr.length, 2) ; i++) {
                            if (arr[i].length() > 0) {
                                init += arr[i].charAt(0);
                            }
                        }

                        viewHolder.avatarPlaceHolder.setAllCaps(true);
                        viewHolder.avatarPlaceHolder.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
                        viewHolder.avatarPlaceHolder.setVisibility(View.VISIBLE);
                        viewHolder.avatarPlaceHolder.setText(init);
                    }

                    // Without an avatar URL, the circle is tinted with the section color and shows
                    // the initials instead.
                    viewHolder.avatar.setVisibility(View.GONE);

                    viewHolder.avatarContainer.getBackground().mutate().setColorFilter(ApplicationPS.sharedInstance.getMenuSectionColor(), PorterDuff.Mode.SRC);

                }else{
                    viewHolder.avatarPlaceHolder.setVisibility(View.GONE);
                    viewHolder.avatar.setVisibility(View.VISIBLE);

                    Picasso.get()
                            .load(socialGroup.avatarUrl)
                            .placeholder(R.drawable.users_120)
                            .into(viewHolder.avatar);
                }

                viewHolder.groupName.setText(socialGroup.groupName);

                // Subtitle priority: the last message (joined groups only), then lastUpdatedLocal,
                // then the invite or join time.
                if(socialGroup.isInvite()==false && Common.isStringValid(socialGroup.lastMessageBody)){
                    viewHolder.lastUpdated.setText(mContext.getString(R.string.sg_detail_last_message, socialGroup.lastMessageSenderFirstName, socialGroup.lastMessageBody));
                }else if(Common.isStringValid(socialGroup.lastUpdatedLocal)){
                    viewHolder.lastUpdated.setText(socialGroup.lastUpdatedLocal);
                }else{
                    if(socialGroup.isInvite()){
                        viewHolder.lastUpdated.setText(mContext.getString(R.string.sg_detail_invited, socialGroup.invitedAtLocal));
                    }else if(Common.isStringValid(socialGroup.joinedAtLocal)){
                        viewHolder.lastUpdated.setText(mContext.getString(R.string.sg_detail_joined, socialGroup.joinedAtLocal));
                    }
                }

                viewHolder.memberCount.setText(String.valueOf(socialGroup.memberCount));
                // The last row always shows its divider. A row directly before a header hides it,
                // so no line is drawn above the next section.
                if(position + 1 == getItemCount() && getItemCount() > 0){ //Last item
                    viewHolder.divider.setVisibility(View.VISIBLE);
                }else if(position + 1 < getItemCount() && mGroups.get(position + 1) instanceof String){
                    viewHolder.divider.setVisibility(View.GONE);   //hide divider line for next header
                }else{
                    viewHolder.divider.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mGroups.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any String entry is a header, and anything else is bound as a group.
        return mGroups.get(position) instanceof String ? HEADER : GROUP;
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        int headerPosition = 0;
        int position = itemPosition;
        do {
            if (this.isHeader(position)) {
                headerPosition = position;
                break;
            }
            position -= 1;
        } while (position >= 0);
        return headerPosition;
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        return  R.layout.header_item;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        // The size check avoids indexing into an empty list.
        if(mGroups.size() > 0){
            if(mGroups.get(headerPosition) instanceof String){
                String headerText = (String) mGroups.get(headerPosition);
                TextView txtHeader = header.findViewById(R.id.header_textview);
                txtHeader.setText(headerText);
                // Size 15 and the medium font match the in-list header rows set up in ViewHolder.
                txtHeader.setTextSize(15);
                txtHeader.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
            }
        }
    }

    @Override
    public boolean isHeader(int itemPosition) {
        // An empty list has no headers, so it answers false instead of calling get.
        if(mGroups.size() > 0){
            return mGroups.get(itemPosition) instanceof String;
        }else{
            return false;
        }
    }

    public void refresh(ArrayList<Object> groups){
        mGroups = groups;
        notifyDataSetChanged();
    }

    public interface GroupListClickListener{
        void onGroupClicked(SocialGroup group, int position);
    }

    /**
     * One holder class serves both view types. Header holders fill only title; group holders fill
     * everything else and are the only clickable rows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        View indicator;
        FrameLayout avatarContainer;
        CircleImageView avatar;
        TextView avatarPlaceHolder;
        TextView groupName;
        TextView lastUpdated;
        ImageView muteIcon;
        ImageView userIcon;
        TextView memberCount;
        CustomTextView title;
        View divider;

        public RelativeLayout foregroundView;
        ConstraintLayout backgroundView;
        TextView backgroundActionText;
        TextView secondBackgroundActionText;

        public ViewHolder(@NonNull View item, int viewType) {
            super(item);

            if (viewType == HEADER) {
                title = item.findViewById(R.id.header_textview); title.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 15);
            } else {
                indicator = item.findViewById(R.id.sg_list_new_message_indicator);
                avatarContainer = item.findViewById(R.id.sg_list_avatar_container);
                avatar = item.findViewById(R.id.sg_list_avatar);
                avatarPlaceHolder = item.findViewById(R.id.sg_list_avatar_placeholder); avatarPlaceHolder.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
                groupName = item.findViewById(R.id.sg_list_group_name); groupName.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.BOLD));
                lastUpdated = item.findViewById(R.id.sg_list_last_updated); lastUpdated.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
                muteIcon = item.findViewById(R.id.sg_list_mute_icon);
                userIcon = item.findViewById(R.id.sg_list_user_icon);
                memberCount = item.findViewById(R.id.sg_list_member_count);
                divider = item.findViewById(R.id.sg_list_divider);

                foregroundView = item.findViewById(R.id.sg_list_item_foreground_option_container);
                backgroundView = item.findViewById(R.id.sg_list_item_background_option_container);
                backgroundActionText = item.findViewById(R.id.sg_list_item_background_action);
                secondBackgroundActionText = item.findViewById(R.id.sg_list_item_second_background_action);

                item.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // Only SocialGroup entries are reported, together with their adapter position.
            if(mGroups.get(getAdapterPosition()) instanceof SocialGroup){
                mListener.onGroupClicked((SocialGroup)mGroups.get(getAdapterPosition()), getAdapterPosition());
            }

        }

        public void updateSwipeActionView(int direction){
            // A LEFT swipe shows the primary action (leave or accept). Any other direction shows
            // the second action (mute, unmute or ignore).
            if(direction== ItemTouchHelper.LEFT){
                backgroundActionText.setVisibility(View.VISIBLE);
                secondBackgroundActionText.setVisibility(View.GONE);
            }else{
                backgroundActionText.setVisibility(View.GONE);
                secondBackgroundActionText.setVisibility(View.VISIBLE);
            }
        }
    }
}
