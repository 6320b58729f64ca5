/*
 * Bottom sheet that shows one guest and offers delete, edit and re-invite actions through its
 * listener. newInstance passes the guest as a Parcelable argument and onCreate reads it back, so
 * it survives fragment recreation. The listener is held only in a field, so setListener must run
 * before onViewCreated for the layout to receive it.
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
import com.tordeno.android.golfer.databinding.FragmentGuestRegistrationBottomSheetViewBinding;
import com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest;

public class GuestRegistrationBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Argument key written by newInstance and read in onCreate.
     */
    private static final String GUEST_KEY = "guest_key";

    private GuestRegistrationGuest guest;
    private FragmentGuestRegistrationBottomSheetViewBinding binding;
    private GuestRegistrationBottomSheetListener listener;

    public GuestRegistrationBottomSheetFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory instead of the constructor so the guest lands in the arguments Bundle.
     */
    public static GuestRegistrationBottomSheetFragment newInstance(GuestRegistrationGuest guest) {
        GuestRegistrationBottomSheetFragment fragment = new GuestRegistrationBottomSheetFragment();
        Bundle args = new Bundle();
        args.putParcelable(GUEST_KEY, guest);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are missing only when the bare constructor was used; guest then stays null.
        if (getArguments() != null) {
            this.guest = getArguments().getParcelable(GUEST_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.binding = DataBindingUtil.inflate(inflater, R.layout.fragment_guest_registration_bottom_sheet_view,
                container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both values are handed to the binding once, here. A listener set after this point never
        // reaches the layout.
        binding.setGuest(guest);
        binding.setListener(this.listener);
    }

    public void setListener(GuestRegistrationBottomSheetListener listener) {
        this.listener = listener;
    }

    /**
     * The layout calls these with the guest shown in the sheet.
     */
    public interface GuestRegistrationBottomSheetListener {
        void deleteGuest(GuestRegistrationGuest guest);
        void editGuest(GuestRegistrationGuest guest);
        void reInviteGuest(GuestRegistrationGuest guest);
    }

}
