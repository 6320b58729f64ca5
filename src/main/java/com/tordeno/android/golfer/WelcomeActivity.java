/*
 * Landing screen shown before a golfer is logged in. onCreate registers two local broadcast
 * receivers and builds the screen in setup from remote configuration. It then forwards to
 * GolferMainActivity when SecurePreferences already holds a golfer_id; otherwise it replays a
 * stored fingerprint match through fingerprintLogin. setup also keeps a push token in
 * gcm_preferences and fetches a new one when none is stored for the current versionCode. Login
 * runs either through a LoginActivity started for result by the sign-in button, or through the
 * golfers/login request in fingerprintLogin. onStop and onResume finish this screen whenever a
 * golfer_id is stored.
 */
package com.tordeno.android.golfer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tordeno.android.golfer.login.LoginActivity;
import com.tordeno.android.golfer.profile.GolferProfileActivity;
import com.tordeno.android.golfer.profile.ProfileActivity;
import com.tordeno.android.golfer.profile.ProfileViewMode;
import com.tordeno.android.golfer.sharemobilekey.data.FingerprintMatchResponse;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.util.HIDMobileAccess;
import com.tordeno.android.util.SecurePreferences;
import com.tordeno.android.util.WebRequest;
import com.tordeno.android.widget.ProgressDialogActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends ProgressDialogActivity {

    private final static String TAG = "WelcomeActivity";
    /**
     * Matches the result in onActivityResult to the LoginActivity started by launchLoginActivity.
     */
    private static final int LOGIN_REQUEST_CODE = 101;

    /**
     * Key of the push token in gcm_preferences; PROPERTY_APP_VERSION is the key of the versionCode
     * the token was saved under.
     */
    public static final String PROPERTY_REG_ID = "registration_id";

    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Assigned the application context near the end of setup, so it stays null if setup returned
     * early. showPrivacyPolicy and the token callback read it.
     */
    Context context;
    String SENDER_ID;
    String regid;
    FirebaseMessaging fcm;

    private Button button1, button2;

    /**
     * True only between onResume and onPause; remoteConfigLoaded treats false as the screen not
     * being in front.
     */
    boolean active = false;

    /**
     * On a ReloadMenu broadcast, a screen that is in the background or not the task root, and that
     * was started from the launcher, finishes instead of rebuilding. Every other case reruns
     * setup, which replaces the whole layout.
     */
    private BroadcastReceiver remoteConfigLoaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!active || !isTaskRoot()) {
                final Intent currentIntent = getIntent();
                final String currentAction = currentIntent.getAction();
                if (currentIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && currentAction != null && currentAction.equals(Intent.ACTION_MAIN)) {
                    WelcomeActivity.this.finish();
                    return;
                }
            }
            WelcomeActivity.this.setup();
        }
    };

    /**
     * A newFingerprintMatch broadcast replays whatever fingerprint response is currently stored.
     */
    private BroadcastReceiver fingerprintResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkForFingerprintMatch();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both receivers stay registered until onDestroy, including when setup finishes the
        // activity at once.
        LocalBroadcastManager.getInstance(this).registerReceiver(remoteConfigLoaded, new IntentFilter("ReloadMenu"));
        LocalBroadcastManager.getInstance(this).registerReceiver(fingerprintResponseReceiver, new IntentFilter("newFingerprintMatch"));
        setup();
        // setup() finishes a launcher start that is not the task root; that task is already running.
        if (isFinishing()) {
            return;
        }

        // This runs after setup(), so the layout is built even when the activity leaves at once.
        String golferId = getGolferId();
        if (golferId != null) {
            startActivity(new Intent(this, GolferMainActivity.class));
            Log.w(TAG, String.format("I'm already logged in as golfer %s. Passing execution to GolferMainActivity.", golferId));
            finish();
            return;
        }
        // No golfer is stored, so a fingerprint match saved earlier is tried. With none stored,
        // nothing happens and the welcome buttons remain.
        checkForFingerprintMatch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the two registrations in onCreate; a receiver left registered would keep this
        // destroyed activity reachable from LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(remoteConfigLoaded);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fingerprintResponseReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once a golfer_id is stored, leaving this screen finishes it, so Back from
        // GolferMainActivity does not return here.
        if (getGolferId() != null) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;

        // Covers coming back to this screen after a login elsewhere has stored a golfer_id.
        if (getGolferId() != null) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent would keep returning the first intent. The launcher checks in
        // setup and remoteConfigLoaded would then test a stale action and category.
        this.setIntent(intent);
    }

    /**
     * Returns the stored golfer_id, which callers treat as null when no golfer is logged in. A new
     * SecurePreferences is opened on every call.
     */
    private String getGolferId() {
        SecurePreferences preferences = new SecurePreferences(this, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
        return preferences.getString("golfer_id");
    }

    private void setup() {
        // A launcher MAIN start that lands on top of an existing task finishes at once, without
        // building the layout. Any other intent, or being the task root, continues.
        if (!isTaskRoot()) {
            final Intent currentIntent = getIntent();
            final String currentAction = currentIntent.getAction();
            if (currentIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && currentAction != null && currentAction.equals(Intent.ACTION_MAIN)) {
                Log.w(TAG, "WelcomeActivity is not the root. Passing execution to GolferMainActivity.");
                finish();
                return;
            }
        }

        // Every call replaces the content view, so button1, button2 and the background are bound
        // again to the new views on each reload.
        setContentView(R.layout.activity_welcome);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        final Typeface mediumFont = ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR);

        // White unless welcome.logintextcolor holds at least three comma-separated decimal parts.
        // For example, "255,128,0" gives Color.rgb(255, 128, 0). Parts after the third are
        // ignored, and fewer than three fall back to R.color.white. A missing "welcome" key or
        // missing "logintextcolor" key, or a part that is not a plain number, leaves white.
        int titleColor = Color.WHITE;
        JSONObject customFontsJSON = ApplicationPS.getInstance().getDictionary("PacesetterCustomFontDetails");
        if (customFontsJSON != null) {
            try {
                JSONObject welcomeDetailsJSON = customFontsJSON.getJSONObject("welcome");
                if (welcomeDetailsJSON != null) {
                    String textColorStr = welcomeDetailsJSON.getString("logintextcolor");
                    String[] textColorParts = textColorStr.split(",");
                    if (textColorParts.length > 2) {
                        titleColor = Color.rgb(
                                Integer.valueOf(textColorParts[0]),
                                Integer.valueOf(textColorParts[1]),
                                Integer.valueOf(textColorParts[2])
                        );
                    } else {
                        titleColor = getResources().getColor(R.color.white);
                    }
                }
            }catch (JSONException | NumberFormatException e){
                Log.d("WelcomeActivity", "CustomFonts Exception");
                e.printStackTrace();
            }

        }

        final RelativeLayout welcome_background = (RelativeLayout) this.findViewById(R.id.activity_welcome_container_view);


        // PacesetterWelcomeArt names a drawable and falls back to the welcome_background string. A
        // name that resolves to no positive resource id keeps the layout's own background.
        String assetName = ApplicationPS.getInstance().getStringJ("PacesetterWelcomeArt", R.string.welcome_background);
        if (Common.isStringValid(assetName)) {
            int resId = Common.getImageResource(this, assetName);
            if (resId > 0) {
                welcome_background.setBackgroundResource(resId);
            }
        }

        button1 = (Button) this.findViewById(R.id.create_account);
        button2 = (Button) this.findViewById(R.id.sign_in);

        final ImageView poweredBy = (ImageView) findViewById(R.id.activity_welcome_powered_by_pt);

        //Set fonts and size to Buttons
        button1.setTypeface(mediumFont);
        button1.setTextSize(ApplicationPS.sharedInstance.fontSizeWithMultiplier(22f));
        button1.setTextColor(titleColor);
        button2.setTypeface(mediumFont);
        button2.setTextSize(ApplicationPS.sharedInstance.fontSizeWithMultiplier(22f));
        button2.setTextColor(titleColor);

        try{
            // Titles are read as pipe-separated lists and only the first part is shown; for
            // example "Sign In|Log In" shows "Sign In". The pipe is escaped because split takes a
            // regular expression.
            String[] buttonOneTitles = ApplicationPS.getInstance().getDictionary("PacesetterGroupConfig").getJSONObject("default").getString("CreateAccountButtonTitle").split("\\|");
            String[] buttonTwoTitles = ApplicationPS.getInstance().getDictionary("PacesetterGroupConfig").getJSONObject("default").getString("SignInButtonTitle").split("\\|");

            // An empty setting splits to one empty string, and "|Join" gives an empty first part,
            // so both hide the button. A missing dictionary or key throws before either button is
            // configured, which leaves both with their layout text and no listener set here.
            if(buttonOneTitles.length == 0 || buttonOneTitles[0].isEmpty()){
                button1.setVisibility(View.GONE);
            } else {
                button1.setText(buttonOneTitles[0]);
                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createAccount(v);
                    }
                });
            }

            if(buttonTwoTitles.length == 0 || buttonTwoTitles[0].isEmpty()){
                button2.setVisibility(View.GONE);
            } else {
                button2.setText(buttonTwoTitles[0]);
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        signIn(v);
                    }
                });
            }

        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }

        // When PoweredByPacesetter is false, the image is removed from its RelativeLayout parent
        // rather than just hidden.
        if (!ApplicationPS.getInstance().getBool("PoweredByPacesetter")) {
            RelativeLayout layout = (RelativeLayout) poweredBy.getParent();
            layout.removeView(poweredBy);
        }


        context = getApplicationContext();
        SENDER_ID = ApplicationPS.getInstance().getStringJ("GCMSenderId", R.string.gcm_sender_id);
        fcm = FirebaseMessaging.getInstance();

        // An empty id means no token is stored or the app's versionCode has changed, so a fresh
        // token is requested.
        regid = getRegistrationId(getApplicationContext());
        if (regid.isEmpty()) {
            registerInBackground();
        }
    }

    /**
     * Opens the profile screen in account creation mode.
     */
    public void createAccount(View v) {

        Intent intent = new Intent(WelcomeActivity.this, ProfileActivity.class);
        intent.putExtra("profile_view_mode_key", ProfileViewMode.CREATE_ACCOUNT);
        startActivity(intent);

    }

    /**
     * Reads this app's versionCode. The lookup of its own package name is not expected to fail,
     * and a failure is rethrown as a RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private SharedPreferences getGCMPreferences() {
        return getSharedPreferences("gcm_preferences", Context.MODE_PRIVATE);
    }

    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences();
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");

        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // A token saved without a version reads back Integer.MIN_VALUE, which differs from a
        // positive versionCode, so it also counts as stale.
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    private void registerInBackground() {
        if (fcm == null) {
            fcm = FirebaseMessaging.getInstance();
        }

        // The listener is bound to this activity and is dropped when the activity stops. If the
        // token arrives after that, or the request fails, nothing is stored and the next setup
        // asks again.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                regid = instanceIdResult.getToken();
                // context is the application context that setup assigns just before it starts this
                // request.
                storeRegistrationId(context, regid);
            }
        });
    }

    public void signIn(View v) {
        // The sign-in button stays hidden until LoginActivity returns a result other than
        // RESULT_OK.
        button2.setVisibility(View.GONE);
        launchLoginActivity();
    }

    public void launchLoginActivity(){
        // Ends any progress still showing, such as one started by fingerprintLogin, before
        // LoginActivity opens.
        endProgress();
        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivityForResult(loginIntent, LOGIN_REQUEST_CODE);
    }

    public void passwordReset(View v) {
        ((ViewFlipper) this.findViewById(R.id.view_flipper_welcome)).showNext();
    }

    public void showPrivacyPolicy(View v) {
        Intent intent = new Intent(context, GolferWebView.class);
        String privurl = "https://assets.example/documents/PrivacyPolicy.pdf";
        intent.putExtra("url", privurl);
        startActivity(intent);
    }


    /**
     * Saves the token together with the current versionCode so that getRegistrationId can detect
     * an app update; apply writes asynchronously.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences();
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

    public void welcomeLoginCancel(View view) {
        ((ViewFlipper) this.findViewById(R.id.view_flipper_welcome)).showPrevious();
    }

    public void welcomePWResetCancel(View v) {
        ((ViewFlipper) this.findViewById(R.id.view_flipper_welcome)).showPrevious();
    }

    @Override
    public void onBackPressed() {
        ViewFlipper viewFlipper = (ViewFlipper) this.findViewById(R.id.view_flipper_welcome);
        // Back first steps the flipper toward its first child, for example from the password reset
        // page, and finishes the activity only from child 0.
        if (viewFlipper.getDisplayedChild() != 0) {
            viewFlipper.showPrevious();
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    public void checkForFingerprintMatch() {
        try {
            SecurePreferences preferences = new SecurePreferences(this, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
            // A missing or empty value means there is nothing to replay; malformed JSON is logged
            // and skipped.
            String responseString = preferences.getString("fingerprint_response");
            if (responseString != null && responseString.length() > 0) {
                Gson gson = new Gson();
                FingerprintMatchResponse fingerprintResponse = gson.fromJson(responseString, FingerprintMatchResponse.class);
                if (fingerprintResponse != null) {
                    fingerprintLogin(fingerprintResponse);
                }
            }
        } catch (JsonSyntaxException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    public void fingerprintLogin(final FingerprintMatchResponse fingerprintResponse) {
        // The progress is ended on every path: in both branches of the response handler and in the
        // outer catch below.
        startProgress("Logging in...");

        final WelcomeActivity thisActivity = this;
        JSONObject json = new JSONObject();
        try {
            json.put("browser_hash", fingerprintResponse.browserHash);
            json.put("deep_link_url", fingerprintResponse.deepLinkUrl);
            json.put("golfer_id", fingerprintResponse.golferId);
            // JSONObject.put with null removes the key, so a hostGolferId of 0 omits
            // host_golfer_id while 42 sends 42.
            json.put("host_golfer_id", fingerprintResponse.hostGolferId == 0 ? null : fingerprintResponse.hostGolferId);
            json.put("client_id", ApplicationPS.getInstance().getStringJ("PacesetterClientID", R.string.client_id));
            // A null matchType throws here and is caught below, which ends the progress without
            // sending the request.
            json.put("login_type", fingerprintResponse.matchType.toString());

            final String url = getString(R.string.api_base_url);
            // Posts the JSON body to golfers/login under the api_base_url resource.
            new WebRequest(this, url) {
                @Override
                public void onPostExecute(String result) {
                    // An empty result is treated as a rejected match; the response code is only
                    // logged.
                    if (result.isEmpty()) {
                        endProgress();

                        Toast toast = Toast.makeText(getBaseContext(), "Sorry, that share mobile link isn't valid.", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
                        Log.d(TAG, "ResponseCode: " + this.responseCode);
                        toast.show();
                    } else {
                        endProgress();
                        Log.i(TAG, "Fingerprint login response received.");

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // golfer_id, salt and group_list are all read before anything is
                            // written. A response missing one of them throws into the catch below,
                            // which leaves stored login state unchanged and the user on this
                            // screen.
                            Integer golferId = jsonObject.getInt("golfer_id");
                            String golferIdString = golferId.toString();
                            final String salt = jsonObject.getString("salt");
                            final String groupList = jsonObject.getString("group_list");
                            SecurePreferences preferences = new SecurePreferences(thisActivity, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
                            preferences.put("golfer_id", golferIdString);
                            preferences.put("salt", salt);
                            preferences.put("group_list", groupList);

                            // A missing invitationCode is stored as an empty string and skips
                            // HIDMobileAccess.
                            final String invitationCode = jsonObject.optString("invitationCode", "");
                            preferences.put("hid_invitation_code", invitationCode);
                            Gson gson = new Gson();
                            String responseString = gson.toJson(fingerprintResponse);
                            // Saving the match back keeps it under fingerprint_response for later
                            // checkForFingerprintMatch calls.
                            preferences.put("fingerprint_response", responseString);

                            if (!invitationCode.isEmpty()) {
                                HIDMobileAccess.getInstance(context);
                            }

                            // These steps follow the preference writes. Finishing last removes
                            // this screen once GolferMainActivity has been started.
                            MemberState.refresh(thisActivity, null);
                            GolferProfileActivity.updateToken(context);
                            ApplicationPS.getInstance().setCurrentGolferGroups(groupList);
                            ApplicationPS.getInstance().logEvent("launches", "");

                            ApplicationPS.getInstance().logEvent("downloads", "");
                            Intent groupsIntent = new Intent(thisActivity, GolferMainActivity.class);
                            startActivity(groupsIntent);
                            finish();
                        } catch (Exception e) {
                            Log.d("fingerprint login", e.toString());
                        }
                    }
                }
            }.execute("golfers/login", "false", "post", json.toString());
        } catch (Exception e) {
            endProgress();
            Log.e(TAG, "Error in fingerprint login: " + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK opens GolferMainActivity with is_login set but does not finish here; onStop
        // finishes this screen if a golfer_id has been stored. Any other result brings the sign-in
        // button back.
        if (requestCode == LOGIN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Intent groupsIntent = new Intent(this, GolferMainActivity.class);
                groupsIntent.putExtra("is_login", true);
                startActivity(groupsIntent);
            } else {
                button2.setVisibility(View.VISIBLE);
            }
        }
    }
}
