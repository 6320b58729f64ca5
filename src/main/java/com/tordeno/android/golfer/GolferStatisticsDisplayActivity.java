/*
 * Parses the "stat_details" extra, builds a statistics path from the member id and the URL-encoded
 * type and detail, and fetches it. The response fills a title, a round-count summary and a
 * two-line list of stats. Details that fail to parse close the activity before any request is
 * made. A response missing any expected field shows a toast and also closes it.
 */
package com.tordeno.android.golfer;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.WebRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the statistics GolferStatisticsActivity asks for in the "stat_details" extra:
 * {"stat_type": "count"|"timeframe"|"round", "stat_detail": number of rounds, "currentyear" or a
 * round id}. The club's server works them out from the golfer's visible rounds.
 */
public class GolferStatisticsDisplayActivity extends Activity {

    private final String TAG = "StatisticsDisplay";
    /**
     * Inside the anonymous WebRequest, this refers to the request, so the adapter and toast use
     * this field to reach the activity.
     */
    final GolferStatisticsDisplayActivity thisActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_golfer_statistics_display);

        try {
            getActionBar().hide();
        } catch (Exception ex) {
            // actionbar may not actually exist on this phone.
        }

        loadStatistics(getIntent().getStringExtra("stat_details"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Statistics Detail", null);
    }

    private void loadStatistics(String statDetails) {
        final TextView titleView = findViewById(R.id.golfer_statistics_display_title);
        final TextView summaryView = findViewById(R.id.golfer_statistics_display_summary);
        final ListView statListView = findViewById(R.id.golfer_statistics_display_listview);

        String requestUrl;
        try {
            JSONObject details = new JSONObject(statDetails);
            // getString turns a numeric detail into text, so 20 becomes "20". Encoding keeps a
            // value such as "currentyear" unchanged while escaping characters that would break the
            // query string.
            requestUrl = String.format("golfers/%s/statistics?stat_type=%s&stat_detail=%s",
                    Common.getMemberID(this),
                    URLEncoder.encode(details.getString("stat_type"), "UTF-8"),
                    URLEncoder.encode(details.getString("stat_detail"), "UTF-8"));
        } catch (Exception ex) {
            // Any failure here, including an absent extra or a missing key, ends the activity
            // without making a request.
            Log.e(TAG, "Bad stat_details: " + statDetails);
            finish();
            return;
        }

        WebRequest wr = new WebRequest(this, getString(R.string.api_base_url)) {
            @Override
            public void onPostExecute(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    titleView.setText(json.getString("title"));

                    int rounds = json.getInt("rounds");
                    // Zero rounds shows a fixed message, 1 gives "From 1 round", and 3 gives "From
                    // 3 rounds".
                    if (rounds == 0) {
                        summaryView.setText("No rounds to count yet.");
                    } else {
                        summaryView.setText(String.format("From %d round%s", rounds, rounds == 1 ? "" : "s"));
                    }

                    List<Map<String, String>> rows = new ArrayList<>();
                    JSONArray stats = json.getJSONArray("stats");
                    for (int i = 0; i < stats.length(); i++) {
                        JSONObject stat = stats.getJSONObject(i);
                        Map<String, String> row = new HashMap<>();
                        row.put("name", stat.getString("name"));
                        row.put("value", stat.getString("value"));
                        rows.add(row);
                    }

                    // The value is put in text1 as the main line, with the stat's name below it in
                    // text2.
                    statListView.setAdapter(new SimpleAdapter(thisActivity, rows, android.R.layout.simple_list_item_2,
                            new String[]{"value", "name"}, new int[]{android.R.id.text1, android.R.id.text2}));
                } catch (Exception ex) {
                    // One missing key or non-object stat fails the whole display rather than
                    // showing part of it.
                    Log.e(TAG, "Result: " + result);
                    Toast.makeText(thisActivity, "Sorry, these statistics could not be loaded.", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        };
        wr.execute(requestUrl, "true", "get");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu for this screen.
        return false;
    }
}
