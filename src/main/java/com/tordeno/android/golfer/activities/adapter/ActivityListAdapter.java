/*
 * Binds one row per bookable session from a list that the adapter holds by reference. refresh
 * swaps the list and redraws every row, while refreshItem swaps it and redraws a single position.
 * Each row shows time, activity name, an optional host, a masked avatar and one status line chosen
 * by the first matching case. The signed-up state also changes the row's background. Clicks are
 * turned into the holder's current adapter position, so the listener indexes the list last given.
 */
package com.tordeno.android.golfer.activities.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.activities.ActivitySession;
import com.tordeno.android.util.Common;

import java.util.ArrayList;

/**
 * Rows of bookable sessions: time, activity, host and where the member stands (signed up, on the
 * waitlist, full or the spots left). A tap reports the row's position in the list last given.
 */
public class ActivityListAdapter extends RecyclerView.Adapter<ActivityListAdapter.ViewHolder> {

    /**
     * The position indexes the list last passed to the constructor or to one of the refresh
     * methods.
     */
    public interface ActivityListItemClickListener {
        void onActivityClicked(int position);
    }

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final ActivityListItemClickListener mListener;
    /**
     * May be null; getItemCount then reports zero rows.
     */
    private ArrayList<ActivitySession> mSessions;

    public ActivityListAdapter(Context context, ArrayList<ActivitySession> sessions, ActivityListItemClickListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSessions = sessions;
        mListener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView time;
        final TextView name;
        final TextView host;
        final TextView status;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.activity_list_item_avatar);
            time = itemView.findViewById(R.id.activity_list_item_time);
            name = itemView.findViewById(R.id.activity_list_item_name);
            host = itemView.findViewById(R.id.activity_list_item_host);
            status = itemView.findViewById(R.id.activity_list_item_status);
            itemView.setOnClickListener(v -> {
                // NO_POSITION means the holder is not bound to a row at that moment, for example
                // while it is being removed, so the tap is dropped.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && mListener != null) mListener.onActivityClicked(position);
            });
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.activity_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ActivitySession session = mSessions.get(position);
        holder.time.setText(session.startTimeLocal);
        holder.name.setText(session.activityName);
        holder.host.setText(session.resourceName);
        // The host line is hidden when Common.isStringValid rejects the resource name.
        holder.host.setVisibility(Common.isStringValid(session.resourceName) ? View.VISIBLE : View.GONE);
        Common.loadMaskedImage(mContext, session.resourceAvatarUrl, holder.avatar);

        String status;
        // The order decides which status wins. A member signed up and also waitlisted shows as
        // signed up, and a full session with an open waitlist shows "waitlist open", not "full".
        if (session.inMyActivities) {
            status = Common.isStringValid(session.myCellIdentifier)
                    ? mContext.getString(R.string.activity_list_signed_up_spot, session.myCellIdentifier)
                    : mContext.getString(R.string.activity_list_signed_up);
        } else if (session.inMyWaitlist) {
            status = mContext.getString(R.string.activity_list_on_waitlist);
        } else if (session.getIsWaitlistAvailable()) {
            status = mContext.getString(R.string.activity_list_waitlist_open);
        } else if (session.getIsFull()) {
            status = mContext.getString(R.string.activity_list_full);
        } else {
            // The spots-left count both chooses the plural form and fills the number; for example
            // 1 uses the singular form and 3 the plural.
            status = mContext.getResources().getQuantityString(R.plurals.activity_list_spots_left, session.getSpotsLeft(), session.getSpotsLeft());
        }
        holder.status.setText(status);
        // Both cases set the background because rows are recycled; without the white branch, a
        // recycled row would keep the signed-up colour.
        holder.itemView.setBackgroundColor(session.inMyActivities ? mContext.getColor(R.color.activity_list_signed_up) : Color.WHITE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any sessions arrive.
        return mSessions == null ? 0 : mSessions.size();
    }

    public void refresh(ArrayList<ActivitySession> sessions) {
        mSessions = sessions;
        notifyDataSetChanged();
    }

    /**
     * Only the given position is redrawn. Other differences in the new list stay invisible until
     * those rows are bound again.
     */
    public void refreshItem(ArrayList<ActivitySession> sessions, int position) {
        mSessions = sessions;
        notifyItemChanged(position);
    }
}
