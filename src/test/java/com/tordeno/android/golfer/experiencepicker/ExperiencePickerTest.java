/*
 * Checks that choosing the second entry in the experience picker switches the signed-in app to
 * that organization. The picker is launched through the launcher's "experiencepicker" action from
 * a plain host activity and then built from the captured intent. The test clicks the launch button
 * on row 1 and reads the shared ApplicationPS instance for the new organization code, client name,
 * golfer groups and home details.
 */
package com.tordeno.android.golfer.experiencepicker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.experiencepicker.activities.ExperiencePickerActivity;
import com.tordeno.android.golfer.support.Club;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.LauncherFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Switching the app to another organization of the club. */
@RunWith(RobolectricTestRunner.class)
public class ExperiencePickerTest {

    @Test
    public void launchingAnExperienceSetsItsOrganizationAndSettings() throws Exception {
        Club.server();
        Club.signIn(RuntimeEnvironment.getApplication());
        ApplicationPS app = ApplicationPS.getInstance();
        // Seeding the groups with "main" lets the later check show that the organization segment
        // is swapped: "|default|main|" becomes "|default|north|", and "default" stays.
        app.setCurrentGolferGroups("|default|main|");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LauncherFactory.CreateLauncher(host, null, false, "Switch Club", "", "experiencepicker").run();
        // The launcher's start is only recorded on the host's shadow, so the intent is pulled from
        // there and the picker is built from it by hand.
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();

        ExperiencePickerActivity picker = Robolectric.buildActivity(ExperiencePickerActivity.class, intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.experience_picker_recycler_view);
        // Without a measure and layout pass the RecyclerView attaches no rows, and
        // findViewHolderForAdapterPosition(1) would return null. The tall 1080x4000 bounds leave
        // room for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.experience_picker_launch_button).performClick();

        assertEquals("north", app.currentOrganizationCode);
        assertEquals("North Course", app.getStringJ("ClientName", R.string.client_name));
        assertEquals("|default|north|", app.getCurrentGolferGroups());
        assertEquals("North Tee Times", app.getHomeDetails().get(0).getTitle());
        assertEquals(true, picker.isFinishing());
    }
}
