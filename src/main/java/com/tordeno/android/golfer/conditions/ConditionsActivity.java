/*
 * Shows the conditions for one condition type code as a two-column grid loaded over the network.
 * open() puts a title and the code into the intent. onCreate reads both back, styles the toolbar
 * with colors and a font from ApplicationPS.sharedInstance, then starts the request. The Retrofit
 * callback ends the progress indicator and either hands the list to setupList or shows a toast; an
 * empty list also gets just a toast. onResume reports the screen to Firebase Analytics each time
 * the activity returns to the foreground.
 */
package com.tordeno.android.golfer.conditions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.conditions.adapter.ConditionsAdapter;
import com.tordeno.android.golfer.conditions.model.Condition;
import com.tordeno.android.golfer.conditions.service.ConditionsService;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.ProgressDialogActivity;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ConditionsActivity extends ProgressDialogActivity {

    private static final String TAG = ConditionsActivity.class.getCanonicalName();

    /**
     * These extra keys are shared by open() and onCreate. Changing one side without the other
     * makes onCreate read null.
     */
    private static final String TITLE_KEY = "title";
    private static final String CONDITION_TYPE_KEY = "conditionTypeCode";

    public static void open(Context context, String title, String conditionTypeCode) {
        Intent intent = new Intent(context, ConditionsActivity.class);
        intent.putExtra(TITLE_KEY, title);
        intent.putExtra(CONDITION_TYPE_KEY, conditionTypeCode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conditions);
        // Either extra is null when the activity is started without open(). A null code makes
        // loadConditions skip the request.
        String title = getIntent().getStringExtra(TITLE_KEY);
        String conditionTypeCode = getIntent().getStringExtra(CONDITION_TYPE_KEY);
        setupUI(title);
        loadConditions(conditionTypeCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Conditions", null);
    }

    private void setupUI(String title) {
        Toolbar toolbar = findViewById(R.id.cc_toolbar);
        toolbar.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        setSupportActionBar(toolbar);

        TextView titleTv = findViewById(R.id.cc_toolbar_title);
        titleTv.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        titleTv.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
        titleTv.setText(title);

        ImageView background = findViewById(R.id.cc_back_image);
        // The back image is tinted with the same font color as the title, so the two match on the
        // colored toolbar.
        background.setColorFilter(ApplicationPS.sharedInstance.getMenuSectionFontColor());
    }

    private void setupList(final ArrayList<Condition> conditions) {
        if (conditions.size() > 0) {
            RecyclerView listView = findViewById(R.id.cc_recycler_view);
            final ConditionsAdapter adapter = new ConditionsAdapter(this, conditions);
            // The grid has two spans per row. The lookup gives NOTE tiles both spans and every
            // other tile one. For types CONDITION, CONDITION, NOTE, CONDITION the rows are two
            // tiles, then one full-width note, then one tile in the left column.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (adapter.getItemViewType(position)){
                        case ConditionsAdapter.NOTE:
                            return 2;
                        default:
                            return 1;
                    }
                }
            });

            listView.setLayoutManager(layoutManager);
            listView.setAdapter(adapter);
        } else {
            // An empty list leaves the RecyclerView without an adapter, so the toast is the user's
            // only sign of the empty result.
            Toast.makeText(this, "Sorry, no conditions was set for this course.", Toast.LENGTH_LONG).show();
        }
    }

    private void loadConditions(String conditionTypeCode) {
        // Without a code nothing is requested and no progress is shown. The grid stays empty, with
        // only a debug log entry.
        if (conditionTypeCode != null) {
            // Both callback paths call endProgress, which balances this start whatever the
            // outcome.
            startProgress("Loading conditions...");
            Retrofit retrofit = Common.getRetrofit(this);
            ConditionsService conditionService = retrofit.create(ConditionsService.class);
            // The call runs asynchronously. Retrofit on Android delivers these callbacks on the
            // main thread, which lets them touch views and show toasts.
            conditionService.get(Common.getClientID(this), conditionTypeCode).enqueue(new Callback<ArrayList<Condition>>() {
                @Override
                public void onResponse(@NonNull Call<ArrayList<Condition>> call, @NonNull Response<ArrayList<Condition>> response) {
                    endProgress();
                    // Non-2xx responses and null bodies get the same message as a network failure.
                    if (response.isSuccessful() && response.body() != null) {
                        ArrayList<Condition> conditions = response.body();
                        setupList(conditions);
                    } else {
                        Toast.makeText(ConditionsActivity.this, "Sorry, could not retrieve conditions at the moment.", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ArrayList<Condition>> call, @NonNull Throwable t) {
                    endProgress();
                    Toast.makeText(ConditionsActivity.this, "Sorry, could not retrieve conditions at the moment.", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Log.d(TAG, "conditionTypeCode was null");
        }
    }

    /**
     * Takes a View so it fits the android:onClick handler signature, and performs the normal back
     * navigation.
     */
    public void onBackButtonClicked(View view) {
        super.onBackPressed();
    }
}
