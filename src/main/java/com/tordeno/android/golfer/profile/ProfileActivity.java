/*
 * Drives one form through several modes. onCreate picks the mode, setupUI shows only that mode's
 * sections, and edit modes fetch the profile into mProfile before filling the fields. save()
 * validates, copies back only the visible sections, then either posts a new account or puts the
 * whole profile. Session and flag values go to a SecurePreferences store shared with
 * MobileKeyGuestCredentialsActivity, which uses the same store name and key.
 */
package com.tordeno.android.golfer.profile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.tordeno.android.golfer.GolferMainActivity;
import com.tordeno.android.golfer.MemberState;
import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.SecurePreferences;
import com.tordeno.android.util.WebRequest;
import com.tordeno.android.widget.ToolbarActivity;

import org.json.JSONObject;

/**
 * The member's account form. The mode comes from the "profile_view_mode_key" extra:
 * CREATE_ACCOUNT signs a new member up (POST golfers) and opens the main screen; the edit modes
 * load the profile (GET golfers/{id}/profile), change their part of it and save it
 * (PUT golfers/{id}/profile). SHARE_CLUB_LOGIN completes the account of a member who came in
 * through a shared club link, and FORCE_CHANGE_PASSWORD cannot be left without saving.
 */
public class ProfileActivity extends ToolbarActivity implements ToolbarActivity.ToolbarListener {
    /**
     * Callers put a ProfileViewMode value itself, since it is read back with getSerializableExtra.
     */
    public static final String PROFILE_VIEW_MODE_KEY = "profile_view_mode_key";
    private static final String TAG = "ProfileActivity";

    /**
     * Set once in onCreate. Every visibility, validation and save branch reads it.
     */
    protected ProfileViewMode mViewMode;
    /**
     * Null in edit modes until the load succeeds. It also serves as the request body, so fields
     * the mode never shows are sent back with their loaded values.
     */
    private ProfileInfo mProfile;
    private SecurePreferences mPreferences;

    private EditText mFirstNameEditText;
    private EditText mLastNameEditText;
    private EditText mEmailEditText;
    private EditText mPhoneEditText;
    private EditText mMemberNumberEditText;
    private EditText mPostalCodeEditText;
    private EditText mInvitationCodeEditText;
    private EditText mPasswordEditText;
    private EditText mConfirmPasswordEditText;
    private SwitchCompat mInDirectorySwitch;
    private SwitchCompat mShareEmailSwitch;
    private SwitchCompat mSharePhoneSwitch;
    private TextView mErrorTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        mPreferences = new SecurePreferences(this, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
        // Must be read before setupUI, which decides every section's visibility from it.
        mViewMode = getViewMode();

        setupUI();

        if (mViewMode == ProfileViewMode.SHARE_CLUB_LOGIN) {
            // The shared link has done its work once this screen is open: GolferMainActivity
            // reopens this screen through needsProfileSave until the profile is saved.
            mPreferences.removeValue("fingerprint_response");
        }

        // Creating an account starts from an empty ProfileInfo. Edit modes leave mProfile null
        // until loadProfile fills it.
        if (mViewMode.isEditMode()) {
            loadProfile();
        } else {
            mProfile = new ProfileInfo();
        }
    }

    /**
     * The requested mode; a profile update when the caller named none.
     */
    protected ProfileViewMode getViewMode() {
        // GolferProfileActivity overrides this to choose from its boolean "is_edit" extra instead.
        ProfileViewMode mode = (ProfileViewMode) getIntent().getSerializableExtra(PROFILE_VIEW_MODE_KEY);
        return mode == null ? ProfileViewMode.PROFILE_UPDATE : mode;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics names the screen by the mode's title, so each mode is counted apart.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, titleForMode(), null);
    }

    @Override
    public void onBackPressed() {
        // A forced password change is the only way on.
        if (mViewMode != ProfileViewMode.FORCE_CHANGE_PASSWORD) {
            super.onBackPressed();
        }
    }

    private void setupUI() {
        // The fourth argument is false only in a forced password change. It works together with
        // the hidden left button and onBackPressed below.
        setupToolbar(titleForMode(), ApplicationPS.sharedInstance.getMenuSectionColor(),
                ApplicationPS.sharedInstance.getMenuSectionFontColor(),
                mViewMode != ProfileViewMode.FORCE_CHANGE_PASSWORD, true, this);
        // The title is the layout's own view, not the action bar's.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // With the back button also ignored, saving is the only way off this screen.
        if (mViewMode == ProfileViewMode.FORCE_CHANGE_PASSWORD) {
            findViewById(R.id.toolbar_left_button).setVisibility(View.GONE);
        }

        mFirstNameEditText = findViewById(R.id.profile_first_name);
        mLastNameEditText = findViewById(R.id.profile_last_name);
        mEmailEditText = findViewById(R.id.profile_email);
        mPhoneEditText = findViewById(R.id.profile_phone);
        mMemberNumberEditText = findViewById(R.id.profile_member_number);
        mPostalCodeEditText = findViewById(R.id.profile_postal_code);
        mInvitationCodeEditText = findViewById(R.id.profile_invitation_code);
        mPasswordEditText = findViewById(R.id.profile_password);
        mConfirmPasswordEditText = findViewById(R.id.profile_confirm_password);
        mInDirectorySwitch = findViewById(R.id.profile_in_directory);
        mShareEmailSwitch = findViewById(R.id.profile_share_email);
        mSharePhoneSwitch = findViewById(R.id.profile_share_phone);
        mErrorTextView = findViewById(R.id.profile_error_textview);
        // Stays hidden until validation or a request fails.
        mErrorTextView.setVisibility(View.GONE);

        // Section visibility by mode: create shows details, password, member number and invitation
        // code. Profile update shows details and postal code. Both password modes show only the
        // password. The shared-club-link mode shows details and password. Directory settings show
        // only the switches.
        boolean create = mViewMode == ProfileViewMode.CREATE_ACCOUNT;
        findViewById(R.id.profile_details_section).setVisibility(showsDetails() ? View.VISIBLE : View.GONE);
        findViewById(R.id.profile_password_section).setVisibility(showsPassword() ? View.VISIBLE : View.GONE);
        findViewById(R.id.profile_directory_section).setVisibility(mViewMode == ProfileViewMode.DIRECTORY_SETTING ? View.VISIBLE : View.GONE);
        // The member number and invitation code identify a new member; a saved account keeps them.
        mMemberNumberEditText.setVisibility(create ? View.VISIBLE : View.GONE);
        mInvitationCodeEditText.setVisibility(create ? View.VISIBLE : View.GONE);
        mPostalCodeEditText.setVisibility(mViewMode == ProfileViewMode.PROFILE_UPDATE ? View.VISIBLE : View.GONE);
    }

    /**
     * The same predicate drives visibility, validation and copying in save(), so exactly what is
     * shown is checked and sent.
     */
    private boolean showsDetails() {
        return mViewMode == ProfileViewMode.CREATE_ACCOUNT || mViewMode == ProfileViewMode.PROFILE_UPDATE
                || mViewMode == ProfileViewMode.SHARE_CLUB_LOGIN;
    }

    /**
     * The password section and its checks apply to the create, both password and shared-club-link
     * modes.
     */
    private boolean showsPassword() {
        return mViewMode == ProfileViewMode.CREATE_ACCOUNT || mViewMode == ProfileViewMode.CHANGE_PASSWORD
                || mViewMode == ProfileViewMode.FORCE_CHANGE_PASSWORD || mViewMode == ProfileViewMode.SHARE_CLUB_LOGIN;
    }

    /**
     * The default branch covers PROFILE_UPDATE.
     */
    private String titleForMode() {
        switch (mViewMode) {
            case CREATE_ACCOUNT:
                return getString(R.string.profile_title_create_account);
            case CHANGE_PASSWORD:
            case FORCE_CHANGE_PASSWORD:
                return getString(R.string.profile_title_change_password);
            case DIRECTORY_SETTING:
                return getString(R.string.profile_title_directory_settings);
            case SHARE_CLUB_LOGIN:
                return getString(R.string.profile_title_complete_profile);
            default:
                return getString(R.string.profile_title_profile);
        }
    }

    @Override
    public void onLeftItemClicked() {
        onBackPressed();
    }

    @Override
    public void onRightItemClicked() {
        save();
    }

    /**
     * On an empty response the error is shown and mProfile stays null, so save() does nothing. The
     * member id in the path comes from Common.getMemberID.
     */
    private void loadProfile() {
        startProgress(getString(R.string.profile_loading));
        String path = String.format("golfers/%s/profile", Common.getMemberID(this));
        new WebRequest(this, getString(R.string.api_base_url)) {
            @Override
            public void onPostExecute(String response) {
                endProgress();
                if (response.isEmpty()) {
                    showError(getString(R.string.profile_connection_error));
                    return;
                }
                mProfile = new Gson().fromJson(response, ProfileInfo.class);
                // Only the shared-link mode records the server's needsProfileSave flag.
                // updateProfile later overwrites it with "false".
                if (mViewMode == ProfileViewMode.SHARE_CLUB_LOGIN) {
                    mPreferences.put("needsProfileSave", String.valueOf(mProfile.needsProfileSave));
                }
                showProfile();
            }
        }.execute(path, "true", "get");
    }

    /**
     * Fills every field whatever the mode. Hidden ones are never read back, so their values stay
     * as loaded.
     */
    private void showProfile() {
        mFirstNameEditText.setText(mProfile.firstName);
        mLastNameEditText.setText(mProfile.lastName);
        mEmailEditText.setText(mProfile.email);
        mPhoneEditText.setText(mProfile.phone);
        mPostalCodeEditText.setText(mProfile.postalCode);
        mInDirectorySwitch.setChecked(mProfile.inDirectory);
        mShareEmailSwitch.setChecked(mProfile.directoryShareEmail);
        mSharePhoneSwitch.setChecked(mProfile.directorySharePhone);
    }

    /**
     * The first rule the form breaks, or null when it can be sent.
     */
    private String validate() {
        // Checks run in order and return the first failure. With both last name and email empty,
        // only the last-name message shows.
        if (showsDetails()) {
            if (text(mFirstNameEditText).isEmpty()) return getString(R.string.profile_first_name_required);
            if (text(mLastNameEditText).isEmpty()) return getString(R.string.profile_last_name_required);
            if (text(mEmailEditText).isEmpty()) return getString(R.string.profile_email_required);
        }
        if (showsPassword()) {
            // Unlike names, the password is not trimmed, so "abc " and "abc" count as a mismatch.
            String password = mPasswordEditText.getText().toString();
            if (password.isEmpty()) return getString(R.string.profile_password_required);
            if (!password.equals(mConfirmPasswordEditText.getText().toString())) return getString(R.string.profile_password_mismatch);
        }
        return null;
    }

    private void save() {
        // Nothing to save until the profile has loaded.
        if (mProfile == null) return;

        String error = validate();
        if (error != null) {
            showError(error);
            return;
        }
        mErrorTextView.setVisibility(View.GONE);

        // Only fields the mode shows are copied. In an update the rest keep their loaded values in
        // mProfile and are put back unchanged.
        if (showsDetails()) {
            mProfile.firstName = text(mFirstNameEditText);
            mProfile.lastName = text(mLastNameEditText);
            mProfile.email = text(mEmailEditText);
            mProfile.phone = text(mPhoneEditText);
        }
        if (mViewMode == ProfileViewMode.PROFILE_UPDATE) {
            mProfile.postalCode = text(mPostalCodeEditText);
        }
        if (showsPassword()) {
            mProfile.updatedPassword = mPasswordEditText.getText().toString();
        }
        if (mViewMode == ProfileViewMode.DIRECTORY_SETTING) {
            mProfile.inDirectory = mInDirectorySwitch.isChecked();
            mProfile.directoryShareEmail = mShareEmailSwitch.isChecked();
            mProfile.directorySharePhone = mSharePhoneSwitch.isChecked();
        }

        // Every mode other than CREATE_ACCOUNT saves through the same PUT.
        if (mViewMode == ProfileViewMode.CREATE_ACCOUNT) {
            createAccount();
        } else {
            updateProfile();
        }
    }

    private void createAccount() {
        mProfile.clientId = ApplicationPS.getInstance().getStringJ("PacesetterClientID", R.string.client_id);
        mProfile.memberNumber = text(mMemberNumberEditText);
        mProfile.invitationCode = text(mInvitationCodeEditText);
        String organizationCode = ApplicationPS.getInstance().currentOrganizationCode;
        // Uses default_org_code when the app has no organization code that Common.isStringValid
        // accepts.
        mProfile.organizationCode = Common.isStringValid(organizationCode) ? organizationCode : getString(R.string.default_org_code);

        startProgress(getString(R.string.profile_creating_account));
        new WebRequest(this, getString(R.string.api_base_url)) {
            @Override
            public void onPostExecute(String response) {
                endProgress();
                if (response.isEmpty()) {
                    // An empty response means failure. Status 409 shows the email-taken message,
                    // and anything else shows the connection error.
                    showError(responseCode == 409 ? getString(R.string.profile_email_taken) : getString(R.string.profile_connection_error));
                    return;
                }
                try {
                    // A missing key in the reply throws here, shows the connection error and keeps
                    // the member on the form.
                    storeSession(new JSONObject(response));
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                    showError(getString(R.string.profile_connection_error));
                    return;
                }
                // Finishing keeps back from returning to the sign-up form. "is_login" tells the
                // main screen it follows a sign-in.
                Intent intent = new Intent(ProfileActivity.this, GolferMainActivity.class);
                intent.putExtra("is_login", true);
                startActivity(intent);
                finish();
            }
        }.execute("golfers", "false", "post", new Gson().toJson(mProfile));
    }

    /**
     * Keeps the new member's sign-in the way LoginActivity keeps a login.
     */
    private void storeSession(JSONObject session) throws Exception {
        // The server sends golfer_id as a number. It is stored as text, e.g. 1234 becomes "1234".
        String golferID = Integer.valueOf(session.getInt("golfer_id")).toString();
        String groupList = session.getString("group_list");
        String organizationCode = session.getString("organization_code");
        mPreferences.put("golfer_id", golferID);
        mPreferences.put("salt", session.getString("salt"));
        mPreferences.put("group_list", groupList);
        mPreferences.put("organization_code", organizationCode);
        FirebaseAnalytics.getInstance(this).setUserId(golferID);

        ApplicationPS.getInstance().logEvent("downloads", "");
        ApplicationPS.getInstance().setCurrentGolferGroups(groupList);
        ApplicationPS.getInstance().currentOrganizationCode = organizationCode;

        // Runs after the session values are stored, with the push-token update last.
        MemberState.refresh(this, null);
        GolferProfileActivity.updateToken(this);
    }

    private void updateProfile() {
        startProgress(getString(R.string.profile_saving));
        String path = String.format("golfers/%s/profile", Common.getMemberID(this));
        new WebRequest(this, getString(R.string.api_base_url)) {
            @Override
            public void onPostExecute(String response) {
                endProgress();
                if (response.isEmpty()) {
                    // The same failure mapping as sign-up: 409 means the email is taken.
                    showError(responseCode == 409 ? getString(R.string.profile_email_taken) : getString(R.string.profile_connection_error));
                    return;
                }
                // Marks the shared-link profile as saved.
                if (mViewMode == ProfileViewMode.SHARE_CLUB_LOGIN) {
                    mPreferences.put("needsProfileSave", "false");
                }
                // Member state is reloaded only when names or email could have changed.
                if (showsDetails()) {
                    MemberState.refresh(ProfileActivity.this, null);
                }
                Toast.makeText(ProfileActivity.this, R.string.profile_saved, Toast.LENGTH_SHORT).show();
                // Lets a caller that started this screen for a result know the save went through.
                setResult(RESULT_OK);
                finish();
            }
        }.execute(path, "true", "put", new Gson().toJson(mProfile), "true");
    }

    private void showError(String message) {
        mErrorTextView.setText(message);
        mErrorTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Trims surrounding whitespace, so a field holding only spaces counts as empty.
     */
    private static String text(EditText editText) {
        return editText.getText().toString().trim();
    }
}
