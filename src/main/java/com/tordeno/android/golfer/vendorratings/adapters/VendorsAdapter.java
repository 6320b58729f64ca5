/*
 * Renders one flat list that mixes String category headers with Vendor rows, choosing the layout
 * for each item by its element type. It also acts as the StickyHeaderListener, so the sticky
 * header decoration can find and draw the header of the section scrolled to the top. Row taps are
 * forwarded to a VendorClickListener. refreshList swaps in another list of the same shape.
 */
package com.tordeno.android.golfer.vendorratings.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.vendorratings.models.Vendor;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.FontType;
import com.tordeno.android.util.Util;
import com.tordeno.android.widget.StickyHeaderItemDecoration;

import java.util.ArrayList;

public class VendorsAdapter extends RecyclerView.Adapter<VendorsAdapter.ViewHolder>
        implements StickyHeaderItemDecoration.StickyHeaderListener {

    private Context mContext;
    /**
     * Any element that is not a String is treated as a Vendor and cast to one when bound.
     */
    private ArrayList<Object> mObject;
    private LayoutInflater mLayoutInflater;
    private static final int HEADER = 1;
    private static final int VENDOR = 2;
    public VendorClickListener mListener;

    public VendorsAdapter(Context context, ArrayList<Object> object, VendorClickListener listener) {
        mContext = context;
        mObject = object;
        mListener = listener;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null only for a type other than HEADER or VENDOR, which getItemViewType never
        // returns.
        View view = null;

        switch (viewType) {
            case HEADER:
                view = mLayoutInflater.inflate(R.layout.header_item, parent, false);
                break;
            case VENDOR:
                view = mLayoutInflater.inflate(R.layout.vendor_rating_item, parent, false);
                break;
        }

        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Switches on the holder's own type because each ViewHolder fills only the fields for that
        // type.
        int dataType = holder.getItemViewType();
        switch (dataType) {
            case HEADER:
                holder.header.setText((String) mObject.get(position));
                break;
            case VENDOR:
                Vendor vendor = (Vendor) mObject.get(position);

                if (vendor != null) {
                    if (vendor.vendorName != null) {
                        holder.vendorName.setText(vendor.vendorName);
                    } else {
                        holder.vendorName.setText("");
                    }

                    // When totalRatings is zero or less, only the "no rating" text is shown and
                    // the rating bar, average and reviewer info are hidden.
                    if (vendor.totalRatings > 0) {
                        holder.ratingBar.setVisibility(View.VISIBLE);
                        holder.ratingText.setVisibility(View.VISIBLE);
                        holder.vendorInfo.setVisibility(View.VISIBLE);
                        holder.noRatingText.setVisibility(View.GONE);

                        holder.ratingBar.setRating(vendor.rating);
                        // The average text is built from the rounded value returned by Util.round
                        // with 1 as its second argument.
                        holder.ratingText.setText(mContext.getString(R.string.vendor_rating_average_count, Util.round(vendor.rating, 1).toString()));

                        if (vendor.lastReviewerName != null) {
                            // Example: totalRatings 3 gives count 2 and "others"; totalRatings 2
                            // gives count 1 and "other"; totalRatings 1 uses the single-reviewer
                            // string with just the last reviewer's name.
                            if (vendor.totalRatings > 1) {
                                int count = vendor.totalRatings - 1;
                                holder.vendorInfo.setText(
                                        mContext.getString(
                                                R.string.vendor_rating_reviewed_by_multiple,
                                                vendor.lastReviewerName,
                                                count,
                                                (count > 1) ? "others" : "other"
                                        )
                                );
                            } else {
                                holder.vendorInfo.setText(mContext.getString(R.string.vendor_rating_reviewed_by, vendor.lastReviewerName));
                            }
                        } else {
                            // The text is cleared so a recycled row does not keep a previous
                            // vendor's reviewer line.
                            holder.vendorInfo.setText("");
                        }
                    } else {
                        holder.ratingBar.setVisibility(View.GONE);
                        holder.ratingText.setVisibility(View.GONE);
                        holder.vendorInfo.setVisibility(View.GONE);
                        holder.noRatingText.setVisibility(View.VISIBLE);
                    }

                    // The flag is set by the activity on each category's last vendor, so the row
                    // before the next header has no divider. INVISIBLE keeps its space.
                    if (vendor.lastVendorInCategory) {
                        holder.divider.setVisibility(View.INVISIBLE);
                    } else {
                        holder.divider.setVisibility(View.VISIBLE);
                    }
                }

                // The listener is attached outside the null check, so a null element would pass
                // null to onVendorClicked.
                holder.itemView.setOnClickListener(v -> mListener.onVendorClicked(vendor));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mObject.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only String elements are headers; every other element, including null, counts as a
        // vendor row.
        if (mObject.get(position) instanceof String) {
            return HEADER;
        } else {
            return VENDOR;
        }
    }

    /**
     * Stores the given list by reference and redraws all rows. Later calls to the sticky header
     * methods also read this list.
     */
    public void refreshList(ArrayList<Object> vendors) {
        mObject = vendors;
        notifyDataSetChanged();
    }

    public interface VendorClickListener {
        void onVendorClicked(Vendor vendor);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView header, vendorName, ratingText, noRatingText, vendorInfo;
        RatingBar ratingBar;
        View divider;

        /**
         * Only the fields for the given viewType are looked up; the fields for the other type stay
         * null.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            Typeface vendorTypeface = ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM);

            switch (viewType) {
                case HEADER:
                    header = itemView.findViewById(R.id.header_textview);
                    header.setTypeface(vendorTypeface);
                    header.setTextSize(15);
                    break;
                case VENDOR:
                    vendorName = itemView.findViewById(R.id.vendor_item_name);
                    vendorName.setTypeface(vendorTypeface);

                    ratingBar = itemView.findViewById(R.id.vendor_item_rating_bar);

                    noRatingText = itemView.findViewById(R.id.vendor_item_no_rating_text_view);

                    ratingText = itemView.findViewById(R.id.vendor_item_rating_text_view);
                    ratingText.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));

                    vendorInfo = itemView.findViewById(R.id.vendor_item_info);
                    vendorInfo.setTypeface(vendorTypeface);

                    divider = itemView.findViewById(R.id.vendor_item_divider);
                    break;
            }
        }
    }

    //region StickyHeaderListener

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Walks backward from itemPosition to the nearest header. For example, in
        // ["A",v1,v2,"B",v3], item 2 checks 2 and 1, then finds the header at 0; item 4 stops at
        // 3. If no header is found, it returns 0.
        int headerPosition = 0;
        do {
            if (this.isHeader(itemPosition)) {
                headerPosition = itemPosition;
                break;
            }
            itemPosition -= 1;
        } while (itemPosition >= 0);

        return headerPosition;
    }


    @Override
    public int getHeaderLayout(int headerPosition) {
        // Every section uses the same header layout, regardless of position.
        return R.layout.header_item;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        // The pinned header is a separate view from any ViewHolder, so its font and text size are
        // set here again to match the in-list headers. A position that is not a header is left
        // unbound.
        if (mObject.get(headerPosition) instanceof String) {
            String headerObject = (String) mObject.get(headerPosition);
            TextView headerTextView = (TextView) header.findViewById(R.id.header_textview);
            headerTextView.setText(headerObject);
            headerTextView.setTextSize(15);
            headerTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        }
    }

    @Override
    public boolean isHeader(int itemPosition) {
        return mObject.get(itemPosition) instanceof String;
    }

    //endregion
}
