/*
 * Binds the member's bookings and waitlist entries, held by reference and swapped by refresh. Row
 * and delete-button clicks resolve the booking through sessionAt, so taps on stale or unbound rows
 * are dropped. The listener receives the BookedSession itself rather than a position. mIsNewsfeed
 * marks every row as an event, while a session's own isNewsfeed flag marks only that row. mShowAll
 * decides whether the kind label is visible.
 */
package com.tordeno.android.golfer.activities.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.activities.BookedSession;
import com.tordeno.android.util.Common;

import java.util.ArrayList;

/**
 * Rows of the member's bookings and waitlist entries: date and time, name, host or location, and
 * the booking's state. A tap opens the booking; the remove button asks to cancel it. Newsfeed
 * events show their location; with every kind listed, each row says whether it is an event.
 */
public class MyActivityListAdapter extends RecyclerView.Adapter<MyActivityListAdapter.ViewHolder> {

    /**
     * Both callbacks receive the booking itself, so the host need not map a position back to its
     * list.
     */
    public interface ActivityListItemClickListener {
        void onSessionClicked(BookedSession session);

        void onDeleteClicked(BookedSession session);
    }

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final ActivityListItemClickListener mListener;
    /**
     * When true, every row is treated as an event whatever each session's own flag says.
     */
    private final boolean mIsNewsfeed;
    private final boolean mShowAll;
    private ArrayList<BookedSession> mSessions;

    public MyActivityListAdapter(Context context, ArrayList<BookedSession> sessions, ActivityListItemClickListener listener, boolean isNewsfeed, boolean showAll) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSessions = sessions;
        mListener = listener;
        mIsNewsfeed = isNewsfeed;
        mShowAll = showAll;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView kind;
        final TextView dateTime;
        final TextView name;
        final TextView detail;
        final TextView status;
        final ImageButton delete;

        ViewHolder(View itemView) {
            super(itemView);
            kind = itemView.findViewById(R.id.my_activity_item_kind);
            dateTime = itemView.findViewById(R.id.my_activity_item_datetime);
            name = itemView.findViewById(R.id.my_activity_item_name);
            detail = itemView.findViewById(R.id.my_activity_item_detail);
            status = itemView.findViewById(R.id.my_activity_item_status);
            delete = itemView.findViewById(R.id.my_activity_item_delete);
            itemView.setOnClickListener(v -> {
                // sessionAt returns null for an unbound or stale position, and the click is then
                // ignored.
                BookedSession session = sessionAt(getAdapterPosition());
                if (session != null && mListener != null) mListener.onSessionClicked(session);
            });
            delete.setOnClickListener(v -> {
                BookedSession session = sessionAt(getAdapterPosition());
                if (session != null && mListener != null) mListener.onDeleteClicked(session);
            });
        }
    }

    private BookedSession sessionAt(int position) {
        // Returns null for NO_POSITION, a null list, or a position past the end; for example, with
        // 3 sessions, position 3 gives null.
        return position == RecyclerView.NO_POSITION || mSessions == null || position >= mSessions.size() ? null : mSessions.get(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.my_activity_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BookedSession session = mSessions.get(position);
        boolean isEvent = mIsNewsfeed || session.isNewsfeed;

        // The kind text is set on every row but shown only in the show-all listing.
        holder.kind.setVisibility(mShowAll ? View.VISIBLE : View.GONE);
        holder.kind.setText(isEvent ? R.string.my_activities_kind_event : R.string.my_activities_kind_activity);
        holder.dateTime.setText(session.getStartDateTimeFormatted());
        holder.name.setText(session.activityName);
        // Events show their location and activities their resource name; the line is hidden when
        // that value is not valid.
        String detail = isEvent ? session.location : session.resourceName;
        holder.detail.setText(detail);
        holder.detail.setVisibility(Common.isStringValid(detail) ? View.VISIBLE : View.GONE);

        String status;
        // The waitlist position is shown only when it is enabled for the session and above 0. For
        // example, ordinal 2 gives the numbered text, and 0 gives the plain on-waitlist text.
        if (session.waitlisted) {
            status = session.showWaitlistSpot && session.ordinal > 0
                    ? mContext.getString(R.string.my_activities_waitlist_spot, session.ordinal)
                    : mContext.getString(R.string.activity_list_on_waitlist);
        } else {
            // A party size of 0 or less counts as 1, both for the plural form and for the number
            // shown. A spot identifier, when valid, is appended after " · ".
            status = mContext.getResources().getQuantityString(R.plurals.my_activities_booked, Math.max(session.partySize, 1), Math.max(session.partySize, 1));
            if (Common.isStringValid(session.cellIdentifier)) status += " · " + session.cellIdentifier;
        }
        holder.status.setText(status);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mSessions == null ? 0 : mSessions.size();
    }

    /**
     * Every row is redrawn, because the new list may differ anywhere.
     */
    public void refresh(ArrayList<BookedSession> sessions) {
        mSessions = sessions;
        notifyDataSetChanged();
    }
}
