/*
 * Receives push messages and decides whether and how to show each one. A message with a "latitude"
 * value is a proximity push: the device's most accurate last known fix is compared with the pushed
 * point, and the push is shown only when it falls within the pushed radius in miles, after which
 * the server is told with a PUT. Any other non-empty data payload goes straight to
 * sendNotification. sendNotification either hands the message to a foreground screen by broadcast
 * or direct call, or runs a launcher built from the push's launch fields, or, for pushes without
 * "launch_action", posts a system notification and raises the unread count kept in the
 * "mypreferences" shared preferences.
 */
package com.tordeno.android.golfer;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tordeno.android.golfer.groups.GroupChatActivity;
import com.tordeno.android.golfer.notification.NotificationsActivity;
import com.tordeno.android.golfer.survey.Survey;
import com.tordeno.android.golfer.survey.SurveyDialogActivity;
import com.tordeno.android.golfer.watc.friends.FriendsListActivity;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.LauncherFactory;
import com.tordeno.android.util.WebRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FcmIntentService extends FirebaseMessagingService {

    /**
     * This service handles incoming Firebase Cloud Messaging 'push' notifications.
     * It handles the following notifications:
     * - proximity notifications, shown only when the golfer is within the given distance
     * - any notification with a message back from the golf course
     */

    private final static String TAG = FcmIntentService.class.getName();
    /**
     * Notification IDs. Posting again with the same ID replaces the earlier notification, so
     * ordinary pushes replace each other while a survey push (ID 2) stays separate from them.
     */
    public static final int NOTIFICATION_ID = 1;
    public static final int NOTIFICATION_SURVEY_ID = 2;
    /**
     * Null until getLastKnownLocation runs, and assigned again on every call to it.
     */
    LocationManager mLocationManager;


    public FcmIntentService() {
        Log.d(TAG, "FCM Constructor");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        String from = message.getFrom();
        Map<String, String> data = message.getData();
        // If notification contains the "latitude" key, then we're dealing with a proximity
        // notification and we need to do some extra processing
        if(data.containsKey("latitude") && data.get("latitude") != null) {
            // This branch skips the data.isEmpty() check below, which a map holding "latitude"
            // could never fail anyway.
            evaluateProximityPush(data);
        } else {
            FirebaseMessaging fm = FirebaseMessaging.getInstance();
            String messageType = message.getMessageType();
            Log.d(TAG, "Message type: " + messageType);

            // A message with an empty data payload is ignored and shows nothing.
            if (!data.isEmpty()) {
                sendNotification(data.get("message"),data);
            }
        }
    }


    private void evaluateProximityPush(Map<String, String> data) {
        Log.d(TAG, "received silent notification (proximity)");

        String messageText = data.containsKey("message") ? data.get("message") : "";
        // Missing keys default to "0", so a push without "distance" has a radius of zero miles and
        // one without a position is measured from 0,0. A value that is not a number makes
        // parseDouble throw NumberFormatException out of onMessageReceived.
        double distance = Double.parseDouble(data.containsKey("distance") ? data.get("distance") : "0");
        double latitude = Double.parseDouble(data.containsKey("latitude") ? data.get("latitude") : "0");
        double longitude = Double.parseDouble(data.containsKey("longitude") ? data.get("longitude") : "0");

        // The provider string is only a label; the point comes entirely from the pushed
        // coordinates.
        Location pushLocation = new Location("clientLocation");
        pushLocation.setLatitude(latitude);
        pushLocation.setLongitude(longitude);


        Log.d(TAG, "distance: " + distance + ", latitude: " + latitude + ", longitude: " + longitude + ", message: " + messageText);

        Location notificationGolferLocation = getLastKnownLocation();
        Log.d(TAG, "Notification Current Location is: " + notificationGolferLocation);
        // Returning here drops the push without notifying the user or the server.
        if (notificationGolferLocation == null) return; // without a fix the range can't be known

        // Convert to miles
        double proximityDistanceMiles = pushLocation.distanceTo(notificationGolferLocation) * 0.000621371192;

        // distanceTo gives metres, and the conversion factor above turns them into miles. For
        // example, 1609.344 m gives about 1.0 mile, so a push with distance "1" is shown, since
        // the test is inclusive.
        if(proximityDistanceMiles <= distance) {
            Log.d(TAG, "within distance");
            // It's within range, do a push
            sendNotification(messageText, data);

            // Now update the server so it knows it received
            String notificationID = data.containsKey("notification_id") ? data.get("notification_id") : "";
            // A push without "notification_id" sends an empty ID, so the path ends in
            // "received_proximity_push/".
            proximityNotificationReceived(notificationID);

        }
    }


    private void proximityNotificationReceived(String notificationID) {
        // The anonymous WebRequest subclass overrides onPostExecute, which runs once the request
        // finishes; didError comes from WebRequest.
        WebRequest wr = new WebRequest(this, this.getString(R.string.api_base_url)) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (didError) {
                    Log.d(TAG, "Proximity Notification Received - Failed to Notify API");
                }
                Log.d(TAG, "Proximity Notification Received - Notified API");
            }
        };

        // The path is relative to api_base_url and is built from the stored member ID, e.g.
        // "golfers/<member>/received_proximity_push/<id>".
        String str = "golfers/" + Common.getMemberID(this) + "/received_proximity_push/" + notificationID;
        // The arguments are path, flag and HTTP method, the same three-element form used for other
        // calls without a body.
        wr.execute(new String[]{str, "true", "put"});
    }





    private void sendNotification(String messageText, Map<String, String> data) {
        NotificationManager mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        SharedPreferences prefs = this.getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
        // The count is read up front but written back only in the branch for pushes without
        // "launch_action".
        int notificationCount = prefs.getInt("unreadNotifications", 0);


        // The presence of "launch_action" alone chooses the routed format; every other push takes
        // the plain text branch.
        if(data.containsKey("launch_action")){
            // This is a new formatted notification with custom actions
            // we need to build an intent for the notification action and then check if
            // the user is currently in the app.
            String launch_title = data.get("launch_title");
            String launch_subtitle = data.get("launch_subtitle");
            String launch_action = data.get("launch_action");

            JSONArray jsonArr = null;
            try {
                // A missing or malformed "launch_args" becomes an empty array, so every length
                // check below then fails and no argument is read.
                jsonArr = new JSONArray(data.containsKey("launch_args") ? data.get("launch_args") : "[]");
            } catch (JSONException e) {
                e.printStackTrace();
                jsonArr = new JSONArray();
            }
            String[] launch_args = new String[jsonArr.length()];
            for (int i = 0; i < launch_args.length; i++) {
                try {
                    // If an element cannot be read, its slot stays null, which later parsing of
                    // that slot would fail on.
                    launch_args[i] = jsonArr.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A null activity is treated as the app not being on screen.
            Activity currentActivity = ApplicationPS.sharedInstance.getCurrentActivity();

            // containsValue matches this string in any field of the payload, not only in
            // "launch_action".
            if(data.containsValue("socialgroupsnewmessage")) {

                // Group / Group Chat related
                boolean isFromLoggedInUser = false;
                // Arguments are read by position: [0] group ID, [1] message ID passed to
                // receivedMessage, [2] "true" when the logged-in user sent the message.
                if(launch_args.length > 2){
                    isFromLoggedInUser = Boolean.parseBoolean(launch_args[2]);
                }

                if(currentActivity != null && launch_args.length > 0) { // Activity is in the foreground

                    if(currentActivity instanceof GroupChatActivity) { // IN THE GROUP CHAT ACTIVITY
                        GroupChatActivity chatActivity = (GroupChatActivity)ApplicationPS.sharedInstance.getCurrentActivity();
                        // Integer.valueOf throws NumberFormatException if the group ID is not
                        // numeric.
                        int groupToAddMessageTo = Integer.valueOf(launch_args[0]);
                        int activityGroupId = chatActivity.getGroup().socialGroupId;
                        if(groupToAddMessageTo == activityGroupId) { // Group to add message to matches user's group
                            // Add the message
                            if(launch_args.length>1){
                                chatActivity.receivedMessage(Integer.valueOf(launch_args[0]), Integer.valueOf(launch_args[1]));
                                // The chat screen shows the message itself, so no notification is
                                // raised. With only one argument, or with a different group open,
                                // control falls through to the launcher instead.
                                return;
                            }
                        }

                    } else if(currentActivity instanceof GolferMainActivity){ // IN THE GROUP LIST ACTIVITY
                        // It's in the group list, let it know about the new message
                        String startingAlertMessage = data.get("message");
                        // Messages the user sent are not broadcast; they fall through to the early
                        // return below.
                        if(startingAlertMessage != null && !isFromLoggedInUser) {
                            Intent broadcastIntent = new Intent("newIncomingGroupMessage");
                            broadcastIntent.putExtra("groupId", launch_args[0]);
                            broadcastIntent.putExtra("newmessage", data.get("message"));
                            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
                            return;
                        }
                    }
                }

                // Not in chat activity, not in app at all, none of the wanted screens
                // if this was from the user, then just bail.
                if(isFromLoggedInUser)
                    return;


            } else if(data.containsValue("friendrequestaccepted")) {
                // Only the friends list screen consumes this broadcast; from any other screen the
                // push goes to the launcher.
                if (currentActivity instanceof FriendsListActivity) {
                    Intent broadcastIntent = new Intent("friendrequestaccepted");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
                    return;
                }
            }


            // If we've made it here just run the launcher factory as usual
            Runnable r = LauncherFactory.CreateLauncherFromPush(this,data.get("message"),launch_title,launch_subtitle,launch_action,launch_args);
            // The launcher runs at once on the thread that delivered the message.
            r.run();
        } else { // This is the old system just pushing through a text message and opening to the notif board

            int NOTIF_ID;
            PendingIntent pendingIntent;
            Intent intent;
            // The "Survey" test is case-sensitive and looks anywhere in the message text.
            if (data.get("message") != null && data.get("message").contains("Survey")) {
                NOTIF_ID = NOTIFICATION_SURVEY_ID;
                String survey_id = data.get("golfer_survey_id");
                String survey_text = data.get("survey_text");

                if(ApplicationPS.getInstance().getCurrentActivity() != null){
                    intent = new Intent(this, SurveyDialogActivity.class);
                    // parseInt throws if "golfer_survey_id" is missing or not numeric.
                    intent.putExtra("survey_id", Integer.parseInt(survey_id));
                    intent.putExtra("survey_Q", survey_text);
                    // The dialog is started from the current activity, so no system notification
                    // is shown for a survey while the app is open.
                    ApplicationPS.getInstance().getCurrentActivity().startActivity(intent);
                    return;
                }
                else{
                    // The survey is queued so it can be shown later, and tapping the notification
                    // opens LauncherActivity in a new task with the activities above it cleared.
                    NotificationReceiver.queueSurveyNotification(this, new Survey(survey_id, survey_text));
                    intent = new Intent(this, LauncherActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    pendingIntent =
                            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
            } else {
                NOTIF_ID = NOTIFICATION_ID;
                // This starts the activity that has the launcher
                intent = new Intent(this, NotificationsActivity.class);

                // FLAG_IMMUTABLE satisfies newer Android versions, which refuse a PendingIntent
                // with no mutability flag.
                pendingIntent =
                        PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            }


            String ClientName = ApplicationPS.getInstance().getStringJ("ClientName", R.string.client_name);
            // An empty client name falls back to a second stored key, and both lookups use the
            // same default string resource.
            if (ClientName.isEmpty()) {
                ClientName = ApplicationPS.getInstance().getStringJ("PacesetterCourseName", R.string.client_name);
            }

            // On Android 8 and later a notification is posted only to a channel that already
            // exists, so the channel is ensured first.
            ApplicationPS.getInstance().ensureNotificationChannel(mNotificationManager, "catch-all-channel");
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, "catch-all-channel")
                            .setSmallIcon(R.drawable.ic_launcher_lollipop)
                            .setContentTitle(ClientName)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(messageText))
                            .setAutoCancel(true)
                            .setContentText(messageText);

            mBuilder.setContentIntent(pendingIntent);
            Notification note = mBuilder.build();
            // The sound, vibration and light fields below affect only Android versions before 8;
            // on later versions the channel's settings apply. The light blinks 300 ms on and 1000
            // ms off.
            note.defaults |= Notification.DEFAULT_SOUND;
            note.defaults |= Notification.DEFAULT_VIBRATE;
            note.ledARGB = 0xFF57A147;
            note.ledOnMS = 300;
            note.ledOffMS = 1000;
            note.flags |= Notification.FLAG_SHOW_LIGHTS;

            mNotificationManager.notify(NOTIF_ID, note);

            // Unless badging is disabled, the unread count goes up by one (for example from 3 to
            // 4), and a "ReloadMenu" broadcast tells an open menu to redraw its badge.
            if(!ApplicationPS.getInstance().getBool("MenuBadgingDisabled")) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("unreadNotifications", notificationCount + 1);
                editor.apply();

                // Publish to activity to update cell for notifications
                Intent broadcastIntent = new Intent("ReloadMenu");
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
            }
        }
    }








    private Location getLastKnownLocation() {
        // Without either location permission the method returns null, and the proximity push is
        // then dropped.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are asked; a disabled provider's cached fix is never used.
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        // Pick the most accurate last known location across all enabled providers
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // Accuracy is a radius in metres, so smaller is better: a fix accurate to 8 m replaces
            // one accurate to 40 m. The age of a fix is not considered.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

}
