/*
 * Binds a list of venue availability entries to clickable tiles tinted with the menu section
 * colour. Each tile shows its time in short device-locale format and, when one is set, the venue
 * name. The adapter keeps the caller's list by reference and has no refresh method. A tap reports
 * only the adapter position, and the listener maps that back to an entry. The height of each tile
 * is derived from the parent's measured width when the view is created.
 */
package com.tordeno.android.golfer.diningreservation.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationVenueAvailability;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;

import java.text.DateFormat;
import java.util.ArrayList;

public class DiningReservationAvailabilityAdapter extends RecyclerView.Adapter<DiningReservationAvailabilityAdapter.ViewHolder> {

    public interface DiningReservationAvailabilityAdapterClickListener {
        /**
         * Receives the tapped tile's adapter position rather than the entry itself.
         */
        void onAvailableTimeClicked(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout containerLayout;
        CustomTextView timeTextView;
        CustomTextView nameTextView;

        public ViewHolder(View view) {

            super(view);

            containerLayout = view.findViewById(R.id.dra_item_container);

            Drawable drawableContainer = containerLayout.getBackground();
            // The cast requires the layout's container background to be a GradientDrawable. mutate
            // keeps the tint from spreading to other views that share the same drawable state, and
            // SRC mode replaces the shape's colour with the menu section colour.
            GradientDrawable gradientDrawable = (GradientDrawable) drawableContainer;
            gradientDrawable.mutate().setColorFilter(ApplicationPS.sharedInstance.getMenuSectionColor(), PorterDuff.Mode.SRC);

            timeTextView = view.findViewById(R.id.dra_item_time_text_view);
            timeTextView.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
            timeTextView.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 18);

            nameTextView = view.findViewById(R.id.dra_item_name_text_view);
            nameTextView.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
            nameTextView.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 15);
            nameTextView.enableAutoSize();

            // The whole tile is the click target, not just its text.
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            if (mListener != null) {
                mListener.onAvailableTimeClicked(getAdapterPosition());
            }

        }

    }

    private DiningReservationAvailabilityAdapterClickListener mListener;
    private Context mContext;
    /**
     * The caller's list object is used directly, so any later change to it shows only after the
     * caller notifies the adapter.
     */
    private ArrayList<DiningReservationVenueAvailability> mTimes;

    public DiningReservationAvailabilityAdapter(Context context, ArrayList<DiningReservationVenueAvailability> times, DiningReservationAvailabilityAdapterClickListener listener) {
        mContext = context;
        mTimes = times;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dining_reservation_availability_item, parent, false);

        // Item height is a fraction of one grid column's width
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        // With a parent 1080 px wide, 1080 / 2 = 540 by integer division, and 540 * .35 = 189.0,
        // which casts to 189 px. A parent that has not been measured yet reads 0 wide and gives a
        // height of 0. The cast requires the RecyclerView to use a GridLayoutManager.
        layoutParams.height = (int) (parent.getMeasuredWidth() / 2 * .35);

        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        DiningReservationVenueAvailability time = mTimes.get(position);
        // The time is formatted from the entry's date-time with the device's short time style, for
        // example "6:30 PM" in a US English locale.
        holder.timeTextView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(time.getDateTime()));

        // Visibility is set in both branches because a recycled holder may still have the setting
        // from a previous entry.
        if (Common.isStringValid(time.venueName)) {
            holder.nameTextView.setVisibility(View.VISIBLE);
            holder.nameTextView.setText(time.venueName);
        } else {
            holder.nameTextView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mTimes.size();
    }

}
