/*
 * Binds a list of NewsfeedListItem objects to RecyclerView rows, and while mEndReached is false it
 * adds one progress-spinner row after the last item. getItemCount and getItemViewType decide the
 * row types together: positions below the list size are items, and the position equal to the size
 * is the spinner. onCreateViewHolder inflates one layout per type, and ViewHolder looks up only
 * that type's views, so onBindViewHolder fills views for item rows only. Taps on item rows go to
 * NewsfeedAdapterOnClickListener with the item at the holder's current position. setNewsfeeds and
 * setEndReached change state without notifying the RecyclerView, so the caller has to issue the
 * notify calls.
 */
package com.tordeno.android.golfer.newsfeed.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.newsfeed.data.NewsfeedListItem;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.DynamicImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NewsfeedAdapter extends RecyclerView.Adapter<NewsfeedAdapter.ViewHolder> {

    /**
     * View type ids returned by getItemViewType, passed on to onCreateViewHolder and used by
     * ViewHolder to pick which views to look up.
     */
    private final int LIST_ITEM = 0;
    private final int SPINNER = 1;
    /**
     * While false, getItemCount counts one extra spinner row after the items; setting it true
     * drops that row from the count.
     */
    private Boolean mEndReached = false;

    private Context mContext;
    /**
     * Held by reference and returned as-is by getNewsfeeds, so a caller that edits this list
     * changes what later binds and clicks read.
     */
    private ArrayList<NewsfeedListItem> mNewsfeeds;
    private LayoutInflater mLayoutInflater;
    private NewsfeedAdapterOnClickListener mOnClickListener;

    // provide a direct reference to each of the views within a data item
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Kept so onBindViewHolder can tell which fields were looked up; the other type's fields
         * stay null.
         */
        int viewType;

        DynamicImageView image;
        TextView name;
        TextView detail;
        TextView dateTime;
        ImageView seatIcon;
        TextView seatAvailability;

        ProgressBar progressBar;

        public ViewHolder(View itemView, int type) {
            super(itemView);

            if (type == LIST_ITEM) {
                image = itemView.findViewById(R.id.newsfeed_item_imageview);
                name = itemView.findViewById(R.id.newsfeed_item_name_textview);
                detail = itemView.findViewById(R.id.newsfeed_item_detail_textview);
                dateTime = itemView.findViewById(R.id.newsfeed_item_datetime_textview);
                seatIcon = itemView.findViewById(R.id.newsfeed_item_icon_imageview);
                seatAvailability = itemView.findViewById(R.id.newsfeed_item_seats_textview);

                // Only item rows listen for taps, so a spinner row never reaches onClick.
                itemView.setOnClickListener(this);
            } else if (type == SPINNER) {
                progressBar = itemView.findViewById(R.id.progressBar);
                // Tints the indeterminate spinner drawable light gray with MULTIPLY blending.
                progressBar.getIndeterminateDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
            }

            viewType = type;
        }

        @Override
        public void onClick(View view) {

            // The position can be NO_POSITION while the row is being removed or laid out; the
            // check keeps get() from being called with that value.
            int position = getAdapterPosition();
            if (mOnClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnClickListener.listItemClicked(mNewsfeeds.get(position));
            }
        }
    }

    public interface NewsfeedAdapterOnClickListener {
        void listItemClicked(NewsfeedListItem item);
    }

    // NewsfeedAdapter constructor
    public NewsfeedAdapter(Context context, ArrayList<NewsfeedListItem> newsfeeds, NewsfeedAdapterOnClickListener listener) {

        mContext = context;
        mNewsfeeds = newsfeeds;
        mLayoutInflater = LayoutInflater.from(context);
        mOnClickListener = listener;
    }

    // RecyclerView.Adapter
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;

        // Any type other than LIST_ITEM gets the spinner layout.
        if (viewType == LIST_ITEM) {
            view = mLayoutInflater.inflate(R.layout.activity_newsfeed_item, parent, false);
        } else {
            view = mLayoutInflater.inflate(R.layout.layout_progress_bar, parent, false);
        }

        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Spinner holders need no binding, since they show only the progress bar.
        if (holder.viewType == LIST_ITEM) {

            NewsfeedListItem newsfeedListItem = mNewsfeeds.get(position);

            // Rows are recycled, so every branch below sets or clears each view's state; the
            // no-image branch also cancels a pending Picasso load so an older request cannot fill
            // a reused row.
            if (newsfeedListItem.imageUrl != null) {
                holder.image.setVisibility(View.VISIBLE);
                // The ratio is height over width; for example an 800 by 600 pixel image gives 600
                // / 800 = 0.75.
                holder.image.setAspectRatio((float) newsfeedListItem.imageHeightPixels / (float) newsfeedListItem.imageWidthPixels);
                Picasso.get().load(newsfeedListItem.imageUrl).into(holder.image);
            } else { // no image
                holder.image.setVisibility(View.GONE); // hide image ImageView
                Picasso.get().cancelRequest(holder.image); // cancel any previous load request
            }

            // A missing name clears the text, so a recycled row does not keep the previous item's
            // name.
            if (newsfeedListItem.name != null) {
                holder.name.setText(newsfeedListItem.name);
                holder.name.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
            } else {
                holder.name.setText("");
            }

            // The detail line shows only for announcements with a non-empty tagline; tagline is
            // filled from the JSON "description" field.
            if (newsfeedListItem.isAnnouncement &&
                    newsfeedListItem.tagline != null && newsfeedListItem.tagline.length() > 0) {
                holder.detail.setText(newsfeedListItem.tagline);
                holder.detail.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
                holder.detail.setVisibility(View.VISIBLE);
            } else {
                holder.detail.setVisibility(View.GONE);
            }

            if (!newsfeedListItem.hideDisplayDatetime && newsfeedListItem.displayDateLocal != null) {
                // Reformats the stored month/day/year date into a weekday, month-name and day
                // form, then combines it with the local time string through a string resource.
                String date = Common.convertDateFormat("MM/dd/yyyy", "EEEE, MMMM d", newsfeedListItem.displayDateLocal);
                holder.dateTime.setText(mContext.getString(R.string.newsfeed_date_time, date, newsfeedListItem.displayTimeLocal));
                holder.dateTime.setVisibility(View.VISIBLE);
            } else {
                holder.dateTime.setVisibility(View.GONE);
            }

            // Seat availability shows only for non-announcements that do not hide it, have a
            // positive signup cap, and whose displayTimestamp in seconds is not yet past; the
            // milliseconds clock is divided by 1000 to compare in seconds.
            if (!newsfeedListItem.isAnnouncement &&
                    !newsfeedListItem.hideSpotsAvailable &&
                    newsfeedListItem.maxSignups > 0 &&
                    newsfeedListItem.displayTimestamp >= (System.currentTimeMillis() / 1000)) {

                // For example, maxSignups 20 and totalSignupsCount 14 give 6 of 20 seats in black;
                // a count of 20 or more takes the gray no-spots branch.
                if (newsfeedListItem.totalSignupsCount < newsfeedListItem.maxSignups) {
                    holder.seatIcon.setColorFilter(ApplicationPS.sharedInstance.getMenuSectionColor());
                    holder.seatAvailability.setTextColor(Color.BLACK);

                    int availableSeats = newsfeedListItem.maxSignups - newsfeedListItem.totalSignupsCount;
                    holder.seatAvailability.setText(mContext.getString(R.string.newsfeed_seats_availability, availableSeats, newsfeedListItem.maxSignups));
                } else {
                    holder.seatIcon.setColorFilter(Color.GRAY);
                    holder.seatAvailability.setTextColor(Color.GRAY);

                    holder.seatAvailability.setText(mContext.getString(R.string.newsfeed_no_spots));
                }

                holder.seatIcon.setVisibility(View.VISIBLE);
                holder.seatAvailability.setVisibility(View.VISIBLE);
            } else {
                holder.seatIcon.setVisibility(View.GONE);
                holder.seatAvailability.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the list size is the spinner; when the end is reached,
        // getItemCount never yields such a position.
        if (position < mNewsfeeds.size()) {
            return LIST_ITEM;
        } else {
            return SPINNER;
        }
    }

    @Override
    public int getItemCount() {
        // For example, 10 items with the end not reached give 11 rows, the last one being the
        // spinner.
        return mNewsfeeds.size() + (!mEndReached ? 1 : 0);
    }

    public ArrayList<NewsfeedListItem> getNewsfeeds() {
        return mNewsfeeds;
    }

    public void setNewsfeeds(ArrayList<NewsfeedListItem> newsfeeds) {
        mNewsfeeds = newsfeeds;
    }

    public Boolean getEndReached() {
        return mEndReached;
    }

    public void setEndReached(Boolean endReached) {
        mEndReached = endReached;
    }
}
