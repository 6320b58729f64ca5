/*
 * Shows a dialog-styled form that serves two modes, signing in and requesting a password reset,
 * chosen by one flag. A tap on the main button hides the keyboard and checks that both fields are
 * filled. It then posts either the login or the reset request through a WebRequest, and that
 * request's onPostExecute handles the reply. A successful login stores the returned golfer data in
 * SecurePreferences, updates shared ApplicationPS state and finishes with RESULT_OK, while cancel
 * finishes with RESULT_CANCELED. switchMode and showError both re-enable the button and reset its
 * label from the flag, so errors and mode changes pass through them to leave the form usable.
 */
package com.tordeno.android.golfer.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordeno.android.golfer.DialogView;
import com.tordeno.android.golfer.GolferWebView;
import com.tordeno.android.golfer.MemberState;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.profile.GolferProfileActivity;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.HIDMobileAccess;
import com.tordeno.android.util.SecurePreferences;
import com.tordeno.android.util.WebRequest;
import com.tordeno.android.widget.EditTextField;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private TextView mDescriptionTextView;
    private EditTextField mUsernameEditText;
    private EditTextField mBottomEditText;
    private TextView mForgotPasswordTextView;
    private TextView mErrorTextView;
    private Button mLoginButton;

    /**
     * True while the form is in password-reset mode. It decides the button label, the bottom
     * field's hint, input type and masking, which request a tap sends, and what back and cancel
     * do.
     */
    private boolean mShowingForgotPassword = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        setTheme(R.style.AppTheme_Dialog);
        overridePendingTransition(R.anim.slide_up_anim, R.anim.no_change_anim);
        // A tap outside the dialog-styled window does not close it, so the screen is left through
        // cancel, back or a completed login instead.
        setFinishOnTouchOutside(false);

        setupUI();
    }

    @Override
    public void onBackPressed() {
        // In reset mode, back returns to the login form instead of closing the screen, the same
        // rule onCancelClicked keeps.
        if (mShowingForgotPassword) {
            switchMode(false);
        } else {
            super.onBackPressed();
        }
    }

    // Setup UI
    private void setupUI() {
        // Set dialog width and dim amount
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width becomes 80% of the screen width. The height is left unchanged.
        getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.8), params.height);
        params.dimAmount = 0.8f;

        // Set logo view background color
        ImageView logoImageView = (ImageView) findViewById(R.id.login_logo);
        // mutate() gives this view its own drawable state, so tinting it with the login color does
        // not tint other users of the same background drawable.
        logoImageView.getBackground().mutate().setTint(ApplicationPS.sharedInstance.getLoginColor());

        // Set logo
        int drawableId = this.getResources().getIdentifier("login_logo", "drawable", this.getPackageName());
        // getIdentifier returns 0 when the package has no drawable named login_logo, and in that
        // case the layout's own image is kept.
        if (drawableId != 0) {
            logoImageView.setImageResource(drawableId);
        }

        // Description text view
        mDescriptionTextView = (TextView)findViewById(R.id.login_description_textview);
        mDescriptionTextView.setVisibility(View.GONE);

        // Username edit text
        mUsernameEditText = (EditTextField) findViewById(R.id.login_username_edittext);
        mUsernameEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        mUsernameEditText.setTextSize(ApplicationPS.sharedInstance.getLoginBodyTextSize());

        // Bottom text edit
        mBottomEditText = (EditTextField) findViewById(R.id.login_bottom_edittext);
        mBottomEditText.setHint("Password");
        // The visible-password input type keeps the keyboard in that layout, while the
        // transformation method masks what is shown. switchMode restores this same pair when
        // leaving reset mode.
        mBottomEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        mBottomEditText.setTransformationMethod(new PasswordTransformationMethod());
        mBottomEditText.setTextSize(ApplicationPS.sharedInstance.getLoginBodyTextSize());

        // Forgot password text view
        mForgotPasswordTextView = (TextView)findViewById(R.id.login_forgot_password_textview);

        // Error text view
        mErrorTextView = (TextView)findViewById(R.id.login_error_textview);
        mErrorTextView.setVisibility(View.GONE);

        // Login button
        mLoginButton = (Button) findViewById(R.id.login_button);
        // SRC mode replaces the background's pixels with the login color, and mutate() keeps the
        // change off other views sharing the drawable.
        mLoginButton.getBackground().mutate().setColorFilter(ApplicationPS.sharedInstance.getLoginColor(), PorterDuff.Mode.SRC);
        mLoginButton.setText(mShowingForgotPassword ? "Submit" : "Login");
        mLoginButton.setTextSize(ApplicationPS.sharedInstance.getLoginTextSize());

        // Cancel button
        TextView cancelButton = (TextView)findViewById(R.id.login_cancel_button);
        cancelButton.setTextColor(ApplicationPS.sharedInstance.getLoginCancelColor());
    }

    /**
     * Moves the form between login (false) and password reset (true). The button is re-enabled and
     * the bottom field cleared, so a typed password is not carried into the email field or the
     * reverse. The username field is kept because both requests send it.
     */
    private void switchMode(boolean passwordReset) {
        disableLoginButton(false);

        mShowingForgotPassword = passwordReset;
        mBottomEditText.setText("");
        mErrorTextView.setVisibility(View.GONE);

        mLoginButton.setText(mShowingForgotPassword ? "Submit" : "Login");

        if (mShowingForgotPassword) {
            mDescriptionTextView.setVisibility(View.VISIBLE);
            mForgotPasswordTextView.setVisibility(View.GONE);
            // Email keyboard layout with no masking, so the address is shown as typed.
            mBottomEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            mBottomEditText.setTransformationMethod(null);
            mBottomEditText.setHint("Email address");
        } else {
            mDescriptionTextView.setVisibility(View.GONE);
            mForgotPasswordTextView.setVisibility(View.VISIBLE);
            mBottomEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mBottomEditText.setTransformationMethod(new PasswordTransformationMethod());
            mBottomEditText.setHint("Password");
        }
    }

    // Action when user clicked on cancel button on the bottom
    private void onLoginCancelClicked() {
        Intent resultIntent = new Intent();
        // Reports RESULT_CANCELED with an empty intent to the starting screen, as against
        // RESULT_OK after a successful login.
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    // Disable or enable login button
    private void disableLoginButton(boolean disable) {
        // 0.7 alpha dims the button while a request runs, and disabling it blocks repeat taps
        // until showError, switchMode or the finish after a successful login.
        mLoginButton.setAlpha(disable ? 0.7f : 1.0f);
        mLoginButton.setEnabled(disable ? false : true);
    }

    // Login web service
    private void login() {
        // Builds the body from the username and password fields plus course and client IDs read
        // through ApplicationPS, then posts it to golfers/login and handles the reply in
        // onPostExecute.
        JSONObject jsonParam = new JSONObject();

        try {
            jsonParam.put("email", mUsernameEditText.getText().toString());
            jsonParam.put("password", mBottomEditText.getText().toString());
            jsonParam.put("course_id", ApplicationPS.getInstance().getStringJ("PacesetterCourseID", R.string.course_id));
            jsonParam.put("client_id", ApplicationPS.getInstance().getStringJ("PacesetterClientID", R.string.client_id));

            // Captured as final locals so the anonymous WebRequest can compare the returned client
            // ID with this app's own.
            final String clientID = ApplicationPS.getInstance().getStringJ("PacesetterClientID", R.string.client_id);
            final boolean isPrivateApp = ApplicationPS.getInstance().getBool("PacesetterIsPrivateApp");
            final LoginActivity thisActivity = this;
            WebRequest request = new WebRequest(this, getString(R.string.api_base_url)) {
                @Override
                public void onPostExecute(String response) {
                    // An empty reply body is treated as rejected credentials.
                    if(response.isEmpty()) {
                        showError("Invalid credentials. Please adjust your username and/or password.");
                    } else {
                        try {
                            JSONObject resobject = new JSONObject(response);
                            // golfer_id arrives as a number and is kept as its decimal string,
                            // e.g. 1234 becomes "1234". getInt and getString throw for missing
                            // keys, which lands in the catch below, while invitationCode is
                            // optional and defaults to empty.
                            String golferID = Integer.valueOf(resobject.getInt("golfer_id")).toString();
                            String clientIDRemote = resobject.getString("client_id");
                            String salt = resobject.getString("salt");
                            String pacesetterGroupList = resobject.getString("group_list");
                            String invitationCode = resobject.optString("invitationCode", "");
                            String organizationCode = resobject.getString("organization_code");

                            // In a private app, an account belonging to another client is refused
                            // with a credentials message before anything is stored.
                            if (!clientIDRemote.equals(clientID) && isPrivateApp) {
                                showError("Invalid Username or Password");
                                return;
                            }

                            // Writes the returned values into the SecurePreferences store named
                            // secure-preferences; the invitation code is written even when empty.
                            SecurePreferences preferences = new SecurePreferences(thisActivity, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
                            preferences.put("golfer_id", golferID);
                            preferences.put("salt", salt);
                            preferences.put("group_list", pacesetterGroupList);
                            preferences.put("organization_code", organizationCode);
                            preferences.put("hid_invitation_code", invitationCode);
                            // Ties later analytics events to this golfer's ID.
                            FirebaseAnalytics.getInstance(thisActivity).setUserId(golferID);

                            if(!invitationCode.isEmpty()) {
                                // Called only when the reply carried a non-empty invitation code.
                                HIDMobileAccess.getInstance(context);
                            }

                            ApplicationPS.getInstance().logEvent("launches", "");
                            ApplicationPS.getInstance().logEvent("downloads", "");
                            // The group list and organization code are also put on the
                            // ApplicationPS instance, besides being stored above.
                            ApplicationPS.getInstance().setCurrentGolferGroups(pacesetterGroupList);
                            ApplicationPS.getInstance().currentOrganizationCode = organizationCode;

                            // Member state is refreshed and the token updated before RESULT_OK is
                            // set and the screen closes.
                            MemberState.refresh(thisActivity, null);
                            GolferProfileActivity.updateToken(context);
                            Intent resultIntent = new Intent();
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        } catch (Exception e) {
                            // Any parse failure or exception from the steps above shows this
                            // message, and showError re-enables the button.
                            showError("Please check your internet connection and try again.");
                            Log.d("login", e.toString());
                        }
                    }
                }
            };

            // WebRequest takes its arguments by position: endpoint path, a "false" flag, HTTP
            // method and JSON body.
            request.execute(new String[]{ "golfers/login", "false", "post", jsonParam.toString() });

        } catch (Exception exception) {
            Log.e("LoginActivity", exception.getMessage());
        }
    }

    /**
     * Sends the bottom field as email and the top field as username, with the client ID, to
     * golfers/resetpassword. The reply body is not examined: once the request completes, the
     * request-received dialog appears, and its OK button dismisses it and returns the form to
     * login mode.
     */
    private void submitPasswordReset() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("email", mBottomEditText.getText().toString());
            jsonObject.put("username", mUsernameEditText.getText().toString());
            jsonObject.put("client_id", ApplicationPS.getInstance().getStringJ("PacesetterClientID", R.string.client_id));

            WebRequest request = new WebRequest(this, getString(R.string.api_base_url)) {
                @Override
                public void onPostExecute(String response) {
                    DialogView dialog = DialogView.newInstance(getString(R.string.login_request_received), getString(R.string.login_reset_password_instructions), getString(R.string.ok), null);

                    dialog.setOnPositiveButtonClickListener(() -> {
                        dialog.dismiss();
                        switchMode(false);
                    });

                    dialog.setPositiveButtonColor(ApplicationPS.sharedInstance.getLoginColor());
                    dialog.show(getSupportFragmentManager(), "dialog_view");
                }
            };

            request.execute(new String[]{ "golfers/resetpassword", "false", "post", jsonObject.toString() });

        } catch (Exception exception) {
            // Reached if building the body or starting the request throws.
            showError("Please check your internet connection and try again.");
            Log.d("login", exception.toString());
        }
    }

    /**
     * Re-enables the button and restores the mode label, replacing the "Submitting..." or "Logging
     * in..." text set by onLoginClicked, then shows the message.
     */
    private void showError(String message) {
        disableLoginButton(false);
        mErrorTextView.setVisibility(View.VISIBLE);
        mErrorTextView.setText(message);
        mLoginButton.setText(mShowingForgotPassword ? "Submit" : "Login");
    }

    // Events

    public void onForgotPasswordClicked(View view) {
        // Toggles the mode, so the same view switches to reset and back.
        switchMode(!mShowingForgotPassword);
    }

    public void onLoginClicked(View view) {
        // Disabled before validation, and each failed check goes through showError, which enables
        // it again, so an empty field does not leave the button disabled.
        disableLoginButton(true);

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mUsernameEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mBottomEditText.getWindowToken(), 0);

        // Only an empty field fails; whitespace-only input passes and is sent as typed.
        if (mUsernameEditText.getText().length() <= 0) {
            showError("The username field is required.");
            return;
        }

        if (mBottomEditText.getText().length() <= 0) {
            // In reset mode the bottom field holds the email, so the message names that field.
            showError(mShowingForgotPassword ? "The email field is required" : "The password field is required");
            return;
        }

        mErrorTextView.setVisibility(View.GONE);
        mLoginButton.setText(mShowingForgotPassword ? "Submitting..." : " Logging in...");

        if (mShowingForgotPassword) {
            submitPasswordReset();
        } else {
            login();
        }
    }

    public void onCancelClicked(View view) {
        // Same rule as onBackPressed: in reset mode cancel only leaves reset mode.
        if (mShowingForgotPassword) {
            switchMode(false);
        } else {
            onLoginCancelClicked();
        }
    }

    public void onPrivacyPolicyClicked(View view) {
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // If either storage permission is missing, the request is made with code 100 and this tap
        // opens nothing, so the user taps again after granting.
        if (needsPermission(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 100);
        } else {
            String privacyPolicyUrl = ApplicationPS.sharedInstance.getStringJ("PrivacyPolicyUrl", R.string.privacy_policy_url);

            // A null or empty configured URL falls back to a fixed PDF address.
            if (privacyPolicyUrl == null || privacyPolicyUrl.length() == 0) {
                privacyPolicyUrl = "https://assets.example/documents/PrivacyPolicy.pdf";
            }

            Intent golferWebViewIntent = new Intent(this, GolferWebView.class);
            golferWebViewIntent.putExtra("url", privacyPolicyUrl);
            startActivity(golferWebViewIntent);
        }
    }

    /**
     * Returns true at the first permission not granted, and false when all are granted or the
     * array is empty.
     */
    private static Boolean needsPermission(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }

        return false;
    }
}
