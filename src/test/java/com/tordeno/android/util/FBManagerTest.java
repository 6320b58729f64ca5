/*
 * Tests FBManager.getFB, which reads the menus from a bundle, checks the service settings with the
 * club server, then starts either one menu screen or a main screen that picks between two. The
 * test's getFB builds that bundle and returns the started intent. The menu screens are built from
 * that intent and driven: adding items, choosing options and placing the order. Orders and member
 * data live in the server's "fb" store; the last test also edits the app's config groups to make
 * credit the only payment type.
 */
package com.tordeno.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tordeno.android.golfer.FBMainActivity;
import com.tordeno.android.golfer.FBMenuActivity;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.profile.GolferProfileActivity;
import com.tordeno.android.golfer.support.Club;
import com.tordeno.android.location.ApplicationPS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import clubserver.ClubServer;

/** Ordering food and beverage: the service settings, one or two menus, the order. */
@RunWith(RobolectricTestRunner.class)
public class FBManagerTest {
    private ClubServer server;
    private FragmentActivity host;

    @Before
    public void setUp() {
        server = Club.server();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Club.signIn(host);
    }

    /**
     * Callers must pass at least one menu code; a second code adds the "Bar" menu. The method
     * returns the intent of the screen that getFB starts.
     */
    private Intent getFB(String... menus) {
        Bundle b = new Bundle();
        b.putString("menu_1_name", "Halfway House");
        b.putString("menu_1_code", menus[0]);
        if (menus.length > 1) {
            b.putString("menu_2_name", "Bar");
            b.putString("menu_2_code", menus[1]);
        }
        b.putString("custom_fb_message", "Your order is on its way.");
        FBManager.getFB(b, host, false, null);
        Club.await(() -> Shadows.shadowOf(host).peekNextStartedActivity() != null);
        return Shadows.shadowOf(host).getNextStartedActivity();
    }

    private static void plus(ListView list, int row) {
        // getView with no view to reuse builds a fresh row view; its plus button still adds to the
        // row's item, as the later quantity of 2 shows.
        list.getAdapter().getView(row, null, list).findViewById(R.id.fb_item_plus).performClick();
    }

    private static String dialogMessage() {
        // The looper is idled so that a dialog shown from a posted task is up before it is read.
        ShadowLooper.idleMainLooper();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void singleMenuOrderIsPlacedWithTheTotalTheClubWorksOut() {
        Intent menuIntent = getFB("grill");
        assertEquals(FBMenuActivity.class.getName(), menuIntent.getComponent().getClassName());
        assertEquals("grill", menuIntent.getStringExtra("menu_code"));
        // With one menu, getFB starts the menu screen directly, passing the order options joined
        // with "|".
        assertEquals("Pick up at the turn|Deliver to my cart", menuIntent.getStringExtra("order_options"));
        FBMenuActivity menu = Robolectric.buildActivity(FBMenuActivity.class, menuIntent).setup().get();
        ListView list = menu.findViewById(R.id.fb_menu_list);
        Club.await(() -> list.getAdapter().getCount() == 3);

        Button place = menu.findViewById(R.id.fb_place_order);
        place.performClick();
        // The checks run in order: no items is refused first, and then, with two of the first item
        // added, a missing order option.
        assertEquals("Please add at least one item to your order.", dialogMessage());
        plus(list, 0);
        plus(list, 0);
        place.performClick();
        assertEquals("Please choose an option for your order.", dialogMessage());

        ((Spinner) menu.findViewById(R.id.fb_order_options)).setSelection(2);
        ((Spinner) menu.findViewById(R.id.fb_tip)).setSelection(1);
        // Spinner changes reach their listeners on the main looper, so it is idled before the
        // total is read. Option position 2 is the one the order records as "Deliver to my cart",
        // and the tip is position 1.
        ShadowLooper.idleMainLooper();
        // The total shown must match the total stored on the order, 31.06.
        assertEquals("Total: $31.06", ((TextView) menu.findViewById(R.id.fb_total)).getText().toString());
        place.performClick();
        JsonArray orders = server.store().area("fb").getAsJsonArray("orders");
        // Success is judged by the stored order and by an alert titled "Order placed", whose
        // message is the bundle's custom text.
        Club.await(() -> orders.size() == 1 && ShadowAlertDialog.getLatestAlertDialog() != null
                && "Order placed".equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        JsonObject order = orders.get(0).getAsJsonObject();
        assertEquals(31.06, order.get("total").getAsDouble(), 0.001);
        assertEquals("Deliver to my cart", order.get("order_option").getAsString());
        assertEquals(2, order.getAsJsonArray("items").get(0).getAsJsonObject().get("quantity").getAsInt());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your order is on its way.", Shadows.shadowOf(done).getMessage().toString());
        // Confirming the alert finishes the menu screen with RESULT_OK.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(menu.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(menu).getResultCode());
    }

    @Test
    public void twoMenusOfferOnlyTheOneWithSomeoneTakingOrders() {
        // Two menu codes make getFB start the main screen instead. The bar has no one taking
        // orders, so its button is disabled and has "(unavailable)" added to its name.
        Intent mainIntent = getFB("grill", "bar");
        assertEquals(FBMainActivity.class.getName(), mainIntent.getComponent().getClassName());
        FBMainActivity main = Robolectric.buildActivity(FBMainActivity.class, mainIntent).setup().get();
        Button bar = main.findViewById(R.id.fb_menu_2_button);
        assertFalse(bar.isEnabled());
        assertEquals("Bar (unavailable)", bar.getText().toString());
        main.findViewById(R.id.fb_menu_1_button).performClick();
        // The grill menu is started for a result with the server's service settings: a 10.0
        // service charge, a flat second charge type and tipping on.
        Intent menuIntent = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("grill", menuIntent.getStringExtra("menu_code"));
        assertEquals(10.0, menuIntent.getDoubleExtra("service_charge", 0), 0.001);
        assertEquals("flat", menuIntent.getStringExtra("service_charge_type_2"));
        assertTrue(menuIntent.getBooleanExtra("tipping_enabled", false));
    }

    @Test
    public void closedMenuIsRefusedAndCreditOnlyWithoutACardGoesToTheProfile() throws Exception {
        Bundle b = new Bundle();
        b.putString("menu_1_code", "bar");
        // A bundle holding only the bar code, whose menu is closed, ends in a toast.
        FBManager.getFB(b, host, false, null);
        Club.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Sorry, this location is currently unavailable.", ShadowToast.getTextOfLatestToast());

        // Both the default and the main group are set to credit only, and the member's card token
        // is emptied in the server store.
        org.json.JSONObject groups = ApplicationPS.getInstance().config.getJSONObject("PacesetterGroupConfig");
        groups.getJSONObject("default").put("payment_types", "credit");
        groups.put("main", new org.json.JSONObject().put("payment_types", "credit"));
        server.store().area("fb").getAsJsonObject("members").getAsJsonObject("42").addProperty("card_token", "");
        // The same closed menu now stops at the card prompt, so the card check comes before the
        // menu is refused; the prompt's positive button opens the profile screen in edit mode.
        FBManager.getFB(b, host, false, null);
        Club.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Please enter a credit card to order.".equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent profile = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(GolferProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("is_edit", false));
    }
}
