/*
 * RecyclerView adapter that shows strings as a single-choice row. The selected index, 0 at first,
 * is drawn white on black and the others black on white. A click stores the clicked position,
 * rebinds every row and then tells the listener. Text size and typeface are applied only when view
 * holders are created, so set them before the list first builds its rows.
 */
package com.tordeno.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;

import java.util.ArrayList;

public class HorizontalOptionSelectorAdapter extends RecyclerView.Adapter<HorizontalOptionSelectorAdapter.ViewHolder> {

    private ArrayList<String> mOptions;
    private LayoutInflater mLayoutInflater;
    /**
     * A multiplier for CustomTextView.setTextSizeMultiplier, not a raw size.
     */
    private float mTextSize = 14.0F;
    private Typeface mTypeface;
    private HorizontalOptionItemClickListener mListener;
    /**
     * Index of the highlighted option. It is not checked against the list size.
     */
    private int mSelected = 0;

    public HorizontalOptionSelectorAdapter(Context context, ArrayList<String> options, HorizontalOptionItemClickListener listener) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mOptions = options;
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.horizontal_option_selector_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (position == mSelected) {
            holder.optionName.setText(mOptions.get(position));
            holder.optionName.setTextColor(Color.WHITE);
            // mutate() makes the colour filter touch only this row's background and not drawable
            // state shared by rows inflated from the same resource. SRC mode paints the background
            // as the solid colour.
            holder.optionName.getBackground().mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC);
        } else {
            holder.optionName.setText(mOptions.get(position));
            holder.optionName.setTextColor(Color.BLACK);
            holder.optionName.getBackground().mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC);
        }
        // The lambda captures the position at bind time. notifyDataSetChanged rebinds every row,
        // so the old highlight clears before the listener hears of the new choice.
        holder.itemView.setOnClickListener(view -> {
            mSelected = position;
            notifyDataSetChanged();
            mListener.onOptionClicked(view, position);
        });
    }

    @Override
    public int getItemCount() {
        return mOptions.size();
    }

    /**
     * Affects only view holders created after this call, because the size is read in the
     * ViewHolder constructor.
     */
    public void setTextSize(int textSize) {
        this.mTextSize = textSize;
    }

    public void setTypeface(Typeface typeface) {
        this.mTypeface = typeface;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView optionName;

        /**
         * Being an inner class, the holder reads the adapter's current size and typeface when it
         * is created.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            optionName = (CustomTextView) itemView.findViewById(R.id.horizontal_option_name);
            optionName.setTextSizeMultiplier(mTextSize);
            if (mTypeface != null) {
                optionName.setTypeface(mTypeface);
            }
        }
    }

    public interface HorizontalOptionItemClickListener {
        void onOptionClicked(View v, int position);
    }
}
