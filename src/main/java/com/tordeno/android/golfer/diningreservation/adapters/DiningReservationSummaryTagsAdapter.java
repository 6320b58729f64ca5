/*
 * Shows a list of tag strings as pills with white text on a background tinted with the menu
 * section colour. refresh swaps in a new list and rebinds every row.
 */
package com.tordeno.android.golfer.diningreservation.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;

import java.util.ArrayList;

public class DiningReservationSummaryTagsAdapter extends RecyclerView.Adapter<DiningReservationSummaryTagsAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The caller's list is held by reference, not copied.
     */
    private ArrayList<String> mTags;

    public DiningReservationSummaryTagsAdapter(Context context, ArrayList<String> tags) {
        mContext = context;
        mTags = tags;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dining_reservation_tags_option_item, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.name.setText(mTags.get(position));

    }

    @Override
    public int getItemCount() {
        return mTags.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        CustomTextView name;

        public ViewHolder(View view) {

            super(view);

            name = view.findViewById(R.id.horizontal_option_name);
            name.setTextColor(Color.WHITE);
            name.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 14);

            Drawable drawable = name.getBackground();
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            // mutate keeps this tint out of the drawable state shared with other views, and SRC
            // mode fills the pill entirely with the menu section colour behind the white text set
            // above.
            gradientDrawable.mutate().setColorFilter(ApplicationPS.sharedInstance.getMenuSectionColor(), PorterDuff.Mode.SRC);

        }

    }

    /**
     * The new list replaces the reference, and notifyDataSetChanged rebinds all rows with no
     * per-item change animations.
     */
    public void refresh(ArrayList<String> tags) {
        mTags = tags;
        notifyDataSetChanged();
    }

}
