/*
 * Binds a list of VendorReview objects to review rows showing an avatar, reviewer name, date,
 * comment, rating and divider. Each ViewHolder looks up its views and sets fonts once.
 * onBindViewHolder fills them per review, hiding any part that has no data. refreshList replaces
 * the backing list and redraws everything.
 */
package com.tordeno.android.golfer.vendorratings.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.vendorratings.models.VendorReview;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.FontType;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class VendorReviewsAdapter extends RecyclerView.Adapter<VendorReviewsAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<VendorReview> mReviews;
    /**
     * Pattern gives a three-letter month, a two-digit day and a four-digit year in the device
     * locale. One formatter is reused for every row.
     */
    private SimpleDateFormat mDateFormatter;

    public VendorReviewsAdapter(Context context, ArrayList<VendorReview> reviews) {
        mContext = context;
        mReviews = reviews;
        mDateFormatter = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.vendor_rating_review_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VendorReview review = mReviews.get(position);

        // With no avatar path, any pending Picasso load on this recycled view is cancelled.
        // Otherwise an earlier row's image could arrive later and overwrite the default icon set
        // below.
        if (review.reviewerAvatarPath != null) {
            Picasso.get().load(review.reviewerAvatarPath)
                    .placeholder(R.drawable.user_profile_icon)
                    .error(R.drawable.user_profile_icon)
                    .into(holder.avatar);
        } else {
            Picasso.get().cancelRequest(holder.avatar);
            holder.avatar.setImageResource(R.drawable.user_profile_icon);
        }

        // An empty full name hides the name view entirely instead of leaving a blank line.
        if (review.getReviewerFullName().length() > 0) {
            holder.reviewerName.setText(review.getReviewerFullName());
            holder.reviewerName.setVisibility(View.VISIBLE);
        } else {
            holder.reviewerName.setVisibility(View.GONE);
        }


        if (review.updatedDate != null) {
            // updatedDate holds seconds since the epoch as a string. It is parsed as an int and
            // multiplied by 1000L, so the multiplication is done in long and cannot overflow. For
            // example, "86400" becomes 86,400,000 ms, one day past the epoch. Text that is not
            // numeric, or exceeds int range, throws NumberFormatException.
            holder.reviewDate.setText(mDateFormatter.format(new Date(Integer.valueOf(review.updatedDate) * 1000L)));
            holder.reviewDate.setVisibility(View.VISIBLE);
        } else {
            holder.reviewDate.setVisibility(View.GONE);
        }

        // A null or empty comment hides the comment view.
        if (review.comment != null && review.comment.length() > 0) {
            holder.comment.setText(review.comment);
            holder.comment.setVisibility(View.VISIBLE);
        } else {
            holder.comment.setVisibility(View.GONE);
        }

        // The rating is always shown, as the plain string form of the field.
        holder.rating.setText(String.valueOf(review.rating));

        // Only the last row hides its divider. INVISIBLE keeps the row height the same as the
        // other rows.
        if (position + 1 == getItemCount()) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mReviews.size();
    }

    /**
     * Stores the given list by reference, with no copy, and rebinds all rows.
     */
    public void refreshList(ArrayList<VendorReview> reviews) {
        mReviews = reviews;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatar;
        TextView reviewerName, reviewDate, comment, rating;
        View divider;

        /**
         * Fonts come from the shared ApplicationPS instance. The rating and avatar views keep
         * their layout styling.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.vr_reviewer_image);

            reviewerName = itemView.findViewById(R.id.vr_reviewer_name);
            reviewerName.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));

            Typeface regularFont = ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR);

            reviewDate = itemView.findViewById(R.id.vr_reviewer_date);
            reviewDate.setTypeface(regularFont);

            comment = itemView.findViewById(R.id.vr_reviewer_review);
            comment.setTypeface(regularFont);

            rating = itemView.findViewById(R.id.vr_reviewer_rating);

            divider = itemView.findViewById(R.id.vr_reviewer_divider);
        }
    }
}
