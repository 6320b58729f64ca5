/*
 * Shows roster entries as rows with a round avatar and the attendee's name. Each bind first resets
 * the avatar to the default icon and cancels any pending load, and only then may start a new
 * Picasso load. This keeps a recycled row from briefly or lastingly showing the previous
 * attendee's picture. refresh swaps the backing list and redraws every row.
 */
package com.tordeno.android.golfer.newsfeed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.newsfeed.data.RosterData;
import com.tordeno.android.util.Common;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class NewsfeedRosterAdapter extends RecyclerView.Adapter<NewsfeedRosterAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<RosterData> mRoster;

    // provide a direct reference to each of the views within a data item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView attendeesImage;
        TextView attendeesName;

        public ViewHolder(View itemView) {
            super(itemView);

            attendeesImage = itemView.findViewById(R.id.newsfeed_roster_image);
            attendeesName = itemView.findViewById(R.id.newsfeed_roster_name);
        }
    }

    // NewsfeedRosterAdapter constructor
    public NewsfeedRosterAdapter(Context context, ArrayList<RosterData> roster) {

        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mRoster = roster;
    }

    // RecyclerView.Adapter
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = mLayoutInflater.inflate(R.layout.activity_newsfeed_roster_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        RosterData rosterData = mRoster.get(position);

        // Resetting and cancelling before the optional load means a row whose entry has no valid
        // avatar path keeps the default icon and not a late image from an earlier bind.
        holder.attendeesImage.setImageDrawable(mContext.getDrawable(R.drawable.user_profile_icon));
        Picasso.get().cancelRequest(holder.attendeesImage);

        // Picasso loads only when Common.isStringValid accepts the path; the placeholder and the
        // error image are both the default icon, so a failed load still ends on it.
        if (Common.isStringValid(rosterData.avatarPath)) {
            Picasso.get().load(rosterData.avatarPath).placeholder(R.drawable.user_profile_icon).error(R.drawable.user_profile_icon).into(holder.attendeesImage);
        }

        // The name comes from a string resource that takes the first and last name as arguments.
        holder.attendeesName.setText(mContext.getString(R.string.newsfeed_attendee_name, rosterData.firstName, rosterData.lastName));
    }

    @Override
    public int getItemCount() {
        return mRoster.size();
    }

    // Refresh this adapter
    public void refresh(ArrayList<RosterData> roster) {
        // Swaps the list reference and calls notifyDataSetChanged, so every visible row is rebound
        // from the new list.
        mRoster = roster;
        notifyDataSetChanged();
    }
}
