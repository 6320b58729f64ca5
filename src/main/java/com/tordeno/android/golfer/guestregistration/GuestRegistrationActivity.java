/*
 * Shows a member's registered guests in a list and lets them search, filter, add, edit, delete and
 * re-invite guests through the REST calls in GuestRegistrationService. onCreate reads the intent
 * extras and builds the service, adapter and filter. setupUI then wires the views before the first
 * loadGuestRegistration. Every change (search, filter, delete, re-invite, save) ends by calling
 * loadGuestRegistration again, which replaces guestRegistration and hands the new guest list to
 * the adapter. The adapter, bottom sheets, filter dialog and add/edit fragment call back into this
 * activity through the listener interfaces it implements, and taps on guests are ignored in
 * view-only mode.
 */
package com.tordeno.android.golfer.guestregistration;

import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.guestregistration.adapters.GuestRegistrationBindingAdapter;
import com.tordeno.android.golfer.guestregistration.adapters.GuestRegistrationGuestsAdapter;
import com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationAddEditFragment;
import com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationBottomSheetFragment;
import com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationFilterDialogFragment;
import com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationReInviteBottomSheetFragment;
import com.tordeno.android.golfer.guestregistration.models.GuestRegistration;
import com.tordeno.android.golfer.guestregistration.models.GuestRegistrationFilter;
import com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.EditTextField;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.tordeno.android.widget.SpacingItemDecoration;
import com.tordeno.android.widget.ToolbarView;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GuestRegistrationActivity extends ProgressDialogActivity implements ToolbarView.ToolbarViewListener, GuestRegistrationGuestsAdapter.GuestRegistrationGuestsAdapterListener, GuestRegistrationBottomSheetFragment.GuestRegistrationBottomSheetListener, GuestRegistrationReInviteBottomSheetFragment.GuestRegistrationReInviteBottomSheetListener, GuestRegistrationAddEditFragment.GuestRegistrationAddEditListener, GuestRegistrationFilterDialogFragment.GuestRegistrationFilterDialogListener
{
    /**
     * Intent extra keys read in onCreate; a missing or invalid title falls back to a fixed text,
     * and the background image is only passed on to the add/edit fragment.
     */
    public static String VIEW_ONLY_EXTRA_KEY = "view_only";
    public static String TOP_TITLE_EXTRA_KEY = "top_title";
    public static String PREVIEW_BACKGROUND_IMAGE_KEY = "preview_background_image";

    private GuestRegistrationService service;
    /**
     * Replaced by the list from each successful load; the adapter gets the new list through
     * refresh rather than by watching this field.
     */
    private ArrayList<GuestRegistrationGuest> guests = new ArrayList<>();
    private GuestRegistrationGuestsAdapter adapter;
    /**
     * Kept so the actions it triggers (reInviteGuest, editGuest, deleteGuest) can dismiss it; null
     * until a guest with an id has been tapped.
     */
    private GuestRegistrationBottomSheetFragment bottomSheetFragment;
    /**
     * Kept so reInviteToday, reInviteTomorrow and setCustomReInviteDates can dismiss it; null
     * until reInviteGuest has run.
     */
    private GuestRegistrationReInviteBottomSheetFragment reInviteBottomSheetFragment;
    private boolean viewOnly;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Current search and filter state; onApplyFilter replaces it whole, and loadGuestRegistration
     * turns it into query parameters.
     */
    private GuestRegistrationFilter filter;
    private String topTitle;
    private String previewBackgroundImage;
    /**
     * Null until the first successful load; the filter button does nothing without it, and the
     * add/edit fragment gets no config and false flags without it.
     */
    private GuestRegistration guestRegistration;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guest_registration);

        // Defaults to false, so a launch without the extra allows editing; the same flag goes to
        // the adapter.
        this.viewOnly = this.getIntent().getBooleanExtra(VIEW_ONLY_EXTRA_KEY, false);
        this.topTitle = this.getIntent().getStringExtra(TOP_TITLE_EXTRA_KEY);
        this.previewBackgroundImage = this.getIntent().getStringExtra(PREVIEW_BACKGROUND_IMAGE_KEY);
        this.service = Common.getRetrofit(this).create(GuestRegistrationService.class);
        this.adapter = new GuestRegistrationGuestsAdapter(this.guests, this.viewOnly, this);
        this.filter = new GuestRegistrationFilter();

        // setupUI must run first, because loadGuestRegistration reads swipeRefreshLayout, which is
        // only assigned there.
        this.setupUI();
        this.loadGuestRegistration();
    }

    private void setupUI()
    {
        ToolbarView toolbarView = this.findViewById(R.id.gr_toolbar_view);
        toolbarView.setToolbarTitle(Common.isStringValid(this.topTitle) ? this.topTitle : "Guest Registration");
        toolbarView.setToolbarViewListener(this);

        FrameLayout searchContainer = this.findViewById(R.id.gr_search_container);
        searchContainer.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());

        EditTextField searchEditText = this.findViewById(R.id.gr_search_edittext);
        searchEditText.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        searchEditText.setHint("Search guests");
        // Only the keyboard's search action stores the typed name and reloads; returning true
        // consumes it, and any other action is left to default handling.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
            {
                this.filter.guestName = v.getText().toString();
                this.loadGuestRegistration();

                return true;
            }

            return false;
        });

        RecyclerView recyclerView = this.findViewById(R.id.gr_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new SpacingItemDecoration(20, 20, 20, 20));
        recyclerView.setAdapter(this.adapter);

        this.swipeRefreshLayout = this.findViewById(R.id.gr_swipe_refresh_layout);
        // Pull-to-refresh reloads with the current filter; loadGuestRegistration sees isRefreshing
        // and skips the progress dialog, so only one indicator shows.
        this.swipeRefreshLayout.setOnRefreshListener(() -> {
            GuestRegistrationActivity.this.loadGuestRegistration();
        });
    }

    /**
     * Fetches the guest list for the current client and member with the filter turned into query
     * parameters, then hands the result to the adapter. Whichever indicator the call started with,
     * swipe spinner or progress dialog, is the one the callback stops.
     */
    private void loadGuestRegistration()
    {
        if (!this.swipeRefreshLayout.isRefreshing())
        {
            this.startProgress("Loading...");
        }

        // Null means the parameter is left out, since Retrofit drops null query values; PERMANENT
        // sends isPermanent=1, TEMPORARY sends 0, and ALL sends nothing.
        String filterIsPermanent = null;
        switch (this.filter.filterAccess)
        {
            case PERMANENT:
                filterIsPermanent = "1";
                break;
            case TEMPORARY:
                filterIsPermanent = "0";
                break;
        }

        // Status maps onto two parameters: ACTIVE gives isActive=1, EXPIRED gives isActive=0,
        // FUTURE gives isFuture=1 with isActive left out, and ALL sends neither.
        String filterIsActive = null;
        String filterIsFuture = null;
        switch (this.filter.filterStatus)
        {
            case ACTIVE:
                filterIsActive = "1";
                break;
            case EXPIRED:
                filterIsActive = "0";
                break;
            case FUTURE:
                filterIsFuture = "1";
                break;
        }

        this.service.getGuestRegistrationsWithFilters(Common.getClientID(this), Common.getMemberID(this), this.filter.guestName, filterIsPermanent, filterIsActive, filterIsFuture).enqueue(new Callback<GuestRegistration>()
        {
            @Override
            public void onResponse(Call<GuestRegistration> call, Response<GuestRegistration> response)
            {
                // The refreshing state is checked again so the same indicator that was started is
                // the one stopped.
                if (GuestRegistrationActivity.this.swipeRefreshLayout.isRefreshing())
                {
                    GuestRegistrationActivity.this.swipeRefreshLayout.setRefreshing(false);
                }
                else
                {
                    GuestRegistrationActivity.this.endProgress();
                }

                // A success code with an empty body counts as an error, so the old list stays on
                // screen.
                if (response.isSuccessful() && response.body() != null)
                {
                    GuestRegistrationActivity.this.guestRegistration = response.body();
                    GuestRegistrationActivity.this.guests = GuestRegistrationActivity.this.guestRegistration.guests;
                    GuestRegistrationActivity.this.adapter.refresh(GuestRegistrationActivity.this.guests);
                }
                else
                {
                    Toast.makeText(GuestRegistrationActivity.this, "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GuestRegistration> call, Throwable t)
            {
                // Network failures follow the same indicator rule and also leave the current list
                // unchanged.
                if (GuestRegistrationActivity.this.swipeRefreshLayout.isRefreshing())
                {
                    GuestRegistrationActivity.this.swipeRefreshLayout.setRefreshing(false);
                }
                else
                {
                    GuestRegistrationActivity.this.endProgress();
                }
                Toast.makeText(GuestRegistrationActivity.this, "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void leftOptionClicked()
    {
        // Toolbar back goes straight to the superclass back handling.
        super.onBackPressed();
    }

    @Override
    public void rightOptionClicked()
    {
        // The filter dialog needs permanentEnabled from a loaded result, so the button does
        // nothing until a load has succeeded.
        if (this.guestRegistration == null)
        {
            return;
        }

        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        GuestRegistrationFilterDialogFragment fragment = new GuestRegistrationFilterDialogFragment();
        // The dialog receives the current filter object and permanentEnabled, and reports back
        // through onApplyFilter or onCancelFilter.
        fragment.setFilter(this.filter, this.guestRegistration.permanentEnabled);
        fragment.setListener(this);
        fragment.show(transaction, "filter_dialog");
    }

    /**
     * Opens the add/edit form over the list in the given mode. A new instance built from the guest
     * is handed on rather than the list's own object; config and the company and permanent flags
     * come from the last load, or null and false before any load.
     */
    public void navigateToAddEditGuest(GuestRegistrationGuest guest, GuestRegistrationAddEditFragment.GuestRegistrationAddEditMode mode)
    {
        GuestRegistrationGuest guestCopy = new GuestRegistrationGuest(guest);

        FragmentManager fm = this.getSupportFragmentManager();

        FragmentTransaction transaction = fm.beginTransaction();

        // Setup fragment
        GuestRegistrationAddEditFragment fragment = GuestRegistrationAddEditFragment.newInstance(guestCopy, this.guestRegistration != null && this.guestRegistration.config != null ? this.guestRegistration.config : null, mode, this.previewBackgroundImage, this.guestRegistration != null && this.guestRegistration.companyEnabled, this.guestRegistration != null && this.guestRegistration.permanentEnabled);

        // Setup animations
        transaction.setCustomAnimations(R.anim.slide_left_anim, R.anim.no_change_anim, R.anim.no_change_anim, R.anim.slide_out_right);

        // Setup layout and transaction
        transaction.replace(R.id.gr_fragment_container, fragment);
        // Adding to the back stack lets saveGuest's onBackPressed, or a back press, pop the form
        // and return to the list.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onGuestClicked(GuestRegistrationGuest guest)
    {
        // View-only mode ignores every tap, so neither the sheet nor the form opens.
        if (this.viewOnly)
        {
            return;
        }

        // A guest without an id is the placeholder entry for adding a new guest
        if (guest.guestId == 0)
        {
            this.navigateToAddEditGuest(guest, GuestRegistrationAddEditFragment.GuestRegistrationAddEditMode.ADD);
        }
        else
        {
            this.showSelectionOptionDialog(guest);
        }
    }

    @Override
    public boolean isCurrentlyFiltered()
    {
        // True when any of the name, access or status filters differs from its neutral value; the
        // adapter asks this through its listener.
        return Common.isStringValid(this.filter.guestName) || this.filter.filterAccess != GuestRegistrationFilter.GuestRegistrationFilterAccess.ALL || this.filter.filterStatus != GuestRegistrationFilter.GuestRegistrationFilterStatus.ALL;
    }

    /**
     * Options sheet for an existing guest; its choices come back through reInviteGuest, editGuest
     * and deleteGuest.
     */
    private void showSelectionOptionDialog(GuestRegistrationGuest guest)
    {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        this.bottomSheetFragment = GuestRegistrationBottomSheetFragment.newInstance(guest);
        this.bottomSheetFragment.setListener(this);
        this.bottomSheetFragment.show(transaction, "bottom_sheet_gr");
    }

    @Override
    public void reInviteGuest(GuestRegistrationGuest guest)
    {
        // Each sheet action closes the options sheet first; here a second sheet with the re-invite
        // choices takes its place.
        if (this.bottomSheetFragment != null)
        {
            this.bottomSheetFragment.dismiss();
        }

        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        this.reInviteBottomSheetFragment = GuestRegistrationReInviteBottomSheetFragment.newInstance(guest);
        this.reInviteBottomSheetFragment.setListener(this);
        this.reInviteBottomSheetFragment.show(transaction, "bottom_sheet_gr_re_invite");
    }

    @Override
    public void editGuest(GuestRegistrationGuest guest)
    {
        if (this.bottomSheetFragment != null)
        {
            this.bottomSheetFragment.dismiss();
        }

        this.navigateToAddEditGuest(guest, GuestRegistrationAddEditFragment.GuestRegistrationAddEditMode.EDIT);
    }

    @Override
    public void deleteGuest(final GuestRegistrationGuest guest)
    {
        if (this.bottomSheetFragment != null)
        {
            this.bottomSheetFragment.dismiss();
        }

        // The removal request is only sent from the runnable handed to the confirmation dialog,
        // keyed by the guest's id; on success the list reloads.
        Common.showAlertDialog(this, "Remove guest", "Are you sure you want to remove " + guest.getGuestName() + " as a guest?", "Yes", "No", new Runnable()
        {
            @Override
            public void run()
            {
                GuestRegistrationActivity.this.startProgress("Removing guest...");
                GuestRegistrationActivity.this.service.removeGuest(Common.getClientID(GuestRegistrationActivity.this), Common.getMemberID(GuestRegistrationActivity.this), guest.guestId).enqueue(new Callback<ResponseBody>()
                {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                    {
                        // The dialog is stopped before the reload, which starts its own.
                        GuestRegistrationActivity.this.endProgress();

                        if (response.isSuccessful())
                        {
                            GuestRegistrationActivity.this.loadGuestRegistration();
                        }
                        else
                        {
                            Toast.makeText(GuestRegistrationActivity.this, "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t)
                    {
                        GuestRegistrationActivity.this.endProgress();
                        Toast.makeText(GuestRegistrationActivity.this, "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, null, null);
    }

    @Override
    public void reInviteToday(final GuestRegistrationGuest guest)
    {
        if (this.reInviteBottomSheetFragment != null)
        {
            this.reInviteBottomSheetFragment.dismiss();
        }

        // The new dates are written into the passed guest object before sending, and the whole
        // guest is then posted under its id. Today and tomorrow differ only in the second argument
        // given to getDayTimestamp.
        guest.setDateRange(GuestRegistrationBindingAdapter.getDayTimestamp(true, true), GuestRegistrationBindingAdapter.getDayTimestamp(false, true));

        this.startProgress("Re-inviting guest...");

        this.service.saveGuest(Common.getClientID(GuestRegistrationActivity.this), Common.getMemberID(GuestRegistrationActivity.this), guest.guestId, guest).enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                GuestRegistrationActivity.this.endProgress();

                if (response.isSuccessful())
                {
                    GuestRegistrationActivity.this.loadGuestRegistration();
                }
                else
                {
                    Toast.makeText(GuestRegistrationActivity.this, "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                GuestRegistrationActivity.this.endProgress();
                Toast.makeText(GuestRegistrationActivity.this, "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void reInviteTomorrow(final GuestRegistrationGuest guest)
    {
        if (this.reInviteBottomSheetFragment != null)
        {
            this.reInviteBottomSheetFragment.dismiss();
        }

        // Same flow as reInviteToday, with false as the second argument for both timestamps.
        guest.setDateRange(GuestRegistrationBindingAdapter.getDayTimestamp(true, false), GuestRegistrationBindingAdapter.getDayTimestamp(false, false));

        this.startProgress("Re-inviting guest...");

        this.service.saveGuest(Common.getClientID(GuestRegistrationActivity.this), Common.getMemberID(GuestRegistrationActivity.this), guest.guestId, guest).enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                GuestRegistrationActivity.this.endProgress();

                if (response.isSuccessful())
                {
                    GuestRegistrationActivity.this.loadGuestRegistration();
                }
                else
                {
                    Toast.makeText(GuestRegistrationActivity.this, "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                GuestRegistrationActivity.this.endProgress();
                Toast.makeText(GuestRegistrationActivity.this, "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void setCustomReInviteDates(GuestRegistrationGuest guest)
    {
        if (this.reInviteBottomSheetFragment != null)
        {
            this.reInviteBottomSheetFragment.dismiss();
        }

        // Custom dates are chosen in the add/edit form, opened here in REINVITE mode.
        this.navigateToAddEditGuest(guest, GuestRegistrationAddEditFragment.GuestRegistrationAddEditMode.REINVITE);
    }

    @Override
    public void saveGuest(final GuestRegistrationGuest guest)
    {
        // A company needs a company name; a person needs both first and last name. For example
        // isCompany false with firstName "Ann" and an empty lastName shows the alert and sends
        // nothing.
        if ((guest.isCompany && !Common.isStringValid(guest.companyName)) || (!guest.isCompany && (!Common.isStringValid(guest.firstName) || !Common.isStringValid(guest.lastName))))
        {
            Common.showAlertDialog(this, "Missing fields", "Please fill out all guest name fields", "OK", null, null);

            return;
        }

        this.startProgress("Saving guest...");

        this.service.saveGuest(Common.getClientID(GuestRegistrationActivity.this), Common.getMemberID(GuestRegistrationActivity.this), guest.guestId, guest).enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                GuestRegistrationActivity.this.endProgress();

                if (response.isSuccessful())
                {
                    // onBackPressed pops the add/edit form off the back stack before the list
                    // reloads behind it.
                    GuestRegistrationActivity.this.onBackPressed();
                    GuestRegistrationActivity.this.loadGuestRegistration();
                }
                else
                {
                    Toast.makeText(GuestRegistrationActivity.this, "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                GuestRegistrationActivity.this.endProgress();
                Toast.makeText(GuestRegistrationActivity.this, "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onApplyFilter(GuestRegistrationFilter filter)
    {
        // The dialog's filter replaces the whole current one, including its guestName, then the
        // list reloads.
        this.filter = filter;
        this.loadGuestRegistration();
    }

    /**
     * Cancelling keeps the current filter and list unchanged.
     */
    @Override
    public void onCancelFilter()
    {

    }
}
