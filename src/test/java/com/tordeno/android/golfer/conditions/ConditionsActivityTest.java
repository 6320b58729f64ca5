/*
 * Opens ConditionsActivity for a course code against the test club server and checks what the grid
 * or a toast shows once the asynchronous load ends. setUp starts the server and signs in before
 * each test, and each course code leads to a different outcome: tiles, no conditions set, or a
 * failed load.
 */
package com.tordeno.android.golfer.conditions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.diningreservation.Screens;
import com.tordeno.android.golfer.support.Club;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConditionsActivityTest {

    @Before
    public void setUp() {
        Club.server();
        Club.signIn(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds the activity from the intent the app's launcher makes for the "conditions" action
     * with this code.
     */
    private static ConditionsActivity open(String code) {
        return Robolectric.buildActivity(ConditionsActivity.class, Screens.launch("Course Conditions", "conditions", code)).setup().get();
    }

    @Test
    public void showsTheCourseTilesWithTheNoteAcrossBothColumns() {
        RecyclerView grid = open("course").findViewById(R.id.cc_recycler_view);
        // Waiting on the item count keeps the span sizes from being read before the data arrives.
        Club.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 5);
        // Tiles take one span and the note at position 4 takes two, so on the two-column grid the
        // note runs across the full width.
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        assertEquals(1, spans.getSpanSize(0));
        assertEquals(2, spans.getSpanSize(4));
    }

    @Test
    public void tellsWhenThereAreNoConditionsOrTheyCannotBeLoaded() {
        RecyclerView grid = open("tennis").findViewById(R.id.cc_recycler_view);
        // When the course has no conditions, only a toast appears and no adapter is ever set.
        Club.await(() -> "Sorry, no conditions was set for this course.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(grid.getAdapter());

        // For this code the load fails, which gives the retrieval-error toast rather than the
        // empty one.
        open("bowling");
        Club.await(() -> "Sorry, could not retrieve conditions at the moment.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
