/*
 * Tests the rounds list and the statistics screen against the server's "statistics" area, with a
 * member signed in. The list shows four fixed rows ahead of one row per round, so a round's list
 * position is its index plus four. Swipe dismissals go through the screen's undoAdapter and are
 * expected to set that round's "is_visible" to 0 on the server. display() clicks a row and builds
 * the statistics screen from the intent that started, waiting for its title.
 */
package com.tordeno.android.golfer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tordeno.android.golfer.support.Club;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import clubserver.ClubServer;
import clubserver.Json;

/** The golfer's rounds and statistics. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * Server whose rounds the tests read back to see which ones were hidden.
     */
    private ClubServer server;
    private Activity host;

    @Before
    public void setUp() {
        server = Club.server();
        Club.signIn(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Positions count the fixed rows first, so 0 is the lifetime row and 4 is the first round. The
     * method waits for a non-empty title because the statistics arrive after setup.
     */
    private GolferStatisticsDisplayActivity display(Activity from, ListView list, int position) {
        Shadows.shadowOf(list).performItemClick(position);
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(GolferStatisticsDisplayActivity.class.getName(), next.getComponent().getClassName());
        GolferStatisticsDisplayActivity screen = Robolectric.buildActivity(GolferStatisticsDisplayActivity.class, next).setup().get();
        Club.await(() -> ((TextView) screen.findViewById(R.id.golfer_statistics_display_title)).length() > 0);
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void roundsListHidesASwipedRoundAndOpensTheirStatistics() throws Exception {
        GolferStatisticsActivity screen = WebPagesTest.launch(host, GolferStatisticsActivity.class, "Statistics", "statistics");
        ListView list = screen.findViewById(R.id.golfer_statistics_listview);
        Club.await(() -> list.getAdapter() != null);
        // Four fixed rows plus the four rounds on the server.
        assertEquals(4 + 4, list.getAdapter().getCount());
        assertEquals("North Course", ((Map<?, ?>) list.getAdapter().getItem(4)).get("text"));

        // the list's swipe-to-dismiss reports the dismissed row once its undo time is over
        screen.undoAdapter.onDismiss(list, new int[]{4});
        // Position 4 is round 501, "North Course", so that is the round expected to be hidden.
        JsonObject round = Json.find(server.store().area("statistics").getAsJsonArray("rounds"), "round_id", 501);
        Club.await(() -> round.get("is_visible").getAsInt() == 0);
        // One row fewer, 4 + 3.
        assertEquals(4 + 3, list.getAdapter().getCount());

        GolferStatisticsDisplayActivity lifetime = display(screen, list, 0);
        assertEquals("Lifetime", text(lifetime, R.id.golfer_statistics_display_title));
        // With one round hidden, the lifetime row counts the three that remain, and its first
        // statistic shows as "69.7".
        assertEquals("From 3 rounds", text(lifetime, R.id.golfer_statistics_display_summary));
        ListView stats = lifetime.findViewById(R.id.golfer_statistics_display_listview);
        assertEquals("69.7", ((Map<?, ?>) stats.getAdapter().getItem(0)).get("value"));

        // With 501 gone, position 4 now holds round 502, whose id reaches the screen in the
        // "stat_details" JSON with the type "round".
        GolferStatisticsDisplayActivity one = display(screen, list, 4);
        assertEquals("South Course, 2026-11-28", text(one, R.id.golfer_statistics_display_title));
        JSONObject asked = new JSONObject(one.getIntent().getStringExtra("stat_details"));
        assertEquals("round", asked.getString("stat_type"));
        assertEquals(502, asked.getInt("stat_detail"));
    }

    @Test
    public void swipingTwoRoundsBeforeTheUndoTimeIsOverHidesThoseTwo() {
        GolferStatisticsActivity screen = WebPagesTest.launch(host, GolferStatisticsActivity.class, "Statistics", "statistics");
        ListView list = screen.findViewById(R.id.golfer_statistics_listview);
        Club.await(() -> list.getAdapter() != null);
        screen.undoAdapter.onDismiss(list, new int[]{6, 4}); // largest first, as the list reports them
        // Positions 6 and 4 are rounds 503 and 501. Removing 6 first leaves position 4 pointing at
        // the same row.
        Club.await(() -> list.getAdapter().getCount() == 4 + 2);
        JsonArray rounds = server.store().area("statistics").getAsJsonArray("rounds");
        Club.await(() -> Json.find(rounds, "round_id", 501).get("is_visible").getAsInt() == 0
                && Json.find(rounds, "round_id", 503).get("is_visible").getAsInt() == 0);
        // Round 502 between them stays visible, which shows that both positions hit the intended
        // rows.
        assertEquals(1, Json.find(rounds, "round_id", 502).get("is_visible").getAsInt());
    }

    @Test
    public void statisticsThatCannotBeHadCloseWithAMessage() {
        // Round 601 is one the server cannot supply, so the screen should finish itself. The test
        // waits for it to finish before reading the toast.
        Intent intent = new Intent(host, GolferStatisticsDisplayActivity.class).putExtra("stat_details", "{\"stat_type\":\"round\",\"stat_detail\":601}");
        GolferStatisticsDisplayActivity screen = Robolectric.buildActivity(GolferStatisticsDisplayActivity.class, intent).setup().get();
        Club.await(screen::isFinishing);
        assertEquals("Sorry, these statistics could not be loaded.", ShadowToast.getTextOfLatestToast());
    }
}
