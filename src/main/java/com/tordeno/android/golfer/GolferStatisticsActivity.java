/*
 * Shows a list of statistics choices: four fixed summary rows followed by one row per round,
 * fetched from the server with GET "golfers/<member>/rounds". Tapping a row builds a JSON request
 * of "stat_type" and "stat_detail" and opens GolferStatisticsDisplayActivity with it. Swiping a
 * round row away, with a timed undo, removes it from both lists held here and sends a PUT marking
 * it hidden; once no rounds remain the main activity opens. List positions 0–3 are the summary
 * rows, so a round at list position p is entry p - 4 of statItems.
 */
package com.tordeno.android.golfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.TimedUndoAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.WebRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GolferStatisticsActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Raw round objects, in the same order as the round rows, which begin at list position 4.
     */
    private List<JSONObject> statItems;
    StatAdapter statAdapter;
    private final String TAG = "StatisticsActivity";
    /**
     * Lets the anonymous adapters and callbacks below reach this activity.
     */
    final GolferStatisticsActivity thisActivity = this;
    TimedUndoAdapter undoAdapter;
    /**
     * Stays true until a response has been fully built into the list, and selects how the error
     * path below exits.
     */
    boolean initialLoad = true;
    /**
     * Backing list for the SimpleAdapter: the four summary maps first, then one map per round.
     */
    private List<Map<String,String>> statItemsFormatted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_golfer_statistics);

        try {
            // getActionBar() may return null here; the resulting exception is swallowed.
            getActionBar().hide();
        } catch (Exception ex) {
            // actionbar may not actually exist on this phone.
        }




        // Rounds load once per creation; onResume does not reload them.
        loadStatistics();

    }




    @Override
    protected void onResume() {
        super.onResume();
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this,"Statistics",null);
    }



    private void loadStatistics() {
        final DynamicListView statListView = (DynamicListView) findViewById(R.id.golfer_statistics_listview);
        statListView.setOnItemClickListener(this);



        WebRequest wr = new WebRequest(this, this.getString(R.string.api_base_url)) {
            @Override
            public void onPostExecute(String result) {
                Log.i("Result:", result);
                try{
                    // Both lists are rebuilt from scratch on each response.
                    statItemsFormatted = new ArrayList<Map<String,String>>();

                    statItems = new ArrayList<JSONObject>();

                    // The order of these four rows must match the positions 0–3 handled in
                    // onItemClick.
                    Map<String, String> overall = new HashMap<String, String>();
                    overall.put("text", "Lifetime");
                    overall.put("detail_text", "Stats from all rounds played through this app");
                    statItemsFormatted.add(overall);

                    Map<String, String> thisyear = new HashMap<String, String>();
                    thisyear.put("text", "This year");
                    thisyear.put("detail_text", "Stats from all rounds played this year");
                    statItemsFormatted.add(thisyear);

                    Map<String, String> lastten = new HashMap<String, String>();
                    lastten.put("text", "Last 10 Rounds");
                    lastten.put("detail_text", "Stats from your last 10 rounds");
                    statItemsFormatted.add(lastten);

                    Map<String, String> lastfive = new HashMap<String, String>();
                    lastfive.put("text", "Last 5 Rounds");
                    lastfive.put("detail_text", "Stats from your last 5 rounds");
                    statItemsFormatted.add(lastfive);

                    // Each element must have "round_id", "started_at_relative" and "course_name";
                    // a missing key throws and sends the whole load to the catch block. An empty
                    // array does not throw and leaves only the summary rows.
                    JSONArray jsonArr = new JSONArray(result);
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject item = jsonArr.getJSONObject(i);
                        Map<String, String> roundstrings = new HashMap<String, String>();
                        roundstrings.put("round_id",item.getString("round_id"));
                        // For example, a "started_at_relative" of "2 days ago" becomes "Round from
                        // 2 days ago".
                        roundstrings.put("detail_text", String.format("Round from %s",item.getString("started_at_relative")));
                        roundstrings.put("text",item.getString("course_name"));
                        statItemsFormatted.add(roundstrings);
                        statItems.add(item);
                    }

                    // simple_list_item_2 shows "text" in text1 as the title and "detail_text" in
                    // text2 beneath it.
                    StatAdapter adapter = new StatAdapter(thisActivity, statItemsFormatted, android.R.layout.simple_list_item_2, new String[]{"text", "detail_text"}, new int[]{android.R.id.text1, android.R.id.text2});
                    statAdapter = adapter;

                    // The wrapper shows an undo row after a swipe and calls onDismiss once the
                    // dismissal is committed; positions arrive in descending order.
                    undoAdapter = new TimedUndoAdapter(adapter, thisActivity, new OnDismissCallback() {
                        @Override
                        public void onDismiss(final ViewGroup listView, final int[] reverseSortedPositions) {
                            for (int position : reverseSortedPositions) {
                                Log.d(TAG,"onDismiss position: " + position);
                                // at position >= 4, we know this is actually a round item
                                int newPosition = position;
                                Log.d(TAG,"new position: " + newPosition);
                                // Summary rows at positions 0–3 cause no list change and no
                                // request.
                                if (newPosition >= 4) {
                                    // The position counts summary rows too, so the wrapped
                                    // adapter's item is the row's own map.
                                    Map<String, String> map = (Map<String, String>) ((ListView)listView).getAdapter().getItem(newPosition);

                                    Log.d(TAG,map.toString());

                                    // removes the dismissed round from the statItems and statItemsFormatted lists
                                    try {
                                        // Every raw round whose "round_id" matches the dismissed
                                        // row is removed.
                                        for (int i = 0; i < statItems.size(); i++) {
                                            if(map.get("round_id").equals(statItems.get(i).getString("round_id"))){
                                                statItems.remove(i);
                                            }
                                        }

                                        // Removes the dismissed row's map from the adapter's
                                        // backing list.
                                        for (int i = 0; i < statItemsFormatted.size(); i++) {
                                            if(statItemsFormatted.get(i).get("round_id")== map.get("round_id")){
                                                statItemsFormatted.remove(i);
                                            }
                                        }
                                    }catch (Exception ex){
                                        Log.e(TAG,ex.getMessage());
                                    }
                                    // Redraws the list after both backing lists have changed.
                                    undoAdapter.notifyDataSetChanged();


                                    Log.d(TAG, "position greater than 4");
                                    // The body sets "is_visible" to 0, so the round is hidden on
                                    // the server rather than removed.
                                    JSONObject j = new JSONObject();
                                    try {
                                        j.put("golfer_id",Common.getMemberID(thisActivity));
                                        j.put("round_id",map.get("round_id"));
                                        j.put("is_visible",0);
                                        Log.d(TAG, "trying webrequest");
                                    } catch (Exception ex) {
                                        Log.e(TAG,ex.getMessage());
                                    }

                                    String requestUrl = null;
                                    try{
                                        // For example, member 12 and round 345 give
                                        // "golfers/12/rounds/345".
                                        requestUrl = String.format("golfers/%s/rounds/%s",Common.getMemberID(thisActivity),map.get("round_id"));
                                        Log.d(TAG, "request execution started.");
                                    }catch(Exception ex){
                                        Log.e(TAG,ex.getMessage());
                                    }
                                    // make a "put" request here
                                    Log.d(TAG, "undobar callback if statement successful. statItems.size() == " + statItems.size());
                                    WebRequest wr = new WebRequest(thisActivity, getString(R.string.api_base_url)) {
                                        @Override
                                        public void onPostExecute(String result) {
                                            Log.i("StatisticsActivity", "Undo Callback Result:" + result);

                                            // Once the last round has been dismissed, the main
                                            // activity opens after the server replies.
                                            if(statItems.size()==0)
                                            {
                                                Intent i = new Intent(thisActivity, GolferMainActivity.class);
                                                Log.d("StatisticsActivity","No rounds left.  Returning to main menu. statItems.size() == " + statItems.size());
                                                startActivity(i);
                                            }
                                        }
                                    };



                                    // The fourth argument carries the JSON body of the PUT.
                                    wr.execute(new String[]{requestUrl, "true", "put", j.toString()});
                                }
                                Log.d(TAG, "statItems.size() == " + statItems.size());

                            }
                        }
                    });


                    // The undo adapter is bound to the list view before swipe-to-undo is enabled
                    // on it.
                    undoAdapter.setAbsListView(statListView);
                    statListView.setAdapter(undoAdapter);
                    statListView.enableSimpleSwipeUndo();



                    initialLoad = false;

                } catch (Exception ex){
                    Log.e(TAG,ex.getMessage());
                    ex.printStackTrace();

                    // On the first load, failing with no rounds collected (for example when the
                    // response is not a JSON array), a message is shown and the screen closes; any
                    // other failure opens the main activity.
                    if(initialLoad && statItems.size()==0)
                    {
                        Toast.makeText(thisActivity, "No Golfing History Found.  Statistics will appear here after you complete a round.",Toast.LENGTH_LONG).show();
                        // finish() is posted to the UI thread after the toast is queued.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.finish();
                            }
                        });

                    } else{ // otherwise return to the main menu
                        Intent i = new Intent(thisActivity, GolferMainActivity.class);
                        startActivity(i);
                    }
                }

            }

        };
        String requestUrl = String.format("golfers/%s/rounds",Common.getMemberID(thisActivity));
        wr.execute(new String[]{requestUrl, "true", "get"});

    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
                            int position, long id) {

        try{
            JSONObject j = new JSONObject();
            // Position 4 maps to statItems index 0, position 5 to index 1, and so on.
            if(position >= 4) { // if this is at or greater than four, it's a round
                JSONObject object = statItems.get(position - 4);
                j.put("stat_type", "round");
                j.put("stat_detail", object.getInt("round_id"));
            }
            else{ // otherwise this is an overall stat
                // Summary rows become requests: 1000 rounds for the lifetime row, the current
                // year, then the last 10 and the last 5 rounds.
                if(position==0){ j.put("stat_type","count"); j.put("stat_detail",1000);}
                if(position==1){ j.put("stat_type","timeframe");j.put("stat_detail","currentyear");}
                if(position==2){ j.put("stat_type","count");j.put("stat_detail",10);}
                if(position==3){ j.put("stat_type","count");j.put("stat_detail",5);}
            }

            Intent i = new Intent(this, GolferStatisticsDisplayActivity.class);
            i.putExtra("stat_details", j.toString());
            startActivity(i);
        } catch(Exception ex){
            Log.e(TAG,ex.getMessage());
        }
    }



    /**
     * Adds the undo row that TimedUndoAdapter shows in place of a swiped row.
     */
    private class StatAdapter extends SimpleAdapter implements UndoAdapter {
        private final Context mContext;
        StatAdapter(Context context, List<? extends Map<String, ?>> data,
                    int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mContext = context;
        }

        @Override
        public View getUndoView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // The undo layout is inflated only when no recycled view is given.
                view = LayoutInflater.from(mContext).inflate(R.layout.undo_row, parent, false);
            }
            return view;
        }

        @Override
        public View getUndoClickView(View view) {
            // Tapping this button restores the swiped row before the dismissal is committed.
            return view.findViewById(R.id.undo_row_undobutton);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps this activity from showing an options menu.
        return false;
    }

}
