/*
 * Edits one guest in a form. onCreate reads the arguments that newInstance stored and normalises
 * them: a blank guest if none was passed, and dates-only access when permanent access is off or
 * the mode is re-invite. onViewCreated hands the guest, this fragment, the listener and the flags
 * to the binding, then wires every radio group, switch, text field and spinner to write straight
 * into the same guest object. The contact and date pickers update that object too; the contact
 * picker does so by setting the text fields, so their watchers copy the names.
 */
package com.tordeno.android.golfer.guestregistration.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.databinding.FragmentGuestRegistrationAddEditBinding;
import com.tordeno.android.golfer.guestregistration.adapters.GuestRegistrationBindingAdapter;
import com.tordeno.android.golfer.guestregistration.models.GuestRegistrationConfig;
import com.tordeno.android.golfer.guestregistration.models.GuestRegistrationConfigOption;
import com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest;
import com.tordeno.android.util.Common;
import com.tordeno.android.widget.ToolbarView;

import java.util.Calendar;

/**
 * The form to add a guest, edit one, or pick custom dates to re-invite one. The layout binding is
 * one-way, so this fragment pushes every input into the guest's setters; the save button hands
 * the guest to the listener (the activity), which checks and sends it.
 */
public class GuestRegistrationAddEditFragment extends Fragment implements ToolbarView.ToolbarViewListener {

    /**
     * newInstance writes and onCreate reads these same six keys, so a key renamed in one place
     * must be renamed in both.
     */
    private static final String GUEST_KEY = "guest_key";
    private static final String CONFIG_KEY = "config_key";
    private static final String MODE_KEY = "mode_key";
    private static final String PREVIEW_BACKGROUND_KEY = "preview_background_key";
    private static final String COMPANY_ENABLED_KEY = "company_enabled_key";
    private static final String PERMANENT_ENABLED_KEY = "permanent_enabled_key";

    /**
     * The one guest object that the binding displays and that every input listener writes to.
     */
    private GuestRegistrationGuest guest;
    private GuestRegistrationConfig config;
    private GuestRegistrationAddEditMode mode;
    private String previewBackgroundImagePath;
    private boolean companyEnabled;
    private boolean permanentEnabled;

    private FragmentGuestRegistrationAddEditBinding binding;
    /**
     * Non-null only while attached to a host that implements the interface.
     */
    private GuestRegistrationAddEditListener listener;

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the fragment is created; registering later, e.g. in a click handler, throws. A
     * cancelled pick or a result without a contact URI is ignored.
     */
    private final ActivityResultLauncher<Intent> contactPicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getData() != null) {
            this.onContactPicked(result.getData().getData());
        }
    });

    public GuestRegistrationAddEditFragment() {
        // Required empty public constructor
    }

    /**
     * Use this instead of the constructor so the values are stored in the arguments.
     */
    public static GuestRegistrationAddEditFragment newInstance(GuestRegistrationGuest guest, GuestRegistrationConfig config, GuestRegistrationAddEditMode mode, String previewBackgroundImagePath, boolean companyEnabled, boolean permanentEnabled) {
        GuestRegistrationAddEditFragment fragment = new GuestRegistrationAddEditFragment();
        Bundle args = new Bundle();
        // The guest and config go in as Parcelables and the mode as a Serializable (enums are); a
        // null guest is stored as null and replaced in onCreate.
        args.putParcelable(GUEST_KEY, guest);
        args.putParcelable(CONFIG_KEY, config);
        args.putSerializable(MODE_KEY, mode);
        args.putString(PREVIEW_BACKGROUND_KEY, previewBackgroundImagePath);
        args.putBoolean(COMPANY_ENABLED_KEY, companyEnabled);
        args.putBoolean(PERMANENT_ENABLED_KEY, permanentEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // A host that does not implement the interface leaves the listener null, and the binding
        // is then given null as well.
        if (context instanceof GuestRegistrationAddEditListener) {
            this.listener = (GuestRegistrationAddEditListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields keep their defaults: null guest, config and mode, and false
        // flags.
        if (getArguments() != null) {
            this.guest = getArguments().getParcelable(GUEST_KEY);
            this.config = getArguments().getParcelable(CONFIG_KEY);
            this.mode = (GuestRegistrationAddEditMode) getArguments().getSerializable(MODE_KEY);
            this.previewBackgroundImagePath = getArguments().getString(PREVIEW_BACKGROUND_KEY);
            this.companyEnabled = getArguments().getBoolean(COMPANY_ENABLED_KEY);
            this.permanentEnabled = getArguments().getBoolean(PERMANENT_ENABLED_KEY);
        }

        // A missing guest becomes a blank one, so the setters below and in the listeners never act
        // on null.
        if (this.guest == null) {
            this.guest = new GuestRegistrationGuest();
        }

        // Without permanent access offered, a guest can only be invited for dates. A re-invite is
        // always for dates.
        if (!this.permanentEnabled || this.mode == GuestRegistrationAddEditMode.REINVITE) {
            this.guest.setIsPermanent(false);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = FragmentGuestRegistrationAddEditBinding.inflate(inflater, container, false);
        return this.binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // executePendingBindings applies all these values at once, so the views already show the
        // guest before the listeners below are attached.
        this.binding.setGuest(this.guest);
        this.binding.setFragment(this);
        this.binding.setListener(this.listener);
        this.binding.setMode(this.mode);
        this.binding.setPreviewBackgroundImagePath(this.previewBackgroundImagePath);
        this.binding.setCompanyEnabled(this.companyEnabled);
        this.binding.setPermanentEnabled(this.permanentEnabled);
        this.binding.executePendingBindings();

        this.binding.grAeToolbarView.setToolbarViewListener(this);

        // The radio button is checked before its listener is set, so this initial check does not
        // write isCompany back into the guest.
        this.binding.grAeRadioGroup.check(this.guest.isCompany ? this.binding.grAeCompanyRadioButton.getId() : this.binding.grAeGuestRadioButton.getId());
        this.binding.grAeRadioGroup.setOnCheckedChangeListener((group, checkedId) -> this.guest.setIsCompany(checkedId == this.binding.grAeCompanyRadioButton.getId()));

        // Toggling writes isPermanent; onCreate has already forced it false wherever permanent
        // access is not allowed.
        this.binding.grAePermanentSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> this.guest.setIsPermanent(isChecked));

        // Each watcher copies the whole field text on every change; setText from the contact
        // picker also fires them, which is how picked names reach the guest.
        this.watch(this.binding.grAeFirstNameEdittext, text -> this.guest.setFirstName(text));
        this.watch(this.binding.grAeLastNameEdittext, text -> this.guest.setLastName(text));
        this.watch(this.binding.grAeCompanyNameEdittext, text -> this.guest.setCompanyName(text));
        this.watch(this.binding.grAeNoteEdittext, text -> this.guest.setNote(text));

        this.setupConfigOptions();
    }

    /**
     * Fills the spinner with the club's options for guests (e.g. the kind of pass) and keeps the
     * guest's choice in step with it. The section is hidden when the club has none.
     */
    private void setupConfigOptions() {
        // No config or no options hides the section and leaves the guest's option untouched.
        if (this.config == null || this.config.options == null || this.config.options.isEmpty()) {
            this.binding.grAeConfigContainer.setVisibility(View.GONE);
            return;
        }

        this.binding.grAeConfigContainer.setVisibility(View.VISIBLE);
        // A blank config name gives an empty header instead of a missing one.
        this.binding.grAeConfigNameHeader.setText(Common.isStringValid(this.config.name) ? this.config.name : "");

        // ArrayAdapter labels each option with its toString.
        ArrayAdapter<GuestRegistrationConfigOption> adapter = new ArrayAdapter<>(this.requireContext(), android.R.layout.simple_spinner_item, this.config.options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.binding.grAeConfigOptionsSpinner.setAdapter(adapter);

        // Picks the option whose optionId equals the guest's configId, or index 0 when none
        // matches. The loop does not stop at a match, so if several share the id the last one
        // wins. Example: ids 3, 7, 9 and configId 7 select index 1.
        int selected = 0;
        for (int i = 0; i < this.config.options.size(); i++) {
            if (this.config.options.get(i).optionId == this.guest.configId) {
                selected = i;
            }
        }

        // Setting the guest here means it holds a valid option even before the spinner reports any
        // selection; the listener below sets the same two values.
        this.binding.grAeConfigOptionsSpinner.setSelection(selected);
        this.guest.setSelectedConfigOption(this.config.options.get(selected));
        this.guest.configAttributeTypeId = this.config.options.get(selected).optionTypeId;

        this.binding.grAeConfigOptionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes config.options, the same list the adapter shows, so the two
                // stay aligned.
                GuestRegistrationConfigOption option = config.options.get(position);
                guest.setSelectedConfigOption(option);
                guest.configAttributeTypeId = option.optionTypeId;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Only afterTextChanged acts; the other two callbacks are required by TextWatcher.
     */
    private void watch(EditText editText, TextChange change) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                change.changed(s.toString());
            }
        });
    }

    private interface TextChange {
        void changed(String text);
    }

    /**
     * Opens the contact picker; the chosen contact's name fills the guest's names.
     */
    public void importContact() {
        // resolveActivity returns null when no app can pick contacts, and the button then does
        // nothing.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

        if (intent.resolveActivity(this.requireContext().getPackageManager()) != null) {
            this.contactPicker.launch(intent);
        }
    }

    private void onContactPicked(Uri contactUri) {
        // Asks only for the display name; try-with-resources closes the cursor on every return
        // path.
        try (Cursor cursor = this.requireContext().getContentResolver().query(contactUri, new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
            // A null cursor or an empty result leaves the form as it is.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }

            String name = cursor.getString(0);

            if (!Common.isStringValid(name)) {
                return;
            }

            // "Ann Marie Smith" gives first name "Ann Marie" and last name "Smith".
            name = name.trim();
            // After trim, index 0 cannot be a space, so lastSpace > 0 means an inner space. A
            // single word such as "Cher" (lastSpace -1) gives first name "Cher" and clears the
            // last name.
            int lastSpace = name.lastIndexOf(' ');
            String firstName = lastSpace > 0 ? name.substring(0, lastSpace).trim() : name;
            String lastName = lastSpace > 0 ? name.substring(lastSpace + 1).trim() : "";

            // Sets the text fields rather than the guest, so the watchers copy the names into it.
            this.binding.grAeFirstNameEdittext.setText(firstName);
            this.binding.grAeLastNameEdittext.setText(lastName);
        }
    }

    /**
     * The today and tomorrow buttons: the guest's access becomes that whole day.
     */
    public void onDatesButtonClicked(View view) {
        // Any view other than the today button counts as tomorrow.
        boolean today = view == this.binding.grAeTodayButton;

        this.guest.setDateRange(GuestRegistrationBindingAdapter.getDayTimestamp(true, today), GuestRegistrationBindingAdapter.getDayTimestamp(false, today));
    }

    /**
     * Picks the first (start) or last (end) day of access. The start counts from the beginning of
     * its day and the end to the end of its day; a range picked the wrong way round is closed up
     * to the picked day.
     */
    public void onDateClicked(boolean start) {
        // The dialog opens on the stored start or end; the guest's timestamps are in seconds,
        // hence the factor 1000, and a zero value opens at the epoch.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((start ? this.guest.startsAt : this.guest.endsAt) * 1000L);

        DatePickerDialog dialog = new DatePickerDialog(this.requireContext(), (picker, year, month, dayOfMonth) -> {
            Calendar picked = Calendar.getInstance();
            // clear() drops the current time fields, so only the date and time set below count.
            picked.clear();
            picked.set(year, month, dayOfMonth, 0, 0, 0);
            // Seconds since the epoch in local time, cast to int to match the guest's fields.
            int dayStart = (int) (picked.getTimeInMillis() / 1000);
            picked.set(year, month, dayOfMonth, 23, 59, 59);
            int dayEnd = (int) (picked.getTimeInMillis() / 1000);

            // A start picked after the current end also moves the end to that day's end, otherwise
            // the end stays. Example: the end is on day 10 and day 12 is picked as the start, so
            // the range becomes day 12 from 00:00:00 to 23:59:59.
            if (start) {
                this.guest.setDateRange(dayStart, Math.max(dayEnd, this.guest.endsAt));
            } else {
                // Likewise an end picked before the current start pulls the start back to the
                // start of that day.
                this.guest.setDateRange(Math.min(dayStart, this.guest.startsAt), dayEnd);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        dialog.show();
    }

    @Override
    public void leftOptionClicked() {
        // The toolbar's left option acts as back.
        this.requireActivity().onBackPressed();
    }

    /**
     * The right option does nothing on this form.
     */
    @Override
    public void rightOptionClicked() {
    }

    /**
     * REINVITE forces dates-only access in onCreate; the mode is also passed to the binding.
     */
    public enum GuestRegistrationAddEditMode {
        ADD, EDIT, REINVITE
    }

    /**
     * onAttach picks this up from the host activity; it stays null when the host does not
     * implement it.
     */
    public interface GuestRegistrationAddEditListener {
        void saveGuest(GuestRegistrationGuest guest);
    }
}
