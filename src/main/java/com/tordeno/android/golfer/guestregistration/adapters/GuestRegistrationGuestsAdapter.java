/*
 * RecyclerView adapter that lists guests, with an optional leading add row and a message row when
 * the list is empty. getItemCount and getItemViewType decide each row's kind from viewOnly and the
 * list size. onCreateViewHolder inflates the matching binding. onBindViewHolder maps the position
 * to a guest, shifting by one when the add row holds position 0. Clicks and the current filter
 * state go through the listener, and refresh swaps the list and redraws every row.
 */
package com.tordeno.android.golfer.guestregistration.adapters;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.databinding.GenericMessageItemBinding;
import com.tordeno.android.golfer.databinding.GuestRegistrationAddGuestItemBinding;
import com.tordeno.android.golfer.databinding.GuestRegistrationGuestItemBinding;
import com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest;
import com.tordeno.android.location.ApplicationPS;

import java.util.ArrayList;

public class GuestRegistrationGuestsAdapter extends RecyclerView.Adapter<GuestRegistrationGuestsAdapter.GuestRegistrationGuestsViewHolder> {

    /**
     * View-type codes returned by getItemViewType and compared in onCreateViewHolder and bind; the
     * three values must stay distinct.
     */
    private final int ADD_GUEST = 0;
    private final int EDIT_GUEST = 1;
    private final int NO_GUESTS = 2;
    private ArrayList<GuestRegistrationGuest> guests;
    private final GuestRegistrationGuestsAdapterListener listener;
    /**
     * When true the add row is left out, so guest indices equal adapter positions.
     */
    private boolean viewOnly = false;

    public GuestRegistrationGuestsAdapter(ArrayList<GuestRegistrationGuest> guests, boolean viewOnly, GuestRegistrationGuestsAdapterListener listener) {
        this.guests = guests;
        this.viewOnly = viewOnly;
        this.listener = listener;
    }

    @NonNull
    @Override
    public GuestRegistrationGuestsAdapter.GuestRegistrationGuestsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == ADD_GUEST) {
            GuestRegistrationAddGuestItemBinding addGuestItemBinding =
                    GuestRegistrationAddGuestItemBinding.inflate(inflater, parent, false);
            return new GuestRegistrationGuestsViewHolder(addGuestItemBinding);
        } else if (viewType == EDIT_GUEST) {
            GuestRegistrationGuestItemBinding itemBinding =
                    GuestRegistrationGuestItemBinding.inflate(inflater, parent, false);
            return new GuestRegistrationGuestsViewHolder(itemBinding);
        } else {
            GenericMessageItemBinding noResultsBinding =
                    GenericMessageItemBinding.inflate(inflater, parent, false);
            return new GuestRegistrationGuestsViewHolder(noResultsBinding);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull GuestRegistrationGuestsAdapter.GuestRegistrationGuestsViewHolder holder, int position) {

        if (holder.getItemViewType() == ADD_GUEST) {
            // The add row is bound to a new GuestRegistrationGuest rather than to an entry from
            // the list.
            holder.bind(new GuestRegistrationGuest(), listener, holder.getItemViewType());
        } else if (holder.getItemViewType() == EDIT_GUEST) {
            // With the add row at position 0, guest i sits at position i+1. For example, position
            // 3 shows guests.get(2) when editable and guests.get(3) in view-only mode.
            GuestRegistrationGuest guest = viewOnly ? guests.get(position) : guests.get(position - 1);
            holder.bind(guest, listener, holder.getItemViewType());
        } else {
            // The message row has no guest; bind builds its text from the listener and viewOnly
            // instead.
            holder.bind(null, listener, holder.getItemViewType());
        }

    }

    @Override
    public int getItemCount() {
        // Worked counts: editable with 0 guests gives 2 rows (add plus message) and with 5 guests
        // gives 6. View-only gives 1 message row with 0 guests and 5 rows with 5 guests.
        int numberOfAddRows = viewOnly ? 0 : 1;

        if (guests.size() == 0) {
            return numberOfAddRows + 1;
        } else {
            return numberOfAddRows + guests.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // In view-only mode a row is either the single message row or a guest row.
        if (viewOnly) {
            if (guests.size() == 0) {
                return NO_GUESTS;
            } else {
                return EDIT_GUEST;
            }
        }

        // In editable mode position 0 is always the add row.
        if (position == 0) {
            return ADD_GUEST;
        } else {
            //position > 0
            if (guests.size() == 0) {
                //data is empty
                //should render 1 add guest row, and one No Guests row
                if (position == 0) {
                    return ADD_GUEST;
                } else {
                    return NO_GUESTS;
                }
            } else {
                //data is NOT empty
                return EDIT_GUEST;
            }
        }
    }

    /**
     * Replaces the list reference and rebinds every row. notifyDataSetChanged runs no per-item
     * animations.
     */
    public void refresh(ArrayList<GuestRegistrationGuest> newGuests) {
        this.guests = newGuests;
        notifyDataSetChanged();
    }


    /**
     * Exactly one of the three binding fields is non-null, chosen by the constructor that ran.
     * bind must receive the matching view type, or it dereferences a null field.
     */
    public class GuestRegistrationGuestsViewHolder extends RecyclerView.ViewHolder {

        private GuestRegistrationGuestItemBinding binding = null;
        private GuestRegistrationAddGuestItemBinding addGuestItemBinding = null;
        private GenericMessageItemBinding noGuestsBinding = null;

        public GuestRegistrationGuestsViewHolder(GenericMessageItemBinding binding) {
            super(binding.getRoot());
            this.noGuestsBinding = binding;
        }

        public GuestRegistrationGuestsViewHolder(GuestRegistrationAddGuestItemBinding addBinding) {
            super(addBinding.getRoot());
            this.addGuestItemBinding = addBinding;
            // Tints the add icon's background and glyph with the menu section colours from
            // ApplicationPS. mutate() gives this background its own drawable state, so the tint
            // does not reach other views that share the drawable.
            this.addGuestItemBinding.grAddIconImageView.getBackground().mutate().setColorFilter(ApplicationPS.getInstance().getMenuSectionColor(), PorterDuff.Mode.SRC);
            this.addGuestItemBinding.grAddIconImageView.setColorFilter( ApplicationPS.getInstance().getMenuSectionFontColor());
        }

        public GuestRegistrationGuestsViewHolder(GuestRegistrationGuestItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * executePendingBindings applies the new values right away, so the row is correct before
         * layout instead of on the next frame.
         */
        public void bind(GuestRegistrationGuest guest, GuestRegistrationGuestsAdapterListener listener, int viewType) {
            if (viewType == ADD_GUEST) {
                addGuestItemBinding.setGuest(guest);
                addGuestItemBinding.setClickListener(listener);
                addGuestItemBinding.executePendingBindings();
            } else if(viewType == EDIT_GUEST) {
                binding.setGuest(guest);
                binding.setClickListener(listener);
                binding.executePendingBindings();
            } else {

                // The wording depends on whether a filter is active. The "add one above" hint
                // appears only when an add row exists, that is, when viewOnly is false.
                String message = listener.isCurrentlyFiltered() ?
                        "No registered guests match your search criteria." :
                        String.format(
                                "%s", "You currently do not have any registered guests." + (viewOnly ? "" : " Get started by adding one above."));

                noGuestsBinding.setMessage(message);
            }
        }
    }

    /**
     * Implemented by the hosting screen. isCurrentlyFiltered is asked again each time the message
     * row binds.
     */
    public interface GuestRegistrationGuestsAdapterListener {
        void onGuestClicked(GuestRegistrationGuest guest);
        boolean isCurrentlyFiltered();
    }
}
