/*
 * Binds a list of experiences to fixed-height cards, each showing an image, name, optional
 * description and call, directions and launch buttons. The hosting activity supplies the list, the
 * card height and a listener, and each card's buttons report their adapter position to that
 * listener. ViewHolder is an inner class, so it reads the adapter's context, listener and height
 * directly. onBindViewHolder fills a card from one Experience, hiding actions whose data is
 * missing and repositioning the launch button to match.
 */
package com.tordeno.android.golfer.experiencepicker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.experiencepicker.models.Experience;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ExperiencePickerListAdapter extends RecyclerView.Adapter<ExperiencePickerListAdapter.ViewHolder>
{
    /**
     * Callbacks receive the adapter position of the tapped card, which the host uses to index its
     * own list.
     */
    public interface ExperiencePickerListener {
        void onPhoneClicked(int index);
        void onDirectionsClicked(int index);
        void onLaunchClicked(int index);
    }

    /**
     * Each position gets its own view type, so a pooled holder is only reused for the same
     * position; onCreateViewHolder ignores the type and always inflates the same layout.
     */
    @Override
    public int getItemViewType(int  position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout    containerLayout;
        ImageView   bckImage;
        CustomTextView  name;
        CustomTextView  description;
        ImageButton      phone;
        ImageButton      directions;
        Button      launch;
        View        divider;

        ViewHolder(View itemView) {
            super(itemView);

            containerLayout = itemView.findViewById(R.id.experience_picker_item_layout);
            bckImage = itemView.findViewById(R.id.experience_picker_background_image);
            name = itemView.findViewById(R.id.experience_picker_name);
            name.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 22.0f);
            name.enableAutoSize();
            description = itemView.findViewById(R.id.experience_picker_description);
            description.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 14.0f);
            description.enableAutoSize();

            phone = itemView.findViewById(R.id.experience_picker_call_button);
            phone.setColorFilter(Color.WHITE);
            phone.setOnClickListener(view -> {
                // Reading the listener into a local first keeps the null check and the call on the
                // same reference.
                ExperiencePickerListener listeners = mListener;
                if (listeners != null) {
                    listeners.onPhoneClicked(getAdapterPosition());
                }
            });

            directions = itemView.findViewById(R.id.experience_picker_directions_button);
            directions.setColorFilter(Color.WHITE);
            directions.setOnClickListener(view -> {
                ExperiencePickerListener listeners = mListener;
                if (listeners != null) {
                    listeners.onDirectionsClicked(getAdapterPosition());
                }
            });

            launch = itemView.findViewById(R.id.experience_picker_launch_button);
            // The launch button's background must be a GradientDrawable shape or this cast throws.
            GradientDrawable drawable = (GradientDrawable)launch.getBackground();
            // mutate() gives this button its own drawable state, so the color and stroke set next
            // do not spread to other views sharing the same background resource.
            drawable.mutate();
            drawable.setColor(mContext.getColor(R.color.transparent_medium));
            // Draws a 5-pixel white border around the translucent fill.
            drawable.setStroke(5, mContext.getColor(R.color.white));
            launch.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
            launch.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
            launch.setOnClickListener(v -> {
                ExperiencePickerListener listener = mListener;
                if (listener != null) {
                    listener.onLaunchClicked(getAdapterPosition());
                }
            });

            divider = itemView.findViewById(R.id.experience_picker_divider_view);

            // Applies the activity-computed height once per holder, since it is the same for every
            // card.
            containerLayout.getLayoutParams().height = mItemHeight;
        }
    }

    private Context mContext;
    private LayoutInflater  mLayoutInflater;
    private ArrayList<Experience>   mExperiences;
    private int mItemHeight;
    private ExperiencePickerListener    mListener;

    /**
     * All four values must be set here, before the RecyclerView creates any holder, because
     * ViewHolder's constructor reads mContext, mItemHeight and mListener.
     */
    public ExperiencePickerListAdapter(Context context, ArrayList<Experience> experiences, int itemHeight, ExperiencePickerListener listener)
    {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mExperiences = experiences;
        mItemHeight = itemHeight;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type)
    {
        View view = mLayoutInflater.inflate(R.layout.experience_picker_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        Experience entry = mExperiences.get(position);

        // Picasso loads only when a URL is given. Otherwise a recycled card's earlier image is
        // cleared.
        if (Common.isStringValid(entry.experienceImage)) {
            Picasso.get().load(entry.experienceImage).into(holder.bckImage);
        } else {
            Picasso.get().cancelRequest(holder.bckImage);
            holder.bckImage.setImageDrawable(null);
        }

        // Every visibility below is set in both directions, because a holder may be bound again
        // with different data.
        holder.name.setText(entry.experienceName);
        if (Common.isStringValid(entry.experienceDescription)) {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(entry.experienceDescription);
        }
        else {
            holder.description.setVisibility(View.GONE);
        }
        // Phone and directions stay hidden unless their field is valid, so the activity's handlers
        // are only reached for experiences that have a phone number or an address.
        holder.phone.setVisibility((Common.isStringValid(entry.organizationPhone))?View.VISIBLE:View.GONE);
        holder.directions.setVisibility((Common.isStringValid(entry.organizationAddress))?View.VISIBLE:View.GONE);

        // Center the launch button when it is the only action shown
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)holder.launch.getLayoutParams();
        if (holder.phone.getVisibility() == View.GONE && holder.directions.getVisibility() == View.GONE) {
            lp.horizontalBias = 0.5f;
        }
        else {
            // With at least one other action visible, the launch button moves to the end of its
            // constraints.
            lp.horizontalBias = 1.0f;
        }
        holder.launch.setLayoutParams(lp);

        // Only the last card hides its divider; with four experiences only position 3 does.
        if (position == (mExperiences.size() - 1)) {
            holder.divider.setVisibility(View.GONE);
        }
        else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount()
    {
        // The list passed to the constructor is counted directly, so it must not be null.
        return mExperiences.size();
    }
}
