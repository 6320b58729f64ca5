/*
 * Turns a list of Condition objects into grid tiles, each showing an optional icon glyph, a label
 * and a value. Every tile inflates the same layout. getItemViewType marks tiles whose tileType is
 * "large" as NOTE. ConditionsActivity's span lookup stretches NOTE tiles across both columns, and
 * onBindViewHolder lets them grow to their content. Other tiles keep the fixed height set when
 * they are created.
 */
package com.tordeno.android.golfer.conditions.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.conditions.model.Condition;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.FontType;

import java.util.ArrayList;

public class ConditionsAdapter extends RecyclerView.Adapter<ConditionsAdapter.ViewHolder> {

    public static final String DEFAULT_ICON_FONT = "icomoon";
    public static  final int CONDITION = 1;
    public static  final int NOTE = 2;

    /**
     * The list is held as passed in, not copied. Edits to it reach the grid only through the usual
     * RecyclerView notify calls.
     */
    private ArrayList<Condition> mConditions;
    private Context mContext;

    public ConditionsAdapter(Context context, ArrayList<Condition> conditions) {
        this.mContext = context;
        this.mConditions = conditions;
    }

    @NonNull
    @Override
    public ConditionsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.condition_item, parent, false);
        // The cast holds because inflating with parent lets the RecyclerView's GridLayoutManager
        // generate these params.
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        // The integer division comes first. A 1080 px wide parent gives 540 * 0.9 = 486 px, so
        // plain tiles are slightly shorter than a column is wide.
        int height = (int) (parent.getMeasuredWidth() / 2 * 0.9);
        layoutParams.height = height;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ConditionsAdapter.ViewHolder holder, int position) {
        Condition condition = mConditions.get(position);
        // Visibility is set on both branches because holders are reused. GONE also removes the
        // space the icon would take.
        if (condition.iconCode == null || condition.iconCode.isEmpty()) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            Typeface font = getFontByName(DEFAULT_ICON_FONT);
            holder.icon.setTypeface(font);
            holder.icon.setText(condition.iconCode);
        }
        holder.label.setText(condition.name);
        holder.value.setText(condition.value);
        // Holders are created per view type, so this wrap-content height never carries over to a
        // plain tile.
        if(getItemViewType(position) == NOTE) {
            holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Loads the R.font.icomoon resource from the adapter's context on every bind that has an icon.
     */
    private Typeface getFontByName(String name) {
        return ResourcesCompat.getFont(mContext, R.font.icomoon);
    }

    @Override
    public int getItemCount() {
        return mConditions.size();
    }

    @Override
    public int getItemViewType(int position) {
        Condition condition = mConditions.get(position);
        // The match is case-insensitive. A null tileType, or any other value, gives CONDITION.
        if("large".equalsIgnoreCase(condition.tileType)){
            return NOTE;
        }else{
            return CONDITION;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView icon;
        TextView label;
        TextView value;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.cc_item_icon);
            label = itemView.findViewById(R.id.cc_item_label);
            label.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.BOLD));
            // Label text shrinks automatically from 20 down to 12 in steps of 1. Unit 1 is
            // TypedValue.COMPLEX_UNIT_DIP. The value below ranges from 12 to 25.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(label, 12, 20, 1, 1);
            value = itemView.findViewById(R.id.cc_item_value);
            value.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(value, 12, 25, 1, 1);
        }
    }
}
