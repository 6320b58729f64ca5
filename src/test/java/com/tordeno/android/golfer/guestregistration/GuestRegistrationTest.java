/*
 * Exercises the registered-guest screen against the server's "guestregistration" store. It covers
 * adding a guest with validation, searching and filtering, re-inviting an expired guest for
 * tomorrow, removing a guest, and the date text of the add/edit form. Each test starts the
 * activity as the launcher action does, registers its decor view in Club.WINDOWS, and waits on
 * Club.frame() together with each condition. Views are found by their visible text through a
 * recursive search, and clicks climb to the nearest clickable parent, so most steps follow what a
 * user sees rather than view ids. Server state is read back with Json.find on the guest's first
 * name.
 */
package com.tordeno.android.golfer.guestregistration;

import static com.tordeno.android.golfer.support.Club.WINDOWS;
import static com.tordeno.android.golfer.support.Club.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.databinding.FragmentGuestRegistrationAddEditBinding;
import com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest;
import com.tordeno.android.golfer.support.Club;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.ZoneId;

import clubserver.ClubServer;
import clubserver.Json;

/** Registered guests: the list, the add/edit form, filters, re-invite and remove, against the club's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class GuestRegistrationTest {
    /**
     * Kept from setUp so tests can read the guests the server holds.
     */
    private ClubServer server;
    private Application app;

    @Before
    public void setUp() {
        // WINDOWS is static, so it is cleared before each test; otherwise decor views from earlier
        // tests would stay in it.
        WINDOWS.clear();
        server = Club.server();
        app = RuntimeEnvironment.getApplication();
        Club.signIn(app);
    }

    /** Started as LauncherFactory's "guestregistration" action starts it. */
    private GuestRegistrationActivity start() {
        Intent intent = new Intent(app, GuestRegistrationActivity.class)
                .putExtra(GuestRegistrationActivity.VIEW_ONLY_EXTRA_KEY, false)
                .putExtra(GuestRegistrationActivity.TOP_TITLE_EXTRA_KEY, "Registered Guests");
        GuestRegistrationActivity activity = Robolectric.buildActivity(GuestRegistrationActivity.class, intent).setup().get();
        // The decor view is registered in WINDOWS before the first await, which calls frame()
        // alongside its check.
        WINDOWS.add(activity.getWindow().getDecorView());
        // The first page has loaded once the seeded guest's name is shown.
        Club.await(() -> frame() && find(activity.getWindow().getDecorView(), "Sam Rivers") != null);
        return activity;
    }

    /**
     * Depth-first search for a shown TextView whose text equals the given string exactly,
     * returning the first match in child order or null. Views that are not shown are skipped
     * through isShown, so text in a hidden fragment does not match.
     */
    private static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the row (or button) showing the text. */
    private static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * Returns null when no stored guest has that first name, which the tests use to check that a
     * guest was not saved or was removed.
     */
    private JsonObject serverGuest(String firstName) {
        return Json.find(server.store().area("guestregistration").getAsJsonArray("guests"), "guestFirstName", firstName);
    }

    /**
     * Fails with the tag as the message when no fragment carries that tag.
     */
    private static View fragmentView(GuestRegistrationActivity activity, String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, f);
        return f.getView();
    }

    @Test
    public void addGuestNeedsBothNamesThenShowsOnServerAndInList() {
        GuestRegistrationActivity activity = start();
        View root = activity.getWindow().getDecorView();
        tap(root, activity.getString(R.string.gr_add_guest));
        Club.await(() -> frame() && activity.findViewById(R.id.gr_ae_first_name_edittext) != null);

        TextView first = activity.findViewById(R.id.gr_ae_first_name_edittext);
        first.setText("Jordan");
        // With only the first name set, saving must show the required-names dialog and store
        // nothing on the server.
        activity.findViewById(R.id.gr_ae_save_button).performClick();
        Club.await(() -> frame() && activity.getSupportFragmentManager().findFragmentByTag("dialog_view") != null);
        assertEquals("Please fill out all guest name fields",
                ((TextView) fragmentView(activity, "dialog_view").findViewById(R.id.dialog_message)).getText().toString());
        assertNull(serverGuest("Jordan"));

        ((TextView) activity.findViewById(R.id.gr_ae_last_name_edittext)).setText("Blake");
        activity.findViewById(R.id.gr_ae_save_button).performClick();
        Club.await(() -> frame() && serverGuest("Jordan") != null && find(root, "Jordan Blake") != null);
        JsonObject saved = serverGuest("Jordan");
        assertEquals("Blake", Json.str(saved, "guestLastName"));
        // Json.str reads each field as text, so the golfer id is compared as "42".
        assertEquals("42", Json.str(saved, "golferId"));
        assertEquals("Golf", Json.str(saved, "configName"));
    }

    @Test
    public void searchAndFilterAskTheServerForMatchingGuests() {
        GuestRegistrationActivity activity = start();
        View root = activity.getWindow().getDecorView();

        TextView search = activity.findViewById(R.id.gr_search_edittext);
        search.setText("fields");
        // Firing the search action sends the query. "fields" keeps only the guest with that last
        // name.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Club.await(() -> frame() && find(root, "Sam Rivers") == null);
        assertNotNull(find(root, "Dana Fields"));

        // Clearing the search and searching again restores the full list before the filter is
        // applied, so the filter is tested on its own.
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Club.await(() -> frame() && find(root, "Sam Rivers") != null);
        tap(root, "Filter");
        Club.await(() -> frame() && activity.getSupportFragmentManager().findFragmentByTag("filter_dialog") != null);
        View dialog = fragmentView(activity, "filter_dialog");
        // After applying the Expired filter, only the expired guest remains and the other seeded
        // guests are gone.
        tap(dialog, "Expired");
        tap(dialog, "Apply");
        Club.await(() -> frame() && find(root, "Sam Rivers") == null);
        assertNotNull(find(root, "Chris Moss"));
        assertNull(find(root, "Dana Fields"));
    }

    @Test
    public void expiredGuestIsReinvitedForTomorrowAndAGuestCanBeRemoved() {
        GuestRegistrationActivity activity = start();
        View root = activity.getWindow().getDecorView();

        tap(root, "Chris Moss");
        Club.await(() -> frame() && activity.getSupportFragmentManager().findFragmentByTag("bottom_sheet_gr") != null);
        tap(fragmentView(activity, "bottom_sheet_gr"), activity.getString(R.string.gr_re_invite));
        Club.await(() -> frame() && activity.getSupportFragmentManager().findFragmentByTag("bottom_sheet_gr_re_invite") != null);
        tap(fragmentView(activity, "bottom_sheet_gr_re_invite"), activity.getString(R.string.gr_tomorrow));
        // Tomorrow is local midnight in the default zone, expressed as epoch seconds.
        long tomorrow = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        Club.await(() -> frame() && serverGuest("Chris").get("guestStartsAt").getAsLong() == tomorrow);
        // The end is the last second of the same day: 86400 seconds per day minus one, so a start
        // at midnight ends at 23:59:59.
        assertEquals(tomorrow + 86399, serverGuest("Chris").get("guestEndsAt").getAsLong());

        tap(root, "Dana Fields");
        Club.await(() -> frame() && activity.getSupportFragmentManager().findFragmentByTag("bottom_sheet_gr") != null);
        tap(fragmentView(activity, "bottom_sheet_gr"), activity.getString(R.string.gr_remove));
        Club.await(() -> frame() && activity.getSupportFragmentManager().findFragmentByTag("dialog_view") != null);
        // Removal goes through a confirmation dialog, and the guest is deleted only after its
        // positive button is clicked.
        fragmentView(activity, "dialog_view").findViewById(R.id.dialog_positive_button).performClick();
        Club.await(() -> frame() && serverGuest("Dana") == null && find(root, "Dana Fields") == null);
    }

    @Test
    public void formShowsTheCalendarYearInTheLastDaysOfDecember() {
        GuestRegistrationActivity activity = start();
        // The form binding is inflated directly instead of being opened through the screen, so
        // only the layout's date formatting is exercised.
        FragmentGuestRegistrationAddEditBinding binding = FragmentGuestRegistrationAddEditBinding.inflate(LayoutInflater.from(activity));
        GuestRegistrationGuest guest = new GuestRegistrationGuest();
        guest.setIsPermanent(false);
        // Mon 29 Dec 2025 falls in the first week of 2026.
        ZoneId zone = ZoneId.systemDefault();
        // The epoch seconds are narrowed to int to match what setDateRange takes here.
        guest.setDateRange((int) LocalDate.of(2025, 12, 29).atStartOfDay(zone).toEpochSecond(), (int) LocalDate.of(2025, 12, 31).atStartOfDay(zone).toEpochSecond());
        binding.setGuest(guest);
        binding.executePendingBindings();
        // A week-based year pattern would print the following year for both of these days. The
        // expected strings pin the calendar year for both the start and the end.
        assertEquals("Dec 29, 2025", binding.grAeStartEdittext.getText().toString());
        assertEquals("Dec 31, 2025", binding.grAeEndEdittext.getText().toString());
    }
}
