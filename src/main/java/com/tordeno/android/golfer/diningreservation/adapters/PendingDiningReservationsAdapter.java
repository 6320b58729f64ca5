/*
 * Binds pending reservations to swipeable rows. Each row shows a calendar-style month and day, the
 * venue, the time text and the party size, plus a notes button and a cancel button. Both buttons
 * look up the reservation at the holder's current adapter position and pass it to the listener,
 * which handles the dialogs and network calls. The adapter keeps the list it is given by
 * reference, and refresh swaps in a new one.
 */
package com.tordeno.android.golfer.diningreservation.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.diningreservation.models.PendingDiningReservation;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.SwipeViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class PendingDiningReservationsAdapter extends RecyclerView.Adapter<PendingDiningReservationsAdapter.ViewHolder> {

    public interface PendingDiningReservationsAdapterListener {
        void onCancelClicked(PendingDiningReservation reservation);
        void onNotesClicked(PendingDiningReservation reservation);
    }

    public class ViewHolder extends SwipeViewHolder {

        LinearLayout dateGraphicLinearLayout;
        CustomTextView monthTextView;
        CustomTextView dayTextView;
        CustomTextView venueTextView;
        CustomTextView timeTextView;
        CustomTextView partySizeTextView;
        ImageButton notesButton;
        ImageButton cancelButton;

        public ViewHolder(View view) {

            super(view);

            dateGraphicLinearLayout = view.findViewById(R.id.pending_reservation_item_date_graphic);

            monthTextView = view.findViewById(R.id.pending_reservation_item_month_label);
            monthTextView.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 17);

            dayTextView = view.findViewById(R.id.pending_reservation_item_day_label);
            dayTextView.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 22);

            venueTextView = view.findViewById(R.id.pending_reservation_item_venue_label);
            venueTextView.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 20);
            venueTextView.enableAutoSize();

            timeTextView = view.findViewById(R.id.pending_reservation_item_time_label);
            timeTextView.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 17);

            partySizeTextView = view.findViewById(R.id.pending_reservation_item_party_size_label);
            partySizeTextView.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 17);

            notesButton = view.findViewById(R.id.pending_reservation_item_notes_button);
            // Only the notes button's background is tinted with the menu section colour, and it is
            // mutated first so the tint does not reach other views sharing the drawable. The
            // cancel button keeps its own background.
            notesButton.getBackground().mutate().setColorFilter(ApplicationPS.sharedInstance.getMenuSectionColor(), PorterDuff.Mode.SRC);
            notesButton.setOnClickListener(v -> {

                // Checking NO_POSITION keeps a tap made during removal or a data change from
                // indexing -1. The list is read at click time, so the lookup uses whatever list
                // the latest refresh installed.
                if (mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mListener.onNotesClicked(mReservations.get(getAdapterPosition()));
                }

            });

            cancelButton = view.findViewById(R.id.pending_reservation_item_cancel_button);
            // Guarded the same way as the notes button before handing the reservation to
            // onCancelClicked.
            cancelButton.setOnClickListener(v -> {

                if (mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mListener.onCancelClicked(mReservations.get(getAdapterPosition()));
                }

            });

        }
    }

    private Context mContext;
    /**
     * Begins as the list passed to the constructor and is then replaced by each list given to
     * refresh.
     */
    private ArrayList<PendingDiningReservation> mReservations;
    private PendingDiningReservationsAdapterListener mListener;

    public PendingDiningReservationsAdapter(Context context, ArrayList<PendingDiningReservation> reservations, PendingDiningReservationsAdapterListener listener) {
        mContext = context;
        mReservations = reservations;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.pending_dining_reservation_item, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        PendingDiningReservation reservation = mReservations.get(position);

        // The Calendar uses the default time zone and locale, so the month and day come from the
        // reservation's date-time in local terms. For example, the seventh day of March shows
        // "Mar" over "7" in an English locale, with no zero padding.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(reservation.getDateTime());

        holder.monthTextView.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()));
        holder.dayTextView.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        holder.venueTextView.setText(reservation.venue);
        // The time is the reservation's own time string as stored, not formatted from getDateTime.
        holder.timeTextView.setText(reservation.time);
        // The party size is formatted with %d under the default locale, for example "Party size:
        // 4".
        holder.partySizeTextView.setText(String.format("Party size: %d", reservation.partySize));

        // The button is hidden when there is no usable note, and it is set in both branches
        // because holders are recycled.
        if (Common.isStringValid(reservation.note)) {
            holder.notesButton.setVisibility(View.VISIBLE);
        } else {
            holder.notesButton.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mReservations.size();
    }

    /**
     * Same contract as the activity's data: the new list reference replaces the old one, and every
     * row is rebound.
     */
    public void refresh(ArrayList<PendingDiningReservation> reservations) {
        mReservations = reservations;
        notifyDataSetChanged();
    }

}
