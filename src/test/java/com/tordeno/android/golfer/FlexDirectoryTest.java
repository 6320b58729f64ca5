/*
 * Opens FlexDirectoryActivity for a directory code against the test club server. The tests check
 * the sectioned list, search filtering, the detail pane with its linked phone and dial action, and
 * the toast and close for an unknown code. The list data loads asynchronously, so each test waits
 * for the adapter before reading it.
 */
package com.tordeno.android.golfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.tordeno.android.golfer.support.Club;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The club's flex directory: sections, search, the detail pane and its actions. */
@RunWith(RobolectricTestRunner.class)
public class FlexDirectoryTest {
    private Activity host;

    @Before
    public void setUp() {
        Club.server();
        Club.signIn(RuntimeEnvironment.getApplication());
        // A plain started activity acts as the launcher for the screens under test.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private FlexDirectoryActivity open(String code) {
        // Passes the screen title, the page type and the code through the shared launch helper in
        // WebPagesTest.
        return WebPagesTest.launch(host, FlexDirectoryActivity.class, "Club Directory", "flexdirectory", code);
    }

    @SuppressWarnings("unchecked")
    private static String title(ListView list, int position) {
        return ((Map<String, Object>) list.getAdapter().getItem(position)).get("entry_title").toString();
    }

    @Test
    public void directoryListsSectionsInOrderAndTheDetailCallsFromItsAction() {
        FlexDirectoryActivity screen = open("staff");
        ListView list = screen.findViewById(R.id.flex_directory_list);
        Club.await(() -> list.getAdapter() != null);
        assertEquals("Club Directory", ((TextView) screen.findViewById(R.id.titleTextView)).getText().toString());
        SectionIndexer index = (SectionIndexer) list.getAdapter();
        // The staff directory must give its sections in this order.
        assertArrayEquals(new Object[]{"Dining", "Golf Shop", "Office"}, index.getSections());
        // Section 1 starts at position 1, so the first section holds one entry; position 2 still
        // belongs to the second section.
        assertEquals(1, index.getPositionForSection(1));
        assertEquals(1, index.getSectionForPosition(2));
        assertEquals("Jordan Lee", title(list, 1));

        // Sam Ortiz: a phone link and one action, which calls
        Shadows.shadowOf(list).performItemClick(2);
        // Position 2 is the second entry of the second section, and its title must appear in the
        // detail pane.
        assertEquals("Sam Ortiz", ((TextView) screen.findViewById(R.id.detail_title)).getText().toString());
        TextView phone = screen.findViewById(R.id.detail_full_1);
        // The phone line must carry a URLSpan, which makes it a tappable link.
        assertTrue(((Spanned) phone.getText()).getSpans(0, phone.length(), URLSpan.class).length > 0);
        View action = screen.findViewById(R.id.actions_button);
        assertEquals(View.VISIBLE, action.getVisibility());
        // The single action must open the dialer with the entry's number rather than place the
        // call.
        action.performClick();
        Intent call = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:5550102200", call.getDataString());
    }

    @Test
    public void searchFiltersTheListAndTheDetailStillShowsTheChosenEntry() {
        FlexDirectoryActivity screen = open("staff");
        ListView list = screen.findViewById(R.id.flex_directory_list);
        Club.await(() -> list.getAdapter() != null);
        ((EditText) screen.findViewById(R.id.directory_search)).setText("Mo");
        // Typing filters the list asynchronously, so the wait ends when one entry is left.
        Club.await(() -> list.getAdapter().getCount() == 1);
        // Position 0 refers to the filtered list, so the detail must show the matching entry, not
        // the first unfiltered one.
        Shadows.shadowOf(list).performItemClick(0);
        assertEquals("Morgan Reyes", ((TextView) screen.findViewById(R.id.detail_title)).getText().toString());
    }

    @Test
    public void unknownDirectoryTellsTheMemberAndCloses() {
        FlexDirectoryActivity screen = open("nosuch");
        // The screen finishes on its own after the empty result, so the test waits for that before
        // reading the toast.
        Club.await(screen::isFinishing);
        assertEquals("No entries Found. New entries will appear here.", ShadowToast.getTextOfLatestToast());
    }
}
