/*
 * Dialog that edits an access choice and a status choice on a filter and returns that filter to a
 * listener. The caller calls setFilter and setListener before showing it. onViewCreated checks the
 * radio buttons that match the filter's current values and hides sections that do not apply. The
 * layout's click handlers mutate the same filter object in place. Apply and Cancel notify the
 * listener and dismiss, and choices made before Cancel stay on the caller's object.
 */
package com.tordeno.android.golfer.guestregistration.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.databinding.GuestRegistrationFilterViewBinding;
import com.tordeno.android.golfer.guestregistration.models.GuestRegistrationFilter;

public class GuestRegistrationFilterDialogFragment extends DialogFragment {

    /**
     * Notified on Apply or Cancel; may be null, in which case the dialog only dismisses.
     */
    public GuestRegistrationFilterDialogListener listener;
    private GuestRegistrationFilter filter;
    private GuestRegistrationFilterViewBinding binding;
    /**
     * Set only through setFilter. When false the access section is hidden and access is fixed to
     * TEMPORARY.
     */
    private boolean permanentEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AlertDialogTheme);
        // Falls back to a default filter when setFilter was not called before creation.
        if (filter == null) {
            filter = new GuestRegistrationFilter();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.guest_registration_filter_view, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.setParent(this);
        binding.setFilter(this.filter);

        int checkedAccessId;
        // ALL and any unlisted value fall through to the All button, so each group always has one
        // checked button.
        switch (filter.filterAccess) {
            case TEMPORARY:
                checkedAccessId = binding.grFilterTempRadioButton.getId();
                break;
            case PERMANENT:
                checkedAccessId = binding.grFilterPermRadioButton.getId();
                break;
            case ALL:
            default:
                checkedAccessId = binding.grFilterAllRadioButton.getId();
                break;
        }

        int checkedStatusId;
        switch (filter.filterStatus) {
            case FUTURE:
                checkedStatusId = binding.grFilterStatusFutureRadioButton.getId();
                break;
            case EXPIRED:
                checkedStatusId = binding.grFilterStatusExpiredRadioButton.getId();
                break;
            case ACTIVE:
                checkedStatusId = binding.grFilterStatusActiveRadioButton.getId();
                break;
            case ALL:
            default:
                checkedStatusId = binding.grFilterStatusAllRadioButton.getId();
                break;
        }

        binding.grFilterAccessRadioGroup.check(checkedAccessId);
        binding.grFilterStatusRadioGroup.check(checkedStatusId);

        // The access section follows permanentEnabled, and the status section hides when access is
        // PERMANENT.
        updateAccessVisibility();
        updateStatusVisibility();
    }

    private void updateStatusVisibility() {
        // Whenever access is PERMANENT the status choices are hidden; accessRadioButtonClicked
        // also resets status to ALL in that case.
        int visibility = (filter.filterAccess == GuestRegistrationFilter.GuestRegistrationFilterAccess.PERMANENT) ?
                View.GONE : View.VISIBLE;

        binding.grFilterStatusHeader.setVisibility(visibility);
        binding.grFilterStatusRadioGroup.setVisibility(visibility);
    }

    private void updateAccessVisibility() {
        int visibility = permanentEnabled ? View.VISIBLE : View.GONE;

        binding.grFilterAccessHeader.setVisibility(visibility);
        binding.grFilterAccessRadioGroup.setVisibility(visibility);
    }

    /**
     * Overwrites filterAccess on the passed object every time it is called. With permEnabled true,
     * access becomes ALL; with it false, access becomes TEMPORARY. Any earlier access choice is
     * discarded, and the object is kept by reference and edited in place.
     */
    public void setFilter(GuestRegistrationFilter filter, boolean permEnabled) {
        this.filter = filter;
        filter.filterAccess =
                permEnabled ?
                        GuestRegistrationFilter.GuestRegistrationFilterAccess.ALL :
                        GuestRegistrationFilter.GuestRegistrationFilterAccess.TEMPORARY;
        this.permanentEnabled = permEnabled;
    }

    public void setListener(GuestRegistrationFilterDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Choosing PERMANENT resets status to ALL in both the model and the hidden radio group, so an
     * earlier status choice cannot be applied along with permanent access.
     */
    public void accessRadioButtonClicked(GuestRegistrationFilter.GuestRegistrationFilterAccess filter) {
        this.filter.filterAccess = filter;
        updateStatusVisibility();

        if (filter == GuestRegistrationFilter.GuestRegistrationFilterAccess.PERMANENT) {
            this.filter.filterStatus = GuestRegistrationFilter.GuestRegistrationFilterStatus.ALL;
            binding.grFilterStatusRadioGroup.check(binding.grFilterStatusAllRadioButton.getId());
        }
    }

    public void statusRadioButtonClicked(GuestRegistrationFilter.GuestRegistrationFilterStatus filter) {
        this.filter.filterStatus = filter;
    }

    public void onCancelClicked() {
        if (listener != null) {
            listener.onCancelFilter();
        }

        dismiss();
    }

    /**
     * Hands back the same filter instance the caller supplied, now edited.
     */
    public void onApplyClicked() {
        if (listener != null) {
            listener.onApplyFilter(filter);
        }

        dismiss();
    }

    public interface GuestRegistrationFilterDialogListener {
        void onCancelFilter();
        void onApplyFilter(GuestRegistrationFilter filter);
    }
}
