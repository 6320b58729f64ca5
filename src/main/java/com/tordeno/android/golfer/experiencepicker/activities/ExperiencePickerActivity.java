/*
 * Shows a list of experiences passed in the launching intent and switches the app to the one the
 * user launches. onCreate reads the list, then setupUI wires the toolbar and builds the
 * RecyclerView adapter with a card height derived from the display, system bar and toolbar sizes.
 * The adapter reports taps as list positions, and the three click handlers index the same
 * mExperiences list with them. Launching parses the experience's test or production JSON settings,
 * stores them with the new organization code and rewritten golfer groups in the ApplicationPS
 * singleton, broadcasts HideMenu and closes the screen.
 */
package com.tordeno.android.golfer.experiencepicker.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.experiencepicker.adapter.ExperiencePickerListAdapter;
import com.tordeno.android.golfer.experiencepicker.models.Experience;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.SecurePreferences;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.tordeno.android.widget.ToolbarView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ExperiencePickerActivity extends ProgressDialogActivity
    implements ExperiencePickerListAdapter.ExperiencePickerListener, ToolbarView.ToolbarViewListener
{
    public static final String EXPERIENCE_PICKER_LIST_KEY = "experience_picker_list_key";
    public static final String EXPERIENCE_PICKER_TITLE    = "experience_picker_title";
    /**
     * Divisor in getItemHeight; fewer items means taller cards.
     */
    private static final int   MAX_ITEM_ON_SCREEN  = 3;

    private ArrayList<Experience> mExperiences;
    private ToolbarView mToolbar;

    @Override
    protected void onCreate(Bundle  savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_picker);

        // The caller must put this list in the intent, because the adapter and every click handler
        // index into it directly.
        mExperiences = getIntent().getParcelableArrayListExtra(EXPERIENCE_PICKER_LIST_KEY);
        setupUI();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reports the screen name to analytics on every resume, not only on first creation.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Experience Picker", null);
    }

    private void setupUI()
    {
        // mToolbar must be assigned here before getItemHeight runs below, since that calculation
        // reads the toolbar's layout height.
        mToolbar = findViewById(R.id.experience_picker_toolbar);
        mToolbar.setToolbarViewListener(this);

        String title = getIntent().getStringExtra(EXPERIENCE_PICKER_TITLE);
        if (Common.isStringValid(title)) {
            mToolbar.setToolbarTitle(title);
        }

        RecyclerView    recyclerView = findViewById(R.id.experience_picker_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        ExperiencePickerListAdapter adapter = new ExperiencePickerListAdapter(this, mExperiences, getItemHeight(), this);
        recyclerView.setAdapter(adapter);
    }

    private int getDisplayHeight()
    {
        DisplayMetrics  metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics.heightPixels;
    }

    private int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimension, so the height then
        // falls back to 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private int getNavigationBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    // Splits the space between the toolbar and the system bars so that MAX_ITEM_ON_SCREEN items fit
    private int getItemHeight()
    {
        // Worked example: 1920 display, 63 status bar, 168 toolbar, 126 navigation bar gives
        // (1920-63-168-126+6)/3 = 1569/3 = 523 px per card, with integer division dropping any
        // remainder.
        return ((getDisplayHeight() - getStatusBarHeight() - mToolbar.getLayoutParams().height - getNavigationBarHeight() + 6) / MAX_ITEM_ON_SCREEN);
    }

    @Override
    public void onPhoneClicked(int index)
    {
        Experience experience = mExperiences.get(index);
        // ACTION_DIAL only opens the dialer with the number filled in and places no call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + experience.organizationPhone));
        startActivity(intent);
    }

    @Override
    public void onDirectionsClicked(int index)
    {
        Experience experience = mExperiences.get(index);
        // Encoding the address keeps spaces and commas from breaking the query, so "1 Main St"
        // becomes "1%20Main%20St".
        String uriString = "http://maps.google.com/maps?daddr=" + Uri.encode(experience.organizationAddress);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
        startActivity(intent);
    }

    @Override
    public void onLaunchClicked(int index)
    {
        Experience experience = mExperiences.get(index);
        try {
            JSONObject config;
            // Parsing happens before any shared state is changed, so invalid or missing settings
            // JSON falls to the catch and leaves the current experience untouched.
            if (ApplicationPS.getInstance().degubEnabled) {
                config = new JSONObject(experience.testSettings);
            }
            else {
                config = new JSONObject(experience.prodSettings);
            }
            SecurePreferences preferences = new SecurePreferences(this, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
            String orgCode = preferences.getString("organization_code");
            // Swaps the stored organization code for the new one inside the pipe-delimited groups
            // string, for example "|A|B|" with stored code B and new code C becomes "|A|C|"; if
            // the stored code is not present the string is unchanged.
            String golferGroups = ApplicationPS.getInstance().getCurrentGolferGroups().replace("|" + orgCode + "|", "|" + experience.organizationCode + "|");
            ApplicationPS.getInstance().experienceConfig = config;
            ApplicationPS.getInstance().currentOrganizationCode = experience.organizationCode;
            ApplicationPS.getInstance().setCurrentGolferGroups(this, golferGroups);
            // Notifies in-process receivers registered for the HideMenu action before this screen
            // closes.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("HideMenu"));
            finish();
        }
        catch (Exception e) {
            Log.e("ExperiencePicker", "Unable to switch experience", e);
            Toast.makeText(this, "Unable to switch experience.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void leftOptionClicked() {
        // The left toolbar option acts as back navigation through the superclass handler.
        super.onBackPressed();
    }

    /**
     * No action is bound to the right toolbar option; the empty body only satisfies
     * ToolbarViewListener.
     */
    @Override
    public void rightOptionClicked()
    {
    }
}
