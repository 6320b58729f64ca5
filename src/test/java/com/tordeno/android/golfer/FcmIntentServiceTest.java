/*
 * Delivers Firebase push messages straight to FcmIntentService.onMessageReceived under
 * Robolectric. The tests check the notifications posted, where tapping them leads, the stored
 * unread count, and a survey queued for the next start of the main screen. They also check that
 * proximity pushes are filtered by location and acknowledged to the club server, and that a launch
 * action runs from the notification screen exactly once.
 */
package com.tordeno.android.golfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.tordeno.android.golfer.conditions.ConditionsActivity;
import com.tordeno.android.golfer.notification.NotificationsActivity;
import com.tordeno.android.golfer.survey.SurveyDialogActivity;
import com.tordeno.android.golfer.support.Club;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import clubserver.ClubServer;
import clubserver.Json;

/** Push messages as the push service hands them to the app's messaging service. */
@RunWith(RobolectricTestRunner.class)
public class FcmIntentServiceTest {
    private ClubServer server;
    private Application app;
    private FcmIntentService service;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // The server is kept so that receipts can read its store.
        server = Club.server();
        app = RuntimeEnvironment.getApplication();
        Club.signIn(app);
        // The guard keeps setup from initializing Firebase again when an app already exists in
        // this process.
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app); // as the app's start does
        // setupService creates the service and runs its onCreate.
        service = Robolectric.setupService(FcmIntentService.class);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Takes alternating keys and values; an odd count reads past the end of the array.
     */
    private void deliver(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        service.onMessageReceived(new RemoteMessage.Builder("club@fcm.test").setData(data).build());
    }

    private static String text(Notification n) {
        // String.valueOf turns a missing text into "null", so a wrong notification fails the
        // assertion instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void aMessagePostsANotificationOpeningTheListAndCountsItUnread() {
        deliver("message", "The course is closed for frost.");
        Notification n = notifications.getNotification(FcmIntentService.NOTIFICATION_ID);
        assertEquals("The course is closed for frost.", text(n));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotificationsActivity.class.getName(), open.getComponent().getClassName());
        // The unread counter is read from the preferences file and key that the service must
        // write.
        assertEquals(1, app.getSharedPreferences("mypreferences", Context.MODE_PRIVATE).getInt("unreadNotifications", 0));
    }

    @Test
    public void aSurveyArrivingWhileTheAppIsClosedIsShownOnTheNextStart() {
        // The survey id arrives as the string 9002 and must come out as an int extra.
        deliver("message", "Survey from the grill", "golfer_survey_id", "9002", "survey_text", "How was the service at the grill?");
        assertNotNull(notifications.getNotification(FcmIntentService.NOTIFICATION_SURVEY_ID));

        // Creating the main screen with its default intent must start the survey dialog that was
        // queued by the push.
        GolferMainActivity main = Robolectric.buildActivity(GolferMainActivity.class).create().get();
        Intent survey = shadowOf(main).getNextStartedActivity();
        assertEquals(SurveyDialogActivity.class.getName(), survey.getComponent().getClassName());
        assertEquals(9002, survey.getIntExtra("survey_id", 0));
        assertEquals("How was the service at the grill?", survey.getStringExtra("survey_Q"));
    }

    private void standAt(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Only the GPS provider's last known location is set.
        here.setAccuracy(10);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private JsonArray receipts() {
        // Finds the proximity push with notification_id 8001 in the server's store and returns the
        // list of who has acknowledged it.
        return Json.find(server.store().area("notifications").getAsJsonArray("proximity_pushes"), "notification_id", 8001)
                .getAsJsonArray("received_by");
    }

    @Test
    public void aProximityMessageShowsOnlyWithinItsRangeAndIsAcknowledged() {
        String[] push = {"message", "Fresh coffee at the halfway house.", "latitude", "33.4942", "longitude", "-111.9261",
                "distance", "1", "notification_id", "8001"};
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // The two positions differ only in latitude, 0.1 and 0.005 degrees north of the push, and
        // the push's distance of 1 must exclude the first and admit the second.
        standAt(33.5942, -111.9261); // about 7 miles away
        deliver(push);
        // Out of range, no notification is posted at all.
        assertNull(notifications.getNotification(FcmIntentService.NOTIFICATION_ID));

        standAt(33.4992, -111.9261); // about a third of a mile away
        deliver(push);
        assertEquals("Fresh coffee at the halfway house.", text(notifications.getNotification(FcmIntentService.NOTIFICATION_ID)));
        // The acknowledgement reaches the server asynchronously, so the test waits for it.
        Club.await(() -> receipts().size() == 1);
        assertEquals(42, receipts().get(0).getAsJsonObject().get("golfer_id").getAsInt());
    }

    @Test
    public void aMessageWithALaunchActionNotifiesWithThatActionEvenWithoutArguments() {
        // No launch_args are given; the notification must still open the notifications action.
        deliver("message", "New photos are up.", "launch_action", "notifications", "launch_title", "Club news");
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("New photos are up.", text(n));
        assertEquals(NotificationsActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void tappingThePushOfAnActionThatRunsInPlaceRunsIt() {
        // launch_args is a JSON array, and its element "course" must come out as the condition
        // type code.
        deliver("message", "Greens are frosted.", "launch_action", "conditions", "launch_title", "Course Conditions", "launch_args", "[\"course\"]");
        Intent tap = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        // setup runs the tapped intent through create, start and resume, as a real tap would.
        ActivityController<NotificationsActivity> controller = Robolectric.buildActivity(NotificationsActivity.class, tap).setup();
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ConditionsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("course", opened.getStringExtra("conditionTypeCode"));
        // Turning the phone makes the screen anew; the action ran once already.
        controller.recreate();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
