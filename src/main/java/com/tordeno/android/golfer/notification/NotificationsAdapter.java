/*
 * RecyclerView adapter that draws each notification as a type icon, a relative date and a header,
 * and reports row taps to a listener by adapter position. The activity supplies the list, and
 * refresh swaps in a new list reference and redraws every row. The icon rules follow the
 * activity's tap order: a survey is checked first, then a launcher, and anything else gets the
 * misc icon.
 */
package com.tordeno.android.golfer.notification;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.notification.models.Notification;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.SwipeViewHolder;

import java.util.ArrayList;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {
    private Context mContext;
    /**
     * The list reference shared with the activity; it is replaced only through refresh.
     */
    private ArrayList<Notification> mNotifications;
    private NotificationsAdapterOnClickListener mListener;

    public interface NotificationsAdapterOnClickListener {
        void onNotificationClicked(int index);
    }

    public NotificationsAdapter(Context context, ArrayList<Notification> notifications, NotificationsAdapterOnClickListener listener) {
        mContext = context;
        mNotifications = notifications;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.notification_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Notification notification = mNotifications.get(position);

        // Set image background depending on type of notification
        // Survey notification
        if (notification.survey != null) {
            // A survey counts as completed only when isCompleted is exactly "1", the same test the
            // activity uses before opening a survey.
            if (notification.survey.isCompleted != null && notification.survey.isCompleted.equals("1")) {
                holder.iconImageView.setImageResource(R.drawable.notification_survey_complete);
            } else {
                holder.iconImageView.setImageResource(R.drawable.notification_survey);
            }
            // Launcher notification
        } else if (Common.isStringValid(notification.launcher)) {
            holder.iconImageView.setImageResource(R.drawable.notification_launch);
            // Any other notification
        } else {
            holder.iconImageView.setImageResource(R.drawable.notification_misc);
        }

        // A null field clears the text the recycled holder showed for its previous row.
        if (notification.createdAtRelative != null) {
            holder.dateTextView.setText(notification.createdAtRelative);
        } else {
            holder.dateTextView.setText("");
        }

        if (notification.header != null) {
            holder.messageTextView.setText(notification.header);
        } else {
            holder.messageTextView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // Reads the current list, so after refresh the count follows the new list.
        return mNotifications.size();
    }

    public void refresh(ArrayList<Notification> notifications) {
        mNotifications = notifications;
        // notifyDataSetChanged rebinds every visible row with no per-item change animation.
        notifyDataSetChanged();
    }

    /**
     * The colours, fonts and click handling are set once when a holder is created, not on each
     * bind, and are reused as rows are recycled.
     */
    public class ViewHolder extends SwipeViewHolder implements View.OnClickListener {
        LinearLayout statusContainerView;
        ImageView iconImageView;
        CustomTextView dateTextView;
        CustomTextView messageTextView;

        public ViewHolder(@NonNull View view) {
            super(view);
            statusContainerView = view.findViewById(R.id.notification_status_container);
            statusContainerView.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());

            iconImageView = view.findViewById(R.id.notification_type_icon);
            iconImageView.setColorFilter(ApplicationPS.sharedInstance.getMenuSectionFontColor());

            dateTextView = view.findViewById(R.id.notification_date);
            dateTextView.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 16);

            messageTextView = view.findViewById(R.id.notification_message);
            messageTextView.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 18);
            messageTextView.setTextColor(Color.BLACK);

            // The whole row view is the click target, not just the icon or the text.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getAdapterPosition can return NO_POSITION (-1) while a layout is pending; the
                // activity's bounds check discards such taps.
                mListener.onNotificationClicked(getAdapterPosition());
            }
        }
    }
}
