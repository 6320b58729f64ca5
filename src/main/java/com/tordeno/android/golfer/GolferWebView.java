/*
 * Shows a URL in a WebView under a custom top bar: Done, the title, and either a Share button or
 * back/forward buttons. Every navigation the client intercepts, and the first URL, goes through
 * GolferWebViewClient.shouldOverrideUrlLoading. That method records the URL and broadcasts it
 * locally so the bar is rebuilt. It then sends PDFs to a PDFView after download, mailto links to
 * an external app, and ICS files to a calendar insert screen; everything else loads in the
 * WebView. When the launch intent has the "signed" flag, an SSOConfiguration drives automatic
 * login: page start and finish callbacks show a cover view, inject generated JavaScript or ask for
 * credentials in a fragment, and a polling timer hides the cover.
 */
package com.tordeno.android.golfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordeno.android.golfer.entities.ICSConfiguration;
import com.tordeno.android.golfer.entities.SSOConfiguration;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.DownloadFileFromURL;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.ProgressDialogActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.util.CompatibilityHints;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements the credentials fragment listener, so onSSOCredentialsSubmit and onRequestedCancel
 * are called by SSOCredentialsFragment.
 */
public class GolferWebView extends ProgressDialogActivity
        implements SSOCredentialsFragment.SSOCredentialsFragmentInteractionListener {
    /**
     * Given to the credentials container in showSSOCredentialsFragment so the fragment transaction
     * can target it by this id.
     */
    static final int FRAGMENT_VIEW_ID = 4356346;

    final String TAG = GolferWebView.class.getSimpleName();
    /**
     * Action of the local broadcast sent from shouldOverrideUrlLoading, and the filter
     * mWebViewUrlChangedReceiver is registered with.
     */
    final String WEB_VIEW_URL_CHANGED_INTENT_NAME = "web-view-url-changed-intent";
    /**
     * The activity itself, kept for use inside anonymous classes where "this" means the inner
     * object.
     */
    final Context context = this;

    private BroadcastReceiver mWebViewUrlChangedReceiver;

    WebView mWebView;
    LinearLayout mTopLinearLayout;
    FrameLayout mFragmentContainer;
    FrameLayout mCoverView;
    /**
     * Set while the credentials fragment is asking the user; onSSOCredentialsSubmit passes the
     * first submitted pair on and then clears it.
     */
    private SSOConfiguration.CollectCredentialsCallbacks mCollectCredentialsCallbacks;
    /**
     * URL of the latest onPageStarted; onPageFinished compares against it to tell whether a finish
     * belongs to the same load, then clears it.
     */
    private String mLastPageStartUrl;
    Button mShareButton;
    ImageButton mWebViewBackButton;
    ImageButton mWebViewForwardButton;
    String mTitle;
    private ICSConfiguration icsConfiguration;
    ArrayList<String> mOverrideShareableUrls;
    /**
     * Set only when an intercepted URL ends in pdf, jpg or png, and otherwise keeps its previous
     * value; the share download uses it as the file suffix.
     */
    String mFileExtension;

    private SSOConfiguration mSSOConfiguration;
    /**
     * True from the moment login JavaScript is injected until a page outcome or onPageStarted ends
     * the attempt; setAttemptingLogin keeps it and the timer in step.
     */
    Boolean mIsAttemptingLogin = false;
    /**
     * True between onPageStarted and onPageFinished; the login timer only hides the cover once it
     * is false.
     */
    private Boolean mIsWebViewLoading;
    /**
     * Non-null only while a login-poll timer is scheduled; setAttemptingLogin checks for null so
     * that at most one timer runs.
     */
    private Timer mLoginTimer;

    ProgressBar progressBar;
    /**
     * Last URL passed through shouldOverrideUrlLoading; the fallback share downloads this one
     * rather than mWebView.getUrl().
     */
    String url;

    /**
     * Request code for the calendar insert activity started from the ICS branch.
     */
    static final int ADD_TO_CALENDAR = 43;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A theme without a support action bar gives null here, and the resulting exception is
            // ignored.
            getSupportActionBar().hide();
        } catch (Exception ignored) {}

        // Turns on relaxed parsing in ical4j for the whole process, so ICS files that bend the
        // grammar can still be built into a Calendar.
        CompatibilityHints.setHintEnabled(CompatibilityHints.KEY_RELAXED_PARSING, true);
        // The ICS configuration decides, through isURLAnICSFile, which intercepted URLs are
        // fetched and turned into calendar events.
        icsConfiguration = new ICSConfiguration(
                ApplicationPS.sharedInstance.getDictionary("PacesetterWebViewICSConfig")
        );

        // Rebuilds the right side of the top bar for each broadcast URL; it is registered near the
        // end of onCreate and unregistered in onDestroy.
        mWebViewUrlChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String url = intent.getStringExtra("url");
                updateRightNavButtonsForUrl(url);
            }
        };

        mOverrideShareableUrls = new ArrayList<>(Arrays.asList(
                "spark.adobe.com"
        ));

        setContentView(R.layout.activity_golfer_webview);

        Intent intent = getIntent();
        Bundle data = intent.getExtras();

        String url = data.getString("url");
        mTitle = data.getString("title");

        if (!url.startsWith("http")) {
            url = getString(R.string.api_base_url) + url;
        }

        mTopLinearLayout = findViewById(R.id.top_linear_layout);
        mTopLinearLayout.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        // The weights add up to 9 in both layouts: Done 2 + title 5 + Share 2, or Done 2 + title 5
        // + back 1 + forward 1.
        mTopLinearLayout.setWeightSum(9);

        Typeface customFont = ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR);

        Button doneButton = new Button(this);
        doneButton.setText("Done");
        doneButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
        doneButton.setBackgroundColor(Color.TRANSPARENT);
        doneButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams doneButtonLayoutParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT
        );
        doneButtonLayoutParams.weight = 2;
        doneButton.setLayoutParams(doneButtonLayoutParams);

        if (customFont != null) {
            doneButton.setTypeface(customFont);
        }

        doneButton.setOnClickListener(view -> finish());
        mTopLinearLayout.addView(doneButton);

        TextView titleView = new TextView(this);
        titleView.setText(mTitle);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
        titleView.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams titleViewLayoutParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT
        );
        titleViewLayoutParams.weight = 5;
        titleView.setLayoutParams(titleViewLayoutParams);

        if (customFont != null) {
            titleView.setTypeface(customFont);
        }

        mTopLinearLayout.addView(titleView);

        // Share
        mShareButton = new Button(this);
        mShareButton.setText("Share");
        mShareButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
        mShareButton.setBackgroundColor(Color.TRANSPARENT);
        mShareButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams shareButtonLayoutParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT
        );
        shareButtonLayoutParams.weight = 2;
        mShareButton.setLayoutParams(shareButtonLayoutParams);

        if (customFont != null) {
            mShareButton.setTypeface(customFont);
        }

        // Host-listed pages are shared as a text link; anything else, including a URL that fails
        // to parse, falls through to downloading and sharing the file.
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String url = mWebView.getUrl();
                    URL parsedUrl = new URL(url);

                    if (mOverrideShareableUrls.contains(parsedUrl.getHost())) {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, url);
                        context.startActivity(share);
                        return;
                    }
                } catch (MalformedURLException e) {
                    // Safe to swallow exception
                }

                // Fallback to default share behavior
                new DownloadFileFromURL(GolferWebView.this) {
                    // The download fetches the last intercepted url and names the file from the
                    // title and mFileExtension, so "Course Map" with png becomes "Course_Map.png";
                    // the progress dialog opened here is closed in onPostExecute.
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        startProgress("Downloading file");
                    }

                    @Override
                    protected void onPostExecute(String path) {
                        endProgress();
                        // a failed download leaves no file to share
                        if (path.isEmpty()) {
                            return;
                        }
                        Intent share = new Intent(Intent.ACTION_SEND);

                        // The MIME type comes from the path suffix; anything that is neither pdf
                        // nor jpg is sent as image/png.
                        if (path.endsWith("pdf")) {
                            share.setType("application/pdf");
                        } else if (path.endsWith("jpg")) {
                            share.setType("image/jpeg");
                        } else {
                            share.setType("image/png");
                        }

                        // FileProvider.getUriForFile needs this authority to match a provider
                        // declared for the app; the receiving app gets a content URI instead of a
                        // file path.
                        share.putExtra(
                                Intent.EXTRA_STREAM,
                                FileProvider.getUriForFile(
                                        GolferWebView.this.context,
                                        GolferWebView.this.context.getApplicationContext().getPackageName() +
                                                ".com.tordeno.android.golfer.provider",
                                        new File(path)
                                )
                        );

                        GolferWebView.this.context.startActivity(share);
                    }
                }.execute(
                        GolferWebView.this.url, mTitle.replace(" ", "_") + "." + mFileExtension
                );
            }
        });

        mWebViewBackButton = new ImageButton(this);
        mWebViewBackButton.setImageDrawable(getResources().getDrawable(R.drawable.mdtp_ic_chevron_left_black_24dp));
        mWebViewBackButton.setColorFilter(ApplicationPS.sharedInstance.getMenuSectionFontColor());
        mWebViewBackButton.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams webViewBackButtonLayoutParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT
        );
        webViewBackButtonLayoutParams.weight = 1;
        mWebViewBackButton.setLayoutParams(webViewBackButtonLayoutParams);
        mWebViewBackButton.setOnClickListener(view -> {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        });

        mWebViewForwardButton = new ImageButton(this);
        mWebViewForwardButton.setImageDrawable(getResources().getDrawable(R.drawable.mdtp_ic_chevron_right_black_24dp));
        mWebViewForwardButton.setColorFilter(ApplicationPS.sharedInstance.getMenuSectionFontColor());
        mWebViewForwardButton.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams webViewForwardButtonLayoutParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT
        );
        webViewForwardButtonLayoutParams.weight = 1;
        mWebViewForwardButton.setLayoutParams(webViewForwardButtonLayoutParams);
        mWebViewForwardButton.setOnClickListener(view -> {
            if (mWebView.canGoForward()) {
                mWebView.goForward();
            }
        });

        progressBar = findViewById(R.id.progress_bar);
        mWebView = findViewById(R.id.mWebView);
        // JavaScript and wide-viewport settings let pages use scripts and lay out at their own
        // width, zoomed out to fit.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(false);

        // HttpUrl.parse gives null for anything that is not an http or https URL, and then the
        // default user agent stays; otherwise a "userAgentString" query value is URL-decoded and
        // used as the agent.
        HttpUrl parsedUrl = HttpUrl.parse(url);

        if(parsedUrl != null) {
            String custom = parsedUrl.queryParameter("userAgentString");

            if (Common.isStringValid(custom)) {
                try {
                    String decodedCustom = URLDecoder.decode(custom, "UTF-8");
                    mWebView.getSettings().setUserAgentString(decodedCustom);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        // setAcceptThirdPartyCookies and setMixedContentMode only exist from API 21, hence the
        // version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cManager = CookieManager.getInstance();
            cManager.setAcceptThirdPartyCookies(mWebView, true);
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Progress arrives as 0 to 100 and drives the bar that onPageStarted shows and
        // onPageFinished hides.
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
            }
        });

        GolferWebViewClient webViewClient = new GolferWebViewClient();
        mWebView.setWebViewClient(webViewClient);
        // Calling the client directly instead of loadUrl gives the first URL the same routing as
        // later links: the PDF viewer, mailto, ICS, the broadcast and mFileExtension.
        webViewClient.shouldOverrideUrlLoading(mWebView, url);

        // The broadcast sent just above goes out before the receiver is registered below, so it
        // reaches no one and the bar is set up here instead.
        updateRightNavButtonsForUrl(url);

        LocalBroadcastManager.getInstance(this).registerReceiver(
                mWebViewUrlChangedReceiver, new IntentFilter(WEB_VIEW_URL_CHANGED_INTENT_NAME)
        );

        // SSO is on only for "signed" launches; any failure building the configuration leaves it
        // null, and the null checks in the login paths then skip all SSO handling.
        if (intent.getBooleanExtra("signed", false)) {
            try {
                mSSOConfiguration = new SSOConfiguration(
                        getIntent().getExtras().getString("overrideSSOKey", null)
                );
            } catch (Exception e) {
                mSSOConfiguration = null;
                Log.d(TAG, "No SSO config created...");
            }
        }

        if (mSSOConfiguration != null){
            // The cover view is looked up only when SSO is active; the code that shows or hides it
            // runs only on SSO paths.
            mCoverView = findViewById(R.id.cover_view);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Web View", null);
    }

    /**
     * On first use the container gets FRAGMENT_VIEW_ID. Showing replaces any fragment there, adds
     * the change to the back stack, and reveals both the container and the cover. Hiding leaves
     * the cover as it is, so the login flow decides when it disappears.
     */
    private void showSSOCredentialsFragment(Boolean show) {
        if (mSSOConfiguration == null) {
            return;
        }

        if (mFragmentContainer == null) {
            mFragmentContainer = findViewById(R.id.credentials_frame_layout);
            mFragmentContainer.setId(FRAGMENT_VIEW_ID);
        }

        if (show) {
            SSOCredentialsFragment credentialsFragment = SSOCredentialsFragment.newInstance(mSSOConfiguration);

            this.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(FRAGMENT_VIEW_ID, credentialsFragment)
                    .addToBackStack(null).commit();

            mFragmentContainer.setVisibility(View.VISIBLE);
            mCoverView.setVisibility(View.VISIBLE);
        } else {
            mFragmentContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver must be unregistered here, or LocalBroadcastManager keeps a reference to
        // this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mWebViewUrlChangedReceiver);
        // The field is kept, so a tick already handed to the UI thread can still cancel it.
        if (mLoginTimer != null) {
            mLoginTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * All three buttons are removed first, and removing a view that is not attached does nothing,
     * so repeated calls never add duplicates. The suffix check ignores query strings:
     * ".../map.png" gets Share, but ".../map.png?v=2" gets back and forward unless its host is
     * listed.
     */
    private void updateRightNavButtonsForUrl(String url) {
        mTopLinearLayout.removeView(mShareButton);
        mTopLinearLayout.removeView(mWebViewBackButton);
        mTopLinearLayout.removeView(mWebViewForwardButton);

        if (url.endsWith("pdf") || url.endsWith("jpg") || url.endsWith("png")) {
            mTopLinearLayout.addView(mShareButton);
            return;
        }

        try {
            URL parsedUrl = new URL(url);
            if (mOverrideShareableUrls.contains(parsedUrl.getHost())) {
                mTopLinearLayout.addView(mShareButton);
                return;
            }
        } catch (MalformedURLException e) {
            // Safe to swallow exception
        }

        // If we don't override the share behavior then add the back and forward buttons
        mTopLinearLayout.addView(mWebViewBackButton);
        mTopLinearLayout.addView(mWebViewForwardButton);
    }

    @Override
    public void onSSOCredentialsSubmit(String username, String password) {
        // Credentials are saved before the pending callbacks run, and the callbacks are cleared so
        // a second submit does not call them again.
        mSSOConfiguration.saveCredentials(this, username, password);
        showSSOCredentialsFragment(false);

        if (mCollectCredentialsCallbacks != null) {
            mCollectCredentialsCallbacks.credentialsSet(username, password);
            mCollectCredentialsCallbacks = null;
        }
    }

    /**
     * True starts a timer only if none exists. It first runs at once and then every 3000 ms on a
     * timer thread, with the checks posted to the UI thread. The poll hides the cover and stops
     * itself once no page is loading and the current URL is neither a login page nor part of the
     * login process. False cancels any running timer.
     */
    public void setAttemptingLogin(Boolean newValue) {
        mIsAttemptingLogin = newValue;

        if (mIsAttemptingLogin && mLoginTimer == null) {
            mLoginTimer = new Timer();
            mLoginTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                        if (mCoverView.getVisibility() != View.GONE &&
                                mSSOConfiguration != null &&
                                !mIsWebViewLoading &&
                                !mSSOConfiguration.isUrlLoginPage(mWebView.getUrl()) &&
                                !mSSOConfiguration.isUrlLoginProcess(mWebView.getUrl())) {
                            mCoverView.setVisibility(View.GONE);
                            mLoginTimer.cancel();
                            mLoginTimer = null;
                        }
                    });
                }
            }, 0, 3000);
        } else if (mLoginTimer != null) {
            mLoginTimer.cancel();
            mLoginTimer = null;
        }
    }

    @Override
    public void onRequestedCancel() {
        // Cancelling the credential prompt closes the whole screen instead of returning to the
        // page.
        finish();
    }

    private class GolferWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            Log.d(TAG, "url: " + url);
            // Stored before routing so the share button's download uses the URL just chosen.
            GolferWebView.this.url = url;

            Intent intent = new Intent(WEB_VIEW_URL_CHANGED_INTENT_NAME);
            intent.putExtra("url", url);
            LocalBroadcastManager.getInstance(GolferWebView.this).sendBroadcast(intent);

            // PDFs are not shown in the WebView: it and the progress bar are hidden, the file is
            // downloaded as "tempfile.pdf", and the PDFView renders it, fitting page 0 to the
            // width after rendering.
            if (url.endsWith("pdf")){
                mFileExtension = "pdf";

                Log.d(TAG, "dave here");
                view.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                final PDFView pdfWebView = findViewById(R.id.pdfWebView);

                try {
                    new DownloadFileFromURL(GolferWebView.this){
                        @Override
                        protected void onPostExecute(String path) {
                            // An empty path is how the download signals failure, so the user sees
                            // a toast and the view stays empty.
                            if (path.isEmpty()) {
                                Toast.makeText(context, "Sorry, something went wrong with the PDF", Toast.LENGTH_LONG).show();
                                return;
                            }
                            File pdfFile = new File(path);
                            Uri uri = FileProvider.getUriForFile(
                                    GolferWebView.this.context,
                                    GolferWebView.this.context.getApplicationContext().getPackageName() +
                                            ".com.tordeno.android.golfer.provider",
                                    pdfFile
                            );

                            Log.d(TAG, String.format("File size: %s", pdfFile.length()));
                            Log.d(TAG, String.format("File path: %s", path));
                            Log.d(TAG, String.format("File uri: %s", uri));

                            pdfWebView.fromUri(uri)
                                    .onRender(page -> pdfWebView.fitToWidth(0))
                                    .onError(e -> Log.d(TAG, "onError: " + e.getMessage()))
                                    .load();
                        }
                    }.execute(url, "tempfile.pdf");

                } catch(Exception e) {
                    Log.d(TAG, String.valueOf(e));
                    Toast.makeText(context, "Sorry, something went wrong with the PDF", Toast.LENGTH_LONG).show();
                }
            } else if(url != null && url.length() >= 7 &&
                    url.substring(0, 7).equalsIgnoreCase("mailto:")) {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else if (icsConfiguration.isURLAnICSFile(url)) {
                // The request copies the WebView's cookies for that URL, so a file behind a web
                // session downloads with the same login.
                CookieManager cookieManager = CookieManager.getInstance();
                // getCookie gives "a=1; b=2", the form a Cookie header takes.
                String cookies = cookieManager.getCookie(url);

                OkHttpClient client = new OkHttpClient();

                Request.Builder requestBuilder = new Request.Builder()
                    .url(url.trim());

                if (cookies != null) {
                    requestBuilder.addHeader("Cookie", cookies);
                }

                Request request = requestBuilder.build();

                final Runnable errorAddingCalendar = () -> Common.showAlertDialog(
                    GolferWebView.this,
                    "Error",
                    "Unable to add this event to your calendar.",
                    "OK",
                    null, null
                );

                // The dialog is started before the call is queued, and both callbacks end it.
                startProgress("Getting event details...");

                // OkHttp runs these callbacks on a background thread, so the error dialog is
                // posted with runOnUiThread.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        endProgress();
                        runOnUiThread(errorAddingCalendar);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        endProgress();

                        if (response.body() != null) {
                            try {
                                CalendarBuilder builder = new CalendarBuilder();

                                Calendar calendar = builder.build(
                                    response.body().byteStream()
                                );

                                ComponentList components = calendar.getComponents();

                                // Only the first component is used; if it is not a VEVENT, for
                                // example a VTIMEZONE listed first, the callback returns without
                                // showing an error.
                                if (components == null || components.size() <= 0 ||
                                    !(components.get(0) instanceof VEvent)) {
                                    return;
                                }

                                VEvent icsEvent = ((VEvent) components.get(0));
                                Intent calendarEvent = new Intent(Intent.ACTION_INSERT);

                                // Times go in as epoch milliseconds. The start is required, while
                                // title, description, end and location are added only when the
                                // file has them.
                                calendarEvent.setType("vnd.android.cursor.item/event");
                                if (icsEvent.getSummary() != null) {
                                    calendarEvent.putExtra("title", icsEvent.getSummary().getValue());
                                }
                                if (icsEvent.getDescription() != null) {
                                    calendarEvent.putExtra("description", icsEvent.getDescription().getValue());
                                }
                                calendarEvent.putExtra("beginTime", icsEvent.getStartDate().getDate().getTime());
                                if (icsEvent.getEndDate() != null) {
                                    calendarEvent.putExtra("endTime", icsEvent.getEndDate().getDate().getTime());
                                }
                                if (icsEvent.getLocation() != null) {
                                    calendarEvent.putExtra("eventLocation", icsEvent.getLocation().getValue());
                                }

                                startActivityForResult(calendarEvent, ADD_TO_CALENDAR);

                            } catch (FileNotFoundException e) {
                                Log.d(TAG, e.getMessage());
                                runOnUiThread(errorAddingCalendar);
                            } catch (ParserException e) {
                                Log.d(TAG, e.getMessage());
                                runOnUiThread(errorAddingCalendar);
                            } finally {
                                // The finally block also runs on the early return above, so the
                                // response is closed on each path that reaches the try.
                                response.close();
                            }
                        } else {
                            runOnUiThread(errorAddingCalendar);
                        }
                    }
                });
            } else {
                // Image URLs set mFileExtension so a later share names the file correctly; zoom is
                // enabled before the URL is loaded here.
                if (url.endsWith("jpg")){
                    mFileExtension = "jpg";
                } else if (url.endsWith("png")) {
                    mFileExtension = "png";
                }

                view.getSettings().setBuiltInZoomControls(true);
                view.loadUrl(url);
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Marks loading for the login timer and shows the bar, which onPageFinished hides.
            mIsWebViewLoading = true;
            progressBar.setVisibility(View.VISIBLE);

            // Login handling is skipped when there is no SSO, while the credentials fragment is
            // open, or during login-process URLs. A login page raises the cover, and any other
            // page ends a login attempt.
            if (mSSOConfiguration == null ||
                    (mFragmentContainer != null && mFragmentContainer.getVisibility() == View.VISIBLE) ||
                    mSSOConfiguration.isUrlLoginProcess(url)) {
                // Do nothing
            } else if (mSSOConfiguration.isUrlLoginPage(url)) {
                mCoverView.setVisibility(View.VISIBLE);
            } else {
                // Set back to false
                setAttemptingLogin(false);
            }

            // Remembered so onPageFinished can match this start with its finish.
            mLastPageStartUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            mIsWebViewLoading = false;
            progressBar.setVisibility(View.GONE);

            // The configured JavaScript runs after each finished page when it is non-empty, before
            // any login handling.
            if (mSSOConfiguration != null &&
                    mSSOConfiguration.getOnDidLoadJavascript() != null &&
                    mSSOConfiguration.getOnDidLoadJavascript().length() > 0) {
                view.evaluateJavascript(mSSOConfiguration.getOnDidLoadJavascript(), null);
            }

            // A redirect finishes on a different URL than it started with, so here the URL differs
            // and the login steps below are skipped.
            Boolean isUrlUnchanged = mLastPageStartUrl != null && mLastPageStartUrl.equals(url);

            // Continue only for the same page, or for the login
            // page when no login attempt is running
            if (!isUrlUnchanged &&
                    (mIsAttemptingLogin ||
                    mSSOConfiguration == null ||
                    !mSSOConfiguration.isUrlLoginPage(url))) {
                return;
            }

            // Cleared so a later finish with no matching start cannot pass the check above with a
            // stale URL.
            mLastPageStartUrl = null;

            // A non-login page hides the cover after 1500 ms and ends the attempt. A login page
            // during an attempt means the stored credentials failed: they are invalidated and the
            // page reloaded, and since its new start sets mLastPageStartUrl, that reload's finish
            // reaches generateJavascript. A login page with no attempt gets the login script, or a
            // credential prompt if the script needs credentials.
            if (mSSOConfiguration == null ||
                    (mFragmentContainer != null && mFragmentContainer.getVisibility() == View.VISIBLE) ||
                    mSSOConfiguration.isUrlLoginProcess(url)) {
                // Do nothing
            } else if (!mSSOConfiguration.isUrlLoginPage(url)) {
                if (mCoverView.getVisibility() != View.GONE) {
                    new Handler().postDelayed(() -> mCoverView.setVisibility(View.GONE), 1500);
                }

                // Set back to false
                setAttemptingLogin(false);
            } else if (mIsAttemptingLogin) {
                mSSOConfiguration.invalidateCredentials(GolferWebView.this);
                setAttemptingLogin(false);
                mWebView.loadUrl(url);
            } else {
                mSSOConfiguration.generateJavascript(GolferWebView.this, new SSOConfiguration.GenerateJavascriptCallbacks() {
                    @Override
                    public void javascriptCreated(String javascript) {
                        setAttemptingLogin(true);
                        mWebView.evaluateJavascript(javascript, null);
                    }

                    @Override
                    public void collectCredentials(SSOConfiguration.CollectCredentialsCallbacks callbacks) {
                        mCollectCredentialsCallbacks = callbacks;
                        showSSOCredentialsFragment(true);
                    }
                });
            }
        }
    }
}
