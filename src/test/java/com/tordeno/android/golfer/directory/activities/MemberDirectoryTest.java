/*
 * Runs MemberDirectoryActivity against the test club server, reads the names its list adapter
 * holds, and follows a search into MemberDirectoryDetailActivity and then into the contacts insert
 * intent. names() keeps only MemberDirectoryRecord items, so section headers in the adapter are
 * not counted. Each test starts the server and signs in on its own before launching.
 */
package com.tordeno.android.golfer.directory.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.diningreservation.Screens;
import com.tordeno.android.golfer.directory.adapter.MemberDirectoryRecord;
import com.tordeno.android.golfer.support.Club;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemberDirectoryTest {

    @Test
    public void searchesAGroupAndOpensAMember() {
        Club.server();
        Club.signIn(RuntimeEnvironment.getApplication());
        // The third launch argument names the group, and the fourth lists the custom fields the
        // directory uses.
        Intent start = Screens.launch("Directory", "memberdirectory", "main", "member_number,spouse~x~detail");
        MemberDirectoryActivity directory = Robolectric.buildActivity(MemberDirectoryActivity.class, start).setup().get();
        ListView list = directory.findViewById(R.id.directory_listview);
        // Waits until three member records, headers not counted, are listed.
        Club.await(() -> list.getAdapter() != null && names(list.getAdapter()).size() == 3);
        // Sorted by last name, in one section per initial; members out of the group or the directory are not listed.
        assertEquals("[Morgan Lee, Pat Member, Lee Partner]", names(list.getAdapter()).toString());

        // The spouse is searchable although it shows only in the details.
        ((EditText) directory.findViewById(R.id.directory_search)).setText("sam");
        // Filtering is asynchronous; this waits until one match remains.
        Club.await(() -> names(list.getAdapter()).size() == 1);
        // Position 1 is used because a section header sits at position 0. The list shows only the
        // member-number field, with each line ended by a newline.
        assertEquals("A1042\n", ((MemberDirectoryRecord) list.getAdapter().getItem(1)).getCustomFieldsForList());
        // Clicking the record at position 1 starts the detail screen for it.
        list.performItemClick(null, 1, 1);

        MemberDirectoryDetailActivity detail = Robolectric.buildActivity(MemberDirectoryDetailActivity.class,
                shadowOf(directory).getNextStartedActivity()).setup().get();
        assertEquals("Pat Member", ((TextView) detail.findViewById(R.id.amdd_name_textview)).getText().toString());
        assertEquals("pat.member@club.test", ((TextView) detail.findViewById(R.id.amdd_email_textview)).getText().toString());
        LinearLayout fields = detail.findViewById(R.id.amdd_custom_field_linearlayout);
        // The child at index 1 of the custom field layout shows the spouse's name.
        assertEquals("Sam Member", ((TextView) fields.getChildAt(1)).getText().toString());

        // The handler is called directly, with no view.
        detail.onAddContactClicked(null);
        Intent contact = shadowOf(detail).getNextStartedActivity();
        // The insert intent hands the member's phone number to the contacts app.
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals("555-0142", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    /** The menu's entry names no group: everyone who chose to be listed, without custom fields. */
    @Test
    public void listsTheWholeDirectoryWhenNoGroupIsNamed() {
        Club.server();
        Club.signIn(RuntimeEnvironment.getApplication());
        MemberDirectoryActivity directory = Robolectric.buildActivity(MemberDirectoryActivity.class,
                Screens.launch("Directory", "memberdirectory", "")).setup().get();
        ListView list = directory.findViewById(R.id.directory_listview);
        Club.await(() -> list.getAdapter() != null);
        assertEquals("[Alex Baker, Morgan Lee, Pat Member, Lee Partner]", names(list.getAdapter()).toString());
    }

    /**
     * Collects getName() of each MemberDirectoryRecord in adapter order and skips any other item
     * type; an empty adapter gives an empty list.
     */
    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof MemberDirectoryRecord) {
                names.add(((MemberDirectoryRecord) adapter.getItem(i)).getName());
            }
        }
        return names;
    }
}
