/*
 * Drives the home screen. It lays out a background chosen by remote configuration (a still image,
 * a GIF, a scrolling panorama or a muted video), an optional logo, a column of home buttons and a
 * sliding side menu. onCreate binds the views and preferences and registers local broadcast
 * receivers. onResume first sends any pending fingerprint or profile work to other screens. On the
 * first full resume it requests permissions, checks for an app update and calls configureLayout,
 * which builds the menu and hands the config to setupBackgroundDetails and then setupButtons.
 * Permission results chain base, location and background-location requests, and broadcasts rebuild
 * the layout, close the menu or open a group chat.
 */
package com.tordeno.android.golfer;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.installations.FirebaseInstallations;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tordeno.android.golfer.entities.ExecutableAction;
import com.tordeno.android.golfer.entities.MemberHIDInvitation;
import com.tordeno.android.golfer.entities.MobileKey;
import com.tordeno.android.golfer.groups.GroupChatActivity;
import com.tordeno.android.golfer.groups.models.SocialGroup;
import com.tordeno.android.golfer.groups.services.SocialGroupService;
import com.tordeno.android.golfer.profile.ProfileActivity;
import com.tordeno.android.golfer.profile.ProfileViewMode;
import com.tordeno.android.golfer.prompts.AnnoyatronManager;
import com.tordeno.android.golfer.resource.models.AppInfo;
import com.tordeno.android.golfer.sharemobilekey.MobileKeyGuestCredentialsActivity;
import com.tordeno.android.golfer.sharemobilekey.data.FingerprintMatchResponse;
import com.tordeno.android.golfer.versionupdate.VersionUpdateResponse;
import com.tordeno.android.golfer.versionupdate.VersionUpdateService;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.DebugModeGestureListener;
import com.tordeno.android.util.FontType;
import com.tordeno.android.util.HIDMobileAccess;
import com.tordeno.android.util.LauncherFactory;
import com.tordeno.android.util.MenuBuilder;
import com.tordeno.android.util.MenuItem;
import com.tordeno.android.util.PromptManager;
import com.tordeno.android.util.SecurePreferences;
import com.tordeno.android.widget.GifImageView;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Each background view this activity creates is held in a field, so every reconfiguration can
 * remove the previous view before adding its replacement.
 */
public class GolferMainActivity extends ProgressDialogActivity {
    /**
     * Lets lambdas and anonymous classes reach the activity without writing
     * GolferMainActivity.this.
     */
    final GolferMainActivity self = this;

    /**
     * Has the same value, 100, as BASE_PERMISSIONS_REQUEST_CODE, so the result of the request made
     * in onResume is handled by the base-permission branch of onRequestPermissionsResult.
     */
    public static final int MAIN_PERMISSION_REQUEST_CODE = 100;

    public static boolean annoying = false;
    /**
     * Stays null until buildMenu runs. onResume reads null as "first full load still pending" and
     * runs the update check then; onBackPressed, showMenu and hideMenu all act on this menu.
     */
    private SlidingMenu menu;

    static final String TAG = GolferMainActivity.class.getName();

    private ImageView logoImgView;
    private ImageView  poweredByImageView;
    /**
     * Buttons added by the last setupButtons call, kept so the next call can take them out of the
     * container before adding a fresh set.
     */
    private List<Button> currentHomeButtons;
    private ImageButton menuButton;
    /**
     * The GIF and panorama views last inserted into the container; each new background removes the
     * matching old view first, so they never pile up.
     */
    private GifImageView currentGIFView;
    private ImageView currentPanoView;
    private RelativeLayout containerLayout;

    private VideoView videoView;
    private WebView webView;
    /**
     * Receives every touch through dispatchTouchEvent and passes it to the debug-mode gesture
     * listener.
     */
    private GestureDetectorCompat gestureDetector;

    /**
     * The last background config applied. setupBackgroundDetails compares its JSON text with the
     * incoming config and skips rebuilding a background whose text has not changed.
     */
    private JSONObject lastBGDetails = new JSONObject();
    /**
     * The background kind taken from the config's use key. It starts as still, so onResume does
     * not try to pick a panorama before any config has been read.
     */
    private String useType = "still";
    /**
     * Comma-separated panorama names or URLs, stored when use is panoramics so that each resume
     * can pick one afresh.
     */
    private String panoramaList = "";
    /**
     * Static and reassigned in every onCreate; onResume and updateEndpoint read stored values
     * through it.
     */
    public static SecurePreferences preferences;

    /**
     * Set to true once onResume has run the first full load. Later resumes return before the
     * permission, update-check and layout steps.
     */
    private Boolean finishedLoading = false;
    /**
     * True when the launching intent carried is_login. After the base permissions are answered, it
     * selects the LOGIN prompt instead of going on to ask for location.
     */
    private boolean mIsFromLogin;


    /**
     * Asked for after the base set when the user did not come from login; the result then leads to
     * the background-location request on Android Q and later.
     */
    private final String[] mLocationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Checked on each first full load; if any one of these is missing, the whole array is
     * requested together.
     */
    private final String[] mBasePermissions = {
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS
    };

    /**
     * Request codes link each permission result to its stage: 100 for base, 101 for foreground
     * location and 102 for background location.
     */
    public static final int BASE_PERMISSIONS_REQUEST_CODE = 100;
    public static final int LOCATION_PERMISSIONS_REQUEST_CODE = 101;
    public static final int LOCATION_PERMISSIONS_ALWAYS_CODE = 102;

    /**
     * Picasso target for remote panoramas. It is held in a field because Picasso keeps targets
     * only weakly. A failed load leaves the current background as it is.
     */
    private Target bmpPanoLoader = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            animatePano(bitmap, 0);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * Runs a full configureLayout on ReloadMenu, which hideMenu itself sends.
     */
    private BroadcastReceiver reloadMenu = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            configureLayout();
        }
    };

    /**
     * Closes the side menu when a HideMenu broadcast arrives.
     */
    private BroadcastReceiver hideMenu = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideMenu();
        }
    };

    /**
     * On newIncomingGroupMessage, shows the message text in a dialog. OK fetches the group named
     * by the groupId extra and opens GroupChatActivity with that group serialized as JSON; Dismiss
     * does nothing.
     */
    private BroadcastReceiver newIncomingGroupMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Built up front but run only if the user picks OK; it reads both the member ID and
            // groupId from the broadcast.
            Runnable getGroupRunnable = () -> {
                SocialGroupService socialGroupService = Common.getRetrofit(context).create(SocialGroupService.class);
                String userID = Common.getMemberID(context);
                if (intent.getStringExtra("groupId") != null) {
                    socialGroupService.fetchGroup(userID, intent.getStringExtra("groupId")).enqueue(new Callback<List<SocialGroup>>() {
                        @Override
                        public void onResponse(Call<List<SocialGroup>> call, Response<List<SocialGroup>> response) {
                            // Opens only the first group of a non-empty successful result. Empty,
                            // error or null responses just log.
                            if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                                SocialGroup group = response.body().get(0);
                                String groupJSON = new Gson().toJson(group);
                                Intent i = new Intent(context, GroupChatActivity.class);
                                i.putExtra("group", groupJSON);
                                startActivity(i);
                            } else {
                                Log.d(TAG, "Error retrieving social group");
                            }
                        }

                        @Override
                        public void onFailure(Call<List<SocialGroup>> call, Throwable t) {
                            Log.d(TAG, "Error retrieving social group");
                        }
                    });
                } else {
                    Log.d(TAG, "GroupId was null");
                }
            };
            // With no newmessage extra, no dialog is shown and the group is never fetched.
            if (intent.getStringExtra("newmessage")  != null) {
                Common.showAlertDialog(GolferMainActivity.this,
                        "New Message", intent.getStringExtra("newmessage"),
                        getString(R.string.ok), "Dismiss", getGroupRunnable, null, null);
            } else {
                Log.d("TAG", "NewMessage was null");
            }


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound here, but the layout itself is built later, in onResume or on a
        // ReloadMenu broadcast.
        setContentView(R.layout.activity_golfer_main);

        containerLayout = findViewById(R.id.activity_golfer_main_layout);
        menuButton = findViewById(R.id.golfer_main_show_menu);
        poweredByImageView = findViewById(R.id.golfer_main_powered_by_pt);
        videoView = findViewById(R.id.mVideoView);
        webView = findViewById(R.id.mWebView);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Must be assigned before onResume and onStart, since both read it without a null check.
        preferences =  new SecurePreferences(this,
                "secure-preferences",
                "SECURE_PREFERENCES_KEY_PLACEHOLDER",
                true);

        // The three receivers registered here are unregistered again in onDestroy.
        LocalBroadcastManager.getInstance(self).registerReceiver(
                newIncomingGroupMessage, new IntentFilter("newIncomingGroupMessage")
        );
        LocalBroadcastManager.getInstance(self).registerReceiver(reloadMenu, new IntentFilter("ReloadMenu"));
        LocalBroadcastManager.getInstance(self).registerReceiver(hideMenu, new IntentFilter("HideMenu"));

        this.gestureDetector = new GestureDetectorCompat(this, new DebugModeGestureListener(this));

        NotificationReceiver.handleSurveyNotification(this);
        // Read later in onRequestPermissionsResult to choose between the login prompt and the
        // location request.
        mIsFromLogin = getIntent().getBooleanExtra("is_login", false);

    }

    @Override
    protected void onResume() {
        // The flow has three stages. A stored fingerprint response takes priority and only
        // redirects. Otherwise a pending profile save, the first-load work and the layout run in
        // order. The mobile-key refresh at the end runs after the fingerprint branch and after a
        // first full load. The early returns at the profile-save and finishedLoading checks skip
        // it on other resumes.
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if(preferences.getString("fingerprint_response") != null) {
            Gson gson = new Gson();
            // The stored JSON decides the destination: MOBILE_KEY opens guest credentials with the
            // response attached, SHARE_THIS_CLUB opens the profile in share-club mode, and any
            // other type starts nothing.
            FingerprintMatchResponse response = gson.fromJson(preferences.getString("fingerprint_response"), FingerprintMatchResponse.class);
            Intent intent = null;
            if (response.matchType == FingerprintMatchResponse.FingerprintMatchType.MOBILE_KEY) {
                intent = new Intent(GolferMainActivity.this, MobileKeyGuestCredentialsActivity.class);
                intent.putExtra("fingerprint_response", response);
            } else if (response.matchType == FingerprintMatchResponse.FingerprintMatchType.SHARE_THIS_CLUB) {
                    intent = new Intent(self, ProfileActivity.class);
                    intent.putExtra("profile_view_mode_key", ProfileViewMode.SHARE_CLUB_LOGIN);
            }
            if (intent != null) {
                startActivity(intent);
            }
        } else {

            // Each resume that has a panorama list shows a newly chosen random panorama, even
            // after the first load.
            if (useType.contains("panoramics")) {
                String tmp = randomizePano(panoramaList);
                loadPanorama(tmp);
            }

            final String needsProfileSave = preferences.getString("needsProfileSave");

            // The check ignores case. Returning here leaves finishedLoading false, so the full
            // load still runs on a later resume.
            if(needsProfileSave != null && needsProfileSave.equalsIgnoreCase("true")) {
                final Intent i = new Intent(self, ProfileActivity.class);
                i.putExtra("profile_view_mode_key", ProfileViewMode.SHARE_CLUB_LOGIN);
                startActivity(i);
                return;
            }

            if (finishedLoading) return;

            // If any base permission is missing, start-up initialization waits for
            // onRequestPermissionsResult. Otherwise the launch prompt, location monitoring, config
            // fetches and mobile access start right away.
            if (needsPermission(mBasePermissions)) {
                Log.d(TAG, "need permissions, requesting...");
                ActivityCompat.requestPermissions(this, mBasePermissions, MAIN_PERMISSION_REQUEST_CODE);
            } else {
                PromptManager.shared.eventOccurred(PromptManager.Event.LAUNCH, this);
                ApplicationPS.sharedInstance.initLocationMonitoring();
                ApplicationPS.getInstance().getLocalConfig();
                ApplicationPS.getInstance().getRemoteConfig();
                ApplicationPS.sharedInstance.logEvent("launches","");
                ApplicationPS.sharedInstance.initHIDMobileAccess(getApplication().getApplicationContext());
            }

            // Runs at most once per activity instance, because finishedLoading is set just below
            // and later resumes return early.
            if(menu == null) {
                // Call check app version update
                try {
                    String appVersionCode;
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    appVersionCode = packageInfo.versionName;
                    Retrofit retrofit = Common.getRetrofit(this);
                    VersionUpdateService service = retrofit.create(VersionUpdateService.class);

                    String clientId = Common.getClientID(this);
                    // Sends the installed versionName. A response with success true means a newer
                    // version exists, and its url is opened when the user picks Update.
                    Call<VersionUpdateResponse> checkResponseCall = service.checkAppVersion(clientId, "android", appVersionCode, "true");
                    checkResponseCall.enqueue(new Callback<VersionUpdateResponse>() {
                        @Override
                        public void onResponse(Call<VersionUpdateResponse> call, Response<VersionUpdateResponse> response) {
                            if(response.body() != null && response.body().success) {
                                Common.showAlertDialog(
                                        GolferMainActivity.this,
                                        "App Update",
                                        "There's a newer version of the app available. Please update your app to see the latest features.",
                                        "Update",
                                        "Not Now",
                                        () -> {
                                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(response.body().url));
                                            startActivity(i);
                                        },
                                        null,
                                        null
                                );
                            }
                        }

                        @Override
                        public void onFailure(Call<VersionUpdateResponse> call, Throwable t) {

                        }
                    });
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }

            // Marks the load finished before configureLayout runs, so a failure inside the layout
            // does not make later resumes repeat the load.
            if (!finishedLoading) {
                finishedLoading = true;
                configureLayout();
            }
        }

        // Refreshes the stored mobile key for a signed-in member when the feature flag is on; the
        // request is keyed by the Firebase installation ID.
        if (ApplicationPS.sharedInstance.enableSalto() && Common.getMemberID(this) != null) {
            Retrofit retrofit = Common.getRetrofit(this);
            MemberService service = retrofit.create(MemberService.class);
            FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> {
                Map<String, String> requestPayload = new HashMap<>();
                String deviceId = "";
                if (task.isSuccessful()) {
                    // A failed installation-ID task leaves deviceId empty and the request is still
                    // sent.
                    deviceId = task.getResult();
                }
                requestPayload.put("deviceId", deviceId);
                Call<MobileKey> responseCall = service.getMobileKey(Common.getMemberID(this), requestPayload);
                responseCall.enqueue(new Callback<MobileKey>() {
                    @Override
                    public void onResponse(Call<MobileKey> call, Response<MobileKey> response) {

                        // Retrofit returns a null body for non-2xx responses, so a server error
                        // also clears the stored key. A network failure reaches onFailure and
                        // leaves the key in place.
                        if (response.body() != null) {
                            response.body().saveForGolfer(GolferMainActivity.this);
                        } else {
                            MobileKey.clearSavedKey(GolferMainActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<MobileKey> call, Throwable t) {

                    }
                });
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // When refreshConditionally returns false, only the member's groups are refreshed.
        AppInfo.sendReportConditionally(this);
        if (!MemberState.refreshConditionally(this)) {
            MemberState.refreshGroups(this, null);
        }

        // Runs on every start. After a restart it runs twice, because onRestart is called before
        // onStart.
        updateEndpoint();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The location config is refreshed as well only when the slow-locations flag in the loaded
        // config is on.
        ApplicationPS.sharedInstance.getConditionalRemoteConfig();
        if (ApplicationPS.getInstance().getBool("PacesetterEnableSlowLocations")) {
            ApplicationPS.getInstance().getConditionalLocationConfig();
        }

        updateEndpoint();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // finishActivity is registered only after a location grant. Unregistering a receiver that
        // was never registered does nothing in LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadMenu);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newIncomingGroupMessage);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hideMenu);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishActivity);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(hasFocus) {
            // The flag is cleared before the prompts run, so they fire only on the first focus
            // gain after the app returns from the background.
            if(ApplicationPS.getInstance().wasBackgrounded) {
                ApplicationPS.getInstance().wasBackgrounded = false;
                AnnoyatronManager.configure(this);
                AnnoyatronManager.appLaunch(this);
                AnnoyatronManager.annoy(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open side menu; only when the menu is closed or unbuilt does it
        // leave the activity.
        if(menu != null && menu.isMenuShowing()) {
            menu.toggle();
        } else {
            super.onBackPressed();
        }
    }

    private void configureLayout() {

        // Clipping is turned off so that the panorama, which is wider than the screen, and the
        // scaled video can draw past the container's bounds.
        containerLayout.setClipChildren(false);
        containerLayout.setClipToPadding(false);
        // A tap on the bare container closes an open menu and shows the content again.
        containerLayout.setOnClickListener(v -> {
            if(menu != null && menu.isMenuShowing()) {
                menu.showContent();
            }
        });

        // bg image
        JSONObject bgDetails = ApplicationPS.getInstance().getDictionary("PacesetterBackgroundConfig");
        // Without a background config the method returns before buildMenu, which leaves menu null
        // and the buttons unbuilt.
        if (bgDetails == null ) {
            return;
        }
        buildMenu();
        setupBackgroundDetails(bgDetails);
    }

    /**
     * Rebuilds the background only when the config text has changed or use is video2, so a video
     * is set up again on every call. The powered-by logo and the buttons are handled on every call
     * regardless.
     */
    private void  setupBackgroundDetails(JSONObject bgDetails) {
        try {
            // If the use key is missing, the previous useType is kept.
            useType = bgDetails.getString("use");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!bgDetails.toString().contentEquals(lastBGDetails.toString()) || useType.equalsIgnoreCase("video2")) {
            // Stored before should_load is read, so a config whose should_load is not 1 is
            // remembered too and is skipped until its text changes.
            lastBGDetails = bgDetails;
            try {
                int shouldLoad = bgDetails.getInt("should_load");
                if (shouldLoad == 1) {

                    // reset
                    containerLayout.setBackgroundResource(0);
                    if (logoImgView != null)  containerLayout.removeView(logoImgView);
                    if (currentGIFView != null)  containerLayout.removeView(currentGIFView);

                    if (bgDetails.has("logo")) {
                        // logo is a pipe-separated string from which setupLogo reads four fields.
                        // logolaunchaction is optional and defaults to empty, which means the logo
                        // takes no taps.
                        setupLogo(bgDetails.getString("logo").split("\\|"),
                                bgDetails.has("logolaunchaction") ? bgDetails.getString("logolaunchaction") : "");
                    }

                    if (useType.contentEquals("panoramic")) {

                        if (currentGIFView != null) containerLayout.removeView(currentGIFView);
                        String url = bgDetails.getString("panoramic");
                        loadPanorama(url);
                    } else if (useType.contentEquals("gif")) {

                        // Takes the name before the first dot and turns hyphens into underscores,
                        // because drawable resource names cannot contain hyphens: intro-bg.gif
                        // becomes intro_bg. If no drawable has that name, nothing is shown.
                        String fileName = bgDetails.getString("gif").split("\\.")[0];
                        String gif = fileName.replace("-", "_");
                        int resID = getResources().getIdentifier(gif, "drawable", getPackageName());
                        if (resID > 0) {
                            layoutBackgroundViewGif(resID);
                        }
                    } else if (useType.contentEquals("still")) {

                        if (currentPanoView != null) {
                            containerLayout.removeView(currentPanoView);
                            containerLayout.removeView(logoImgView);
                        }
                        String fileName = bgDetails.getString("still");
                        // Uses the name up to the first dot, so the value needs an extension such
                        // as course.jpg, which gives course.
                        String still = fileName.substring(0, fileName.indexOf('.'));
                        int resID = getResources().getIdentifier(still, "drawable", getPackageName());
                        if (resID > 0) {
                            containerLayout.setBackgroundResource(resID);
                        }

                    } else if (useType.contentEquals("panoramics")) {

                        panoramaList = bgDetails.getString("panoramics");
                        String tmp = randomizePano(panoramaList);
                        loadPanorama(tmp);

                    } else if (useType.contentEquals("video2")) {

                        // The video is played muted (setVolume 0 in the prepared listener), and on
                        // Android O and later AUDIOFOCUS_NONE stops it from requesting audio focus
                        // and interrupting other audio.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
                        }

                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        int width = size.x;
                        int height = size.y;

                        // The view is sized to the full screen in pixels before scaling.
                        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(width,height);
                        videoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        videoView.setLayoutParams(videoParams);
                        int logoDefID = 0;
                        // An optional drawable is shown behind the video until its first frame
                        // renders, and again while the menu slides open or closed.
                        if (bgDetails.has("video2bg")) {
                            logoDefID = getResources().getIdentifier(bgDetails.getString("video2bg"), "drawable", getPackageName());
                        }
                        final int bgDef = logoDefID;
                        if (logoDefID > 0) {
                            videoView.setBackground(ContextCompat.getDrawable(this, logoDefID));
                        }
                        videoView.setVisibility(View.VISIBLE);

                        // Plays a file from res/raw of this package, named by video2.
                        String videoPath = "android.resource://" + getPackageName() + "/raw/" + bgDetails.getString("video2");
                        videoView.setVideoPath(videoPath);

                        // The controller is hidden, so the background video never shows playback
                        // controls.
                        MediaController mediaController = new MediaController(this);
                        mediaController.setVisibility(View.GONE);
                        videoView.setMediaController(mediaController);

                        videoView.setOnPreparedListener(mp -> {
                            mp.setVolume(0f,0f);

                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);
                            int screenWidth = dm.widthPixels;
                            int screenHeight = dm.heightPixels;

                            // Scaling is centred on the screen's middle, so any overflow is
                            // cropped evenly on both sides.
                            int pivotX = screenWidth / 2;
                            int pivotY = screenHeight / 2;

                            float videoRatio = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();
                            float screenRatio = (float) screenWidth / (float) screenHeight;

                            float scaleX = 1.0f;
                            float scaleY = 1.0f;
                            // For example, a 1920x1080 video (ratio 1.778) on a 1080x2340 screen
                            // (ratio 0.4615) gives scaleX 3.85, and both axes are scaled by 3.85.
                            // When the screen is the wider of the two, scaleY comes out below 1,
                            // the maximum stays 1.0, and no scaling is applied.
                            if (videoRatio > screenRatio) {
                                scaleX = videoRatio / screenRatio;
                            } else if (screenRatio > videoRatio) {
                                scaleY = videoRatio / screenRatio;
                            }

                            float ratio = Math.max(scaleY, scaleX);
                            if (ratio > 1.0f) {
                                videoView.setScaleX(ratio);
                                videoView.setPivotX(pivotX);
                                videoView.setScaleY(ratio);
                                videoView.setPivotY(pivotY);
                            }

                            videoView.start();
                        });
                        videoView.setOnInfoListener((mp, what, extra) -> {
                            // Once the first frame renders, the placeholder drawable is dropped so
                            // the video shows.
                            if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                videoView.setBackgroundColor(Color.TRANSPARENT);
                                return true;
                            }
                            return false;
                        });

                        // The repeat key is required. If it is absent, the JSONException skips the
                        // rest of this branch, including the menu listeners; the prepared listener
                        // still starts playback.
                        Boolean shouldRepeat = bgDetails.getBoolean("repeat");
                        if (shouldRepeat) {
                            videoView.setOnCompletionListener(mp -> videoView.start());
                        }
                        videoView.setVisibility(View.VISIBLE);
                        videoView.start();

                        // While the menu is sliding, the placeholder drawable covers the video.
                        // Once the menu is fully open or closed, the view goes transparent again.
                        if (menu != null) {
                            menu.setOnOpenListener(() -> {
                                if (bgDef > 0) videoView.setBackground(ContextCompat.getDrawable(this, bgDef));
                            });
                            menu.setOnCloseListener(() -> {
                                if (bgDef > 0) videoView.setBackground(ContextCompat.getDrawable(this, bgDef));
                            });
                            menu.setOnOpenedListener(() -> videoView.setBackgroundColor(Color.TRANSPARENT));
                            menu.setOnClosedListener(() -> videoView.setBackgroundColor(Color.TRANSPARENT));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // When the powered-by flag is off, the logo view is removed and setupButtons anchors the
        // buttons to the parent bottom instead.
        boolean usePBPLogo = ApplicationPS.getInstance().getBool("PoweredByPacesetter");

        if (!usePBPLogo) {
            // remove logo
            containerLayout.removeView(poweredByImageView);
        }

        setupButtons(usePBPLogo);

    }

    private void  setupButtons(boolean usePBPLogo) {

        // Removes the previous set first, so repeated calls from ReloadMenu do not stack duplicate
        // buttons.
        if (currentHomeButtons != null) {
            for (Button aButton : currentHomeButtons) {
                containerLayout.removeView(aButton);
            }
        }
        currentHomeButtons = new ArrayList<>();

        Typeface typeface = ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR);
        JSONObject customFonts = ApplicationPS.getInstance().getDictionary("PacesetterCustomFontDetails");
        // Defaults for when no custom menu colours are parsed: a fully transparent background and
        // a white tint at alpha 1 of 255.
        int showMenuBkgdColor = Color.argb(0, 0, 0, 0);
        int showMenuTint = Color.argb(1, 255, 255, 255);
        int pbpLogoTint = Color.WHITE;

        // pano and showmenu stay null unless they are parsed. Later code treats null as "fall back
        // to the string resources".
        JSONObject pano = null;
        JSONObject showmenu = null;
        if (customFonts != null) {

            try {
                // getJSONObject throws when the key is missing. That jumps to the catch, skips the
                // showmenu parse as well, and leaves the default colours.
                pano = customFonts.getJSONObject("pano");
                if (pano != null) {
                    String poweredByTintDetails = pano.getString("poweredbytint");
                    String[] rgb = poweredByTintDetails.split(",");
                    // poweredbytint is "r,g,b". A value with fewer than three parts falls back to
                    // white.
                    pbpLogoTint = rgb.length > 2 ? Color.rgb(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2])) :
                            getResources().getColor(R.color.white);
                }
                showmenu = customFonts.getJSONObject("showmenu");
                if (showmenu != null) {
                    String menuBkgdColor = showmenu.getString("showmenubkgd");
                    String[] bg = menuBkgdColor.split(",");
                    // Colours are written as "r,g,b,a" with a between 0 and 1: "0,0,0,0.5" gives
                    // alpha (int)(255*0.5) = 127, so half-transparent black.
                    float amp = Float.parseFloat(bg[3]);
                    int awlpha = (int)(255 * amp);
                    showMenuBkgdColor = Color.argb(awlpha,Integer.parseInt(bg[0]), Integer.parseInt(bg[1]),Integer.parseInt(bg[2]));

                    String menuTint = showmenu.getString("showmenutint");
                    String[] tintColor = menuTint.split(",");
                    float tintAmp = Float.parseFloat(tintColor[3]);
                    int tintAlpah = (int)(255 * tintAmp);
                    showMenuTint = Color.argb(tintAlpah,Integer.parseInt(tintColor[0]), Integer.parseInt(tintColor[1]),Integer.parseInt(tintColor[2]));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ArrayList<ExecutableAction> buttonDetails = ApplicationPS.sharedInstance.getHomeDetails();
        // Even with no home actions, the menu button is still styled before returning.
        if (buttonDetails == null) {
            setupMenuButton(showmenu, showMenuBkgdColor, showMenuTint);
            return;
        }

        // ID of the last button placed; 0 means no button has been placed yet, so the next one
        // anchors to the logo or the bottom edge.
        int relativeID = 0;


        // Walks the actions in reverse and stacks each button above the previous one, so on screen
        // they read top to bottom in list order. For actions A, B, C, C is placed at the bottom, B
        // above it and A on top.
        for (int i = buttonDetails.size() - 1; i >= 0; i --) {
            ExecutableAction action = buttonDetails.get(i);
            final Button button = new Button(this);

            // Skipped entries do not change relativeID, so the next button anchors to the last
            // button actually placed.
            if (!Common.hasViewPermission(this, action.getTitle())) {
                continue;
            }

            button.setText(MenuItem.stripAttributes(action.getTitle()));
            button.setTypeface(typeface);
            // MULTIPLY tints the default button background with the action's colour.
            button.getBackground().setColorFilter(action.getButtonBackgroundColor(), PorterDuff.Mode.MULTIPLY);
            button.setTextColor(action.getButtonTitleColor());
            button.setTextSize(ApplicationPS.sharedInstance.fontSizeWithMultiplier(18.0f));

            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: each button is full width with 16 px
            // side margins.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
            layoutParams.leftMargin = 16;
            layoutParams.rightMargin = 16;
            // With more than two entries (counting any later skipped for permissions), each button
            // is 7.5% of the screen height: 2340 px gives (int)(175.5) = 175 px.
            if (buttonDetails.size() > 2) {
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                layoutParams.height = (int)(size.y * .075);
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;
            }
            if (relativeID != 0) {
                // 3 - 1 is 2, RelativeLayout.ABOVE, so this button sits directly above the one
                // placed before it.
                layoutParams.addRule(3 - 1, relativeID);
            } else {
                String poweredByPacesetterTint = ApplicationPS.sharedInstance.getStringJ("PoweredByPacesetterTint", R.string.pbpTint);

                if (usePBPLogo) {

                    // The bottom-most button sits above the powered-by logo. The logo's tint comes
                    // from the pano config if that was parsed, otherwise from the tint string,
                    // where "r,g,b" applies and "none" leaves it untinted.
                    layoutParams.addRule(3 - 1, R.id.golfer_main_powered_by_pt);
                    if (pano != null) {
                        poweredByImageView.setColorFilter(pbpLogoTint);
                    } else if (!poweredByPacesetterTint.equals("none")) {
                        String[] rgb = poweredByPacesetterTint.split(",");
                        int color = Color.rgb(Integer.valueOf(rgb[0]), Integer.valueOf(rgb[1]), Integer.valueOf(rgb[2]));
                        poweredByImageView.setColorFilter(color);
                    }
                } else {
                    // 12 is RelativeLayout.ALIGN_PARENT_BOTTOM: with no logo, the first button
                    // rests on the bottom edge with a 10 px margin.
                    layoutParams.addRule(12);
                    layoutParams.bottomMargin = 10;
                }
            }
            // A fresh view ID per button gives the next button something to anchor to.
            relativeID = Common.generateViewId();
            button.setId(relativeID);
            containerLayout.addView(button);
            currentHomeButtons.add(button);
            button.setLayoutParams(layoutParams);
            button.setBottom(10);

            ArrayList<ExecutableAction> subDetails  = action.getPermissionedSubDetailsWithContext(this);

            // An action with permitted sub-actions opens a chooser dialog; an action without them
            // launches directly through MenuBuilder's listener.
            if (subDetails != null && subDetails.size() > 0) {
                GolferMainActivity activity = this;

                button.setOnClickListener(view -> {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                    alertDialog.setTitle(MenuItem.stripAttributes(action.getTitle()));

                    ArrayList<String> list = new ArrayList<>();
                    for (ExecutableAction item : subDetails) {
                        list.add(MenuItem.stripAttributes(item.getTitle()));
                    }

                    // toArray grows an array that is too short, so every title is listed. The
                    // tapped index maps straight back into subDetails.
                    alertDialog.setItems(list.toArray(new CharSequence[subDetails.size() - 1]), (dialog, item) -> {

                        ExecutableAction subAction = subDetails.get(item);
                        // Logs an event named like "Tee Times - Book Impressions", using the raw,
                        // unstripped titles.
                        String eventTitle = String.format("%1$s - %2$s", action.getTitle(), subAction.getTitle());
                        ApplicationPS.sharedInstance.logEvent(eventTitle + " Impressions", "");
                        String[] args = subAction.getArgs() != null
                                ? subAction.getArgs().toArray(new String[0]) : null;

                        try {
                            // An inactive item shows the feature-unavailable dialog and launches
                            // nothing.
                            boolean active = Common.isMenuItemActive(subAction.getTitle());
                            if (!active) {
                                Common.showFeatureUnavailableDialog(activity);
                                return;
                            }

                            // The launcher runs only after the item's launch requirements are met;
                            // if they are not, the tap has no effect.
                            Common.processViewRequirements(activity,
                                    MenuItem.CreateFromExecutableAction(subAction).getLaunchRequirements(),
                                    new Common.RequirementsMetListener() {
                                @Override
                                public void onRequirementsMet() {
                                    LauncherFactory.CreateLauncher(activity, view, Boolean.FALSE, subAction.getTitle(), subAction.getSubtitle(), subAction.getAction(), args).run();
                                }

                                @Override
                                public void onRequirementsNotMet() {
                                    // Do nothing
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    alertDialog.setCancelable(true);
                    alertDialog.show();
                });
            } else {

                try {
                    MenuItem menuItem = MenuItem.CreateFromExecutableAction(action);
                    button.setOnClickListener(new MenuBuilder.ButtonListener(this, menuItem));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        setupMenuButton(showmenu, showMenuBkgdColor, showMenuTint);
    }

    /**
     * ShowMenuTint is ignored whenever the pano/showmenu config was parsed; that config's colours
     * take priority.
     */
    private void setupMenuButton(JSONObject showmenu, int showMenuBkgdColor, int showMenuTint) {
        String showMenuTintColor = ApplicationPS.sharedInstance.getStringJ("ShowMenuTint", R.string.showMenuTint);

        // ShowMenu Tint
        if (showmenu != null) {
            menuButton.setBackgroundColor(showMenuBkgdColor);
            menuButton.setColorFilter(showMenuTint);
        } else if (!showMenuTintColor.equals("none")) {
            // The fallback string is "background|tint", each as "r,g,b,a":
            // "0,0,0,0.3|255,255,255,1" gives a background with alpha 76 and an opaque white tint.
            // A string without the pipe gets only the default background colour.
            String[] colors = showMenuTintColor.split("\\|");
            if (colors.length > 1) {
                String bgColor = colors[0];
                String tintColor = colors[1];
                String[] bg = bgColor.split(",");
                String[] tint = tintColor.split(",");

                int awlpha = (int)(255 * Float.parseFloat(bg[3]));
                int tintAlpah = (int)(255 * Float.parseFloat(tint[3]));

                int bkgdColor = Color.argb(awlpha,Integer.parseInt(bg[0]), Integer.parseInt(bg[1]),Integer.parseInt(bg[2]));

                int tintColorValue= Color.argb(tintAlpah,Integer.parseInt(tint[0]), Integer.parseInt(tint[1]),Integer.parseInt(tint[2]));

                menuButton.setBackgroundColor(bkgdColor);
                menuButton.setColorFilter(tintColorValue);
            } else {
                menuButton.setBackgroundColor(ContextCompat.getColor(this, R.color.main_button_background_color));
            }
        } else {
            menuButton.setBackgroundColor(ContextCompat.getColor(this, R.color.main_button_background_color));
        }
    }

    /**
     * logo holds width and height in thousandths of the screen's width and height, a bottom offset
     * in 800ths of the screen height, and a file name, in that order.
     */
    private void setupLogo(String[] logo, String laucnhAction) {
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        logoImgView = new ImageView(this);
        String fullName = logo[3];
        // The file name is turned into a drawable name in the same way as the GIF background: text
        // before the first dot, with hyphens as underscores.
        String firstName = fullName.split("\\.")[0];

        String gif = firstName.replace("-", "_");
        int resID = getResources().getIdentifier(gif, "drawable", getPackageName());
        if (resID > 0) {
            logoImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            logoImgView.setImageResource(resID);
        }
        // For "300|150|80|club-logo.png" on a 1080x2340 screen: width 324 px, height 351 px, and a
        // bottom margin of round(80/800*2340) = 234 px, centred horizontally.
        int lwidth = (int) Math.round((Double.parseDouble(logo[0])  / 1000 * width));
        int lheight = (int) Math.round((Double.parseDouble(logo[1])  / 1000 * height));


        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(lwidth, lheight);
        logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        int offsetY = (int) Math.round((Double.parseDouble(logo[2])  / 800 * height));
        logoParams.bottomMargin = offsetY;
        logoImgView.setLayoutParams(logoParams);

        // Taps are wired only when a launch action is given. Tapping parses the action and
        // launches it once its requirements are met.
        if (Common.isStringValid(laucnhAction)) {
            GolferMainActivity activity = this;
            logoImgView.setOnClickListener((view -> {
                try{
                    String actionString = laucnhAction;
                    ExecutableAction action = new ExecutableAction(actionString);
                    String[] args = action.getArgs() != null
                            ? action.getArgs().toArray(new String[0]) : null;
                    Common.processViewRequirements(activity,
                            MenuItem.CreateFromExecutableAction(action).getLaunchRequirements(),
                            new Common.RequirementsMetListener() {
                        @Override
                        public void onRequirementsMet() {
                            LauncherFactory.CreateLauncher(self, view, Boolean.FALSE, action.getTitle(), action.getSubtitle(), action.getAction(), args).run();
                        }

                        @Override
                        public void onRequirementsNotMet() {
                            // Do nothing
                        }
                    });
                } catch (Exception e){

                }
            }));
        }
    }

    private void buildMenu() {
        // The first call creates the menu and attaches it over the content. Later calls only swap
        // in fresh menu content and broadcast refresh_notification.
        if(menu == null) {
            menu = MenuBuilder.makeMenu(this, "main", null);
            menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        } else {
            menu.setMenu(MenuBuilder.getMenuContentView(this, "main", 0));
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("refresh_notification"));
        }
    }

    private void  loadPanorama(String url) {
        // Any value containing "http" is loaded remotely through Picasso. Anything else is treated
        // as a local drawable name, with the extension dropped and hyphens turned into
        // underscores.
        if (url.contains("http")) {
            Picasso.get().load(url).into(bmpPanoLoader);
        } else {
            // load local pano
            if (logoImgView != null) logoImgView.setBackgroundResource(android.R.color.transparent);
            String fileName = url.split("\\.")[0];
            String pano = fileName.replace("-", "_");
            int resID = getResources().getIdentifier(pano, "drawable", getPackageName());
            if (resID > 0) {
                animatePano(null, resID);
            }

        }
    }

    /**
     * Picks one comma-separated entry uniformly: "a.jpg,b.jpg,c.jpg" gives nextInt(3), so each
     * entry has a one-in-three chance.
     */
    private String randomizePano(String panoList) {
        String[] panoArray = panoList.split(",");
        Random rand = new Random();
        int index = rand.nextInt(panoArray.length);
        String result = panoArray[index];
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base result never starts initialization here. A login launch just fires the LOGIN
        // prompt; any other launch goes on to request location.
        if (requestCode == BASE_PERMISSIONS_REQUEST_CODE) {
            if (mIsFromLogin) {
                PromptManager.shared.eventOccurred(PromptManager.Event.LOGIN, this);
            } else {
                ActivityCompat.requestPermissions(this, mLocationPermissions, LOCATION_PERMISSIONS_REQUEST_CODE);
            }
        } else if (requestCode == LOCATION_PERMISSIONS_REQUEST_CODE || requestCode == LOCATION_PERMISSIONS_ALWAYS_CODE) {
            // On Android Q and later, the foreground-location result immediately leads to a
            // background-location request, and its result comes back here under code 102.
            if (requestCode == LOCATION_PERMISSIONS_REQUEST_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, LOCATION_PERMISSIONS_ALWAYS_CODE);
                return;
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ApplicationPS.sharedInstance.initLocationMonitoring();
                ApplicationPS.getInstance().getLocalConfig();
                ApplicationPS.getInstance().getRemoteConfig();
                AppInfo.sendReport(self, "permission_change");
                // Registered only after a grant, so a finishActivity broadcast can close this
                // activity only after location has been allowed.
                LocalBroadcastManager.getInstance(self).registerReceiver(
                        finishActivity, new IntentFilter("finishActivity")
                );
                ApplicationPS.sharedInstance.logEvent("launches", "");
                ApplicationPS.sharedInstance.initHIDMobileAccess(getApplication().getApplicationContext());
            }

            // Fires after every location-stage result that reaches this point, whether or not it
            // was granted.
            PromptManager.shared.eventOccurred(PromptManager.Event.LAUNCH, this);
        }
    }

    private void  layoutBackgroundViewGif(int resID) {

        // Hides the web view and any panorama. The GIF goes in at index 0, behind the buttons, and
        // the logo is re-added so it stays on top.
        webView.setVisibility(View.GONE);
        if (currentPanoView != null) containerLayout.removeView(currentPanoView);
        GifImageView view = new GifImageView(this) ;
        view.setGifImageResource(resID);
        // The GIF view is drawn in a software layer rather than with hardware acceleration.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        RelativeLayout.LayoutParams panoParams = new RelativeLayout.LayoutParams(-1, -1);
        view.setLayoutParams(panoParams);
        currentGIFView = view;
        containerLayout.addView(view, 0);
        containerLayout.removeView(logoImgView);
        if (logoImgView != null) containerLayout.addView(logoImgView);
    }

    /**
     * Accepts either a decoded bitmap or a drawable ID (0 meaning none), and returns early if
     * neither is given.
     */
    private void animatePano(Bitmap bitmap, int localFile) {

        webView.setVisibility(View.GONE);
        if (!(bitmap != null || localFile != 0)) return;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // 50 px is kept back from the height used for scaling, and is added again in the measured
        // height.
        int height = size.y - 50;
        double scale = 0;

        if(localFile != 0) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the resource's dimensions, without allocating pixels, just to get its
            // aspect ratio.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), localFile, options);
            double bmpWidth = options.outWidth;
            double bmpHeight = options.outHeight;
            scale = bmpHeight / bmpWidth;
        } else {
            double bmpWidth = bitmap.getWidth();
            double bmpHeight = bitmap.getHeight();
            scale = bmpHeight / bmpWidth;
        }
        // Keeps the aspect ratio at the screen height. A 4000x1000 image gives scale 0.25, so on a
        // 2340 px screen the width is 2290/0.25 = 9160 px.
        final double outWidth = height / scale;

        // Forces its own measured size, so the 6000 px layout width set below does not limit the
        // image.
        ImageView view = new AppCompatImageView(this) {

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                this.setMeasuredDimension((int) outWidth, height + 50);
            }
        };
        view.setDrawingCacheEnabled(true);
        if (bitmap == null) {
            view.setImageResource(localFile);
        } else {
            view.setImageBitmap(bitmap);
        }
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams panoParams = new RelativeLayout.LayoutParams(6000, -1);
        view.setLayoutParams(panoParams);
        if (currentPanoView != null) containerLayout.removeView(currentPanoView);
        containerLayout.addView(view, 0);
        currentPanoView = view;
        // Slides the image left by its overflow and back: 9160 − 1080 = 8080 px in each direction
        // over 52 s, repeating forever at a constant speed.
        ObjectAnimator scroll = ObjectAnimator.ofFloat(view, "translationX", 0, -((int)outWidth - width));
        scroll.setRepeatCount(ValueAnimator.INFINITE);
        scroll.setRepeatMode(ValueAnimator.REVERSE);
        scroll.setInterpolator(new LinearInterpolator());
        scroll.setDuration(52000);
        scroll.start();
        // Re-adds the logo so it stays above the newly inserted panorama.
        containerLayout.removeView(logoImgView);
        if (logoImgView != null) containerLayout.addView(logoImgView);
    }

    /**
     * Closes the activity when a finishActivity broadcast arrives; it is registered only after a
     * location grant.
     */
    private BroadcastReceiver finishActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            GolferMainActivity.this.finish();
        }
    };

    private void updateEndpoint() {
        String invitationCode = preferences.getString("hid_invitation_code");

        // With no stored invitation code, one is redeemed. Once a code exists, the mobile-access
        // endpoint is refreshed instead.
        if (invitationCode == null || invitationCode.isEmpty()) {
            MemberHIDInvitation.redeemHIDInvitation(this);
        } else {
            HIDMobileAccess.getInstance(this).updateEndpoint();
        }
    }

    public void showMenu(View view) {
        // Opens the menu with animation and tells the prompt manager that the next prompt may
        // show.
        menu.showMenu(true);
        PromptManager.shared.eventOccurred(PromptManager.Event.READY_FOR_NEXT_PROMPT, this);
    }

    public void hideMenu() {
        menu.showContent();
        // Broadcasts ReloadMenu, which this activity's own receiver turns into a full
        // configureLayout.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ReloadMenu"));
    }

    /**
     * Runs the same start-up steps as a resume that already has all base permissions, and also
     * registers the ReloadMenu and HideMenu receivers.
     */
    public void initConfigurations() {
        ApplicationPS.sharedInstance.initLocationMonitoring();
        ApplicationPS.getInstance().getLocalConfig();
        ApplicationPS.getInstance().getRemoteConfig();
        ApplicationPS.sharedInstance.logEvent("launches","");
        ApplicationPS.sharedInstance.initHIDMobileAccess(getApplication().getApplicationContext());
        LocalBroadcastManager.getInstance(self).registerReceiver(reloadMenu, new IntentFilter("ReloadMenu"));
        LocalBroadcastManager.getInstance(self).registerReceiver(hideMenu, new IntentFilter("HideMenu"));
    }

    /**
     * Returns true as soon as any permission is missing; an empty array returns false.
     */
    private Boolean needsPermission(String[] permissions) {
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Every touch goes to the debug gesture detector first, then dispatches normally; the
        // detector's result does not affect dispatch.
        this.gestureDetector.onTouchEvent(e);
        return super.dispatchTouchEvent(e);
    }
}
