/*
 * Checks the who's-here list for a location. Each test signs in against the local club server, and
 * open launches the screen with a location id. Location 1 yields two members, latest first.
 * Location 2 yields nobody and location 9 is unknown, and both of those screens close once their
 * alert is answered.
 */
package com.tordeno.android.golfer.membersatlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.databinding.MemberAtLocationListItemBinding;
import com.tordeno.android.golfer.diningreservation.Screens;
import com.tordeno.android.golfer.support.Club;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MembersAtLocationListActivityTest {

    @Before
    public void setUp() {
        Club.server();
        Club.signIn(RuntimeEnvironment.getApplication());
        // Picasso finds the app through its provider, which the test starts as Android would.
    }

    private static MembersAtLocationListActivity open(String locationId) {
        return Robolectric.buildActivity(MembersAtLocationListActivity.class,
                Screens.launch("Who's Here", "membersatlocation", locationId)).setup().get();
    }

    @Test
    public void listsWhoIsAtTheClubhouseLatestFirst() {
        RecyclerView list = open("1").findViewById(R.id.recycler_view);
        // Waits for both members to load, then idles the main looper so the rows are laid out
        // before a holder is requested.
        Club.await(() -> list.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Rows use data binding, so the binding is read back from the item view to reach its text
        // views. The bottom text must start with Today or Yesterday, followed by " @ ".
        MemberAtLocationListItemBinding first = DataBindingUtil.getBinding(list.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("Lee Partner", first.topTextView.getText().toString());
        assertTrue(first.bottomTextView.getText().toString().matches("(Today|Yesterday) @ .*"));
    }

    @Test
    public void closesWhenNobodyIsThereOrTheLocationIsUnknown() {
        // An empty location and an unknown one both end the screen, through different alerts: No
        // One Found and Error.
        MembersAtLocationListActivity pool = open("2");
        Screens.answer(pool, "No One Found", true);
        assertTrue(pool.isFinishing());

        MembersAtLocationListActivity unknown = open("9");
        Screens.answer(unknown, "Error", true);
        assertTrue(unknown.isFinishing());
    }
}
