/*
 * Binds a list of Friendship objects to rows of watc_list_item, one row per item in list order.
 * The list is kept by reference, not copied. setFriendships swaps it and redraws every row, and
 * getFriendships returns that same list, so changes made through it appear only after a notify
 * call. Each bind attaches a new click listener that carries that row's Friendship.
 */
package com.tordeno.android.golfer.watc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.watc.models.Friendship;
import com.tordeno.android.util.Common;
import com.tordeno.android.widget.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Friends at the club: one row each with avatar, name and where they are; a tap goes to the
 * listener.
 */
public class WATCListAdapter extends RecyclerView.Adapter<WATCListAdapter.ViewHolder> {

    private final Context mContext;
    private final WATCListAdapterListener mListener;
    /**
     * May be null, in which case getItemCount reports no rows.
     */
    private List<Friendship> mFriendships;

    public WATCListAdapter(Context context, List<Friendship> friendships, WATCListAdapterListener listener) {
        mContext = context;
        mFriendships = friendships;
        mListener = listener;
    }

    public List<Friendship> getFriendships() {
        return mFriendships;
    }

    public void setFriendships(List<Friendship> friendships) {
        mFriendships = friendships;
        // A full refresh, because the old and new lists are not compared.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.watc_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Friendship friendship = mFriendships.get(position);
        holder.name.setText(friendship.fullName());
        // Builds the "where" line. A locationName L with a lastSeenLocal T that
        // Common.isStringValid accepts gives "L · T". A null locationName leaves only " · T", and
        // if neither is present the line is empty.
        String where = friendship.locationName == null ? "" : friendship.locationName;
        if (Common.isStringValid(friendship.lastSeenLocal)) {
            where += " · " + friendship.lastSeenLocal;
        }
        holder.location.setText(where);
        Common.loadMaskedImage(mContext, friendship.avatarPath, holder.avatar);
        // The lambda captures this row's Friendship, so a recycled view reports the item it was
        // last bound to.
        holder.itemView.setOnClickListener(v -> mListener.onFriendshipClicked(friendship));
    }

    @Override
    public int getItemCount() {
        return mFriendships == null ? 0 : mFriendships.size();
    }

    /**
     * Holds the three row views, looked up once per inflated row so that binding does not search
     * the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final CircleImageView avatar;
        final CustomTextView name;
        final CustomTextView location;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.watc_item_avatar);
            name = itemView.findViewById(R.id.watc_item_name);
            location = itemView.findViewById(R.id.watc_item_location);
        }
    }

    public interface WATCListAdapterListener {
        void onFriendshipClicked(Friendship friendship);
    }
}
