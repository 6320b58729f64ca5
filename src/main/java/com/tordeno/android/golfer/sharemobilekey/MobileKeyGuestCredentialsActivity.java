/*
 * onCreate reads the FingerprintMatchResponse passed in the intent and wires the two buttons.
 * submit() validates the name, sends it with the match's browser hash, host golfer id and this
 * device's id, and handles the Retrofit reply on the callback. On success the same screen turns
 * into a confirmation whose single button just closes it. The shared link lives under
 * "fingerprint_response" in the SecurePreferences store that ProfileActivity also opens. Both a
 * successful redeem and cancel remove it.
 */
package com.tordeno.android.golfer.sharemobilekey;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.entities.MobileKey;
import com.tordeno.android.golfer.sharemobilekey.data.FingerprintMatchResponse;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.SecurePreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Opened by GolferMainActivity when the app was started from a link by which a member shared a
 * mobile key (extra "fingerprint_response"). The guest gives their name; the server issues the
 * key, which is stored for this golfer. Either way out drops the stored link, so the main screen
 * shows again afterwards.
 */
public class MobileKeyGuestCredentialsActivity extends Activity {
    /**
     * Null when the intent carries no match. Submitting is then disabled from the start.
     */
    private FingerprintMatchResponse mMatch;
    private TextView mMessageTextView;
    private EditText mFirstNameEditText;
    private EditText mLastNameEditText;
    private TextView mErrorTextView;
    private Button mSubmitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_key_guest_credentials);
        mMatch = (FingerprintMatchResponse) getIntent().getSerializableExtra("fingerprint_response");

        mMessageTextView = findViewById(R.id.mkg_message_textview);
        mFirstNameEditText = findViewById(R.id.mkg_first_name_edittext);
        mLastNameEditText = findViewById(R.id.mkg_last_name_edittext);
        mErrorTextView = findViewById(R.id.mkg_error_textview);
        mSubmitButton = findViewById(R.id.mkg_submit_button);
        mSubmitButton.setOnClickListener(v -> submit());
        findViewById(R.id.mkg_cancel_button).setOnClickListener(v -> close());

        // The screen stays open to show the error. Only cancel remains usable, and it still drops
        // the stored link.
        if (mMatch == null) {
            showError(getString(R.string.mkg_link_invalid));
            mSubmitButton.setEnabled(false);
        }
    }

    private void submit() {
        String firstName = mFirstNameEditText.getText().toString().trim();
        String lastName = mLastNameEditText.getText().toString().trim();
        // Both names are trimmed first, so a name of only spaces is rejected.
        if (firstName.isEmpty() || lastName.isEmpty()) {
            showError(getString(R.string.mkg_name_required));
            return;
        }
        mErrorTextView.setVisibility(View.GONE);
        // Disabled while the request is in flight so a second tap cannot send it twice. Every
        // failure path enables it again.
        mSubmitButton.setEnabled(false);

        MobileKeyShareService.GuestCredentials credentials = new MobileKeyShareService.GuestCredentials();
        credentials.browserHash = mMatch.browserHash;
        credentials.hostGolferId = mMatch.hostGolferId;
        credentials.firstName = firstName;
        credentials.lastName = lastName;
        // The device's Settings.Secure.ANDROID_ID identifies which device receives the key.
        credentials.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        MobileKeyShareService service = Common.getRetrofit(this).create(MobileKeyShareService.class);
        service.redeemSharedKey(Common.getMemberID(this), credentials).enqueue(new Callback<MobileKey>() {
            @Override
            public void onResponse(Call<MobileKey> call, Response<MobileKey> response) {
                // A 2xx status is not enough: the body must carry key data that
                // Common.isStringValid accepts, or the reply counts as a bad link.
                if (response.isSuccessful() && response.body() != null && Common.isStringValid(response.body().keyData)) {
                    response.body().saveForGolfer(MobileKeyGuestCredentialsActivity.this);
                    // The link is dropped only after the key is saved, so a failed save attempt
                    // can be retried from the same link.
                    forgetLink();
                    mMessageTextView.setText(R.string.mkg_key_ready);
                    mFirstNameEditText.setVisibility(View.GONE);
                    mLastNameEditText.setVisibility(View.GONE);
                    findViewById(R.id.mkg_cancel_button).setVisibility(View.GONE);
                    // The submit button becomes the confirmation's OK and only closes the screen.
                    // The link was already removed above.
                    mSubmitButton.setText(R.string.ok);
                    mSubmitButton.setEnabled(true);
                    mSubmitButton.setOnClickListener(v -> finish());
                } else {
                    mSubmitButton.setEnabled(true);
                    // Status 410 shows the link-used message. Any other unsuccessful reply, or one
                    // without key data, shows the invalid-link message.
                    showError(getString(response.code() == 410 ? R.string.mkg_link_used : R.string.mkg_link_invalid));
                }
            }

            @Override
            public void onFailure(Call<MobileKey> call, Throwable t) {
                // On a network failure the link is kept, so the guest can try again.
                mSubmitButton.setEnabled(true);
                showError(getString(R.string.mkg_network_error));
            }
        });
    }

    private void showError(String message) {
        mErrorTextView.setText(message);
        mErrorTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Cancelling drops the link before closing, so the main screen does not bring this screen
     * back.
     */
    private void close() {
        forgetLink();
        finish();
    }

    /**
     * Opens the store under the same name and key as ProfileActivity, so this removes the same
     * entry that ProfileActivity clears.
     */
    private void forgetLink() {
        new SecurePreferences(this, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true)
                .removeValue("fingerprint_response");
    }
}
