/*
 * Bottom sheet offering three re-invite choices for one guest: today, tomorrow or custom dates,
 * each reported through its listener. newInstance stores the guest as a Parcelable argument and
 * onCreate restores it. The listener is a plain field, so setListener must fill it before
 * onViewCreated binds it to the layout.
 */
package com.tordeno.android.golfer.guestregistration.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.databinding.FragmentGuestRegistrationReInviteBottomSheetBinding;
import com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest;

public class GuestRegistrationReInviteBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Key for the guest argument; it only has to be unique within this fragment's Bundle.
     */
    private static final String GUEST_KEY = "guest_key";

    private GuestRegistrationGuest guest;
    private FragmentGuestRegistrationReInviteBottomSheetBinding binding;
    private GuestRegistrationReInviteBottomSheetListener listener;

    public GuestRegistrationReInviteBottomSheetFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory so the guest is kept in the arguments and survives recreation.
     */
    public static GuestRegistrationReInviteBottomSheetFragment newInstance(GuestRegistrationGuest guest) {
        GuestRegistrationReInviteBottomSheetFragment fragment = new GuestRegistrationReInviteBottomSheetFragment();
        Bundle args = new Bundle();
        args.putParcelable(GUEST_KEY, guest);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // guest stays null when the fragment was created without arguments.
        if (getArguments() != null) {
            this.guest = getArguments().getParcelable(GUEST_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_guest_registration_re_invite_bottom_sheet,
                container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The binding gets these values once; a later setListener call does not update the layout.
        binding.setGuest(this.guest);
        binding.setListener(listener);
    }

    public void setListener(GuestRegistrationReInviteBottomSheetListener listener) {
        this.listener = listener;
    }

    /**
     * One callback per button in the sheet, each given the guest being re-invited.
     */
    public interface GuestRegistrationReInviteBottomSheetListener {
        void reInviteToday(GuestRegistrationGuest guest);
        void reInviteTomorrow(GuestRegistrationGuest guest);
        void setCustomReInviteDates(GuestRegistrationGuest guest);
    }
}
