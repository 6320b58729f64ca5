/*
 * Runs one configured action as a Runnable. run takes one of three paths. A push launcher posts a
 * notification. An in-place action is handled by runDirect. Any other action is turned into an
 * Intent by intentFor and launched by start, and one matching neither shows the
 * feature-unavailable dialog. The two action lists are disjoint, so each action has exactly one
 * path. Arguments are read only through arg, flag and number, which accept missing or null
 * entries. Any exception in run is logged and swallowed, so callers never see a failed launch.
 */
package com.tordeno.android.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordeno.android.golfer.DigitalMembershipActivity;
import com.tordeno.android.golfer.FlexDirectoryActivity;
import com.tordeno.android.golfer.GolferStatisticsActivity;
import com.tordeno.android.golfer.GolferWebView;
import com.tordeno.android.golfer.PDFViewActivity;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.ZoomableImageActivity;
import com.tordeno.android.golfer.activities.ActivityListActivity;
import com.tordeno.android.golfer.activities.ActivityListParams;
import com.tordeno.android.golfer.activities.MyActivitiesListActivity;
import com.tordeno.android.golfer.calendar.CalendarActivity;
import com.tordeno.android.golfer.clientforms.ClientFormActivity;
import com.tordeno.android.golfer.conditions.ConditionsActivity;
import com.tordeno.android.golfer.diningreservation.DiningReservationRequestActivity;
import com.tordeno.android.golfer.diningreservation.PendingDiningReservationsActivity;
import com.tordeno.android.golfer.directory.activities.MemberDirectoryActivity;
import com.tordeno.android.golfer.experiencepicker.activities.ExperiencePickerActivity;
import com.tordeno.android.golfer.experiencepicker.models.Experience;
import com.tordeno.android.golfer.groups.GroupChatActivity;
import com.tordeno.android.golfer.groups.GroupCreateActivity;
import com.tordeno.android.golfer.groups.GroupInvitationActivity;
import com.tordeno.android.golfer.groups.models.SocialGroup;
import com.tordeno.android.golfer.groups.services.SocialGroupService;
import com.tordeno.android.golfer.guestregistration.GuestRegistrationActivity;
import com.tordeno.android.golfer.interestgroups.InterestGroupsActivity;
import com.tordeno.android.golfer.membersatlocation.MembersAtLocationListActivity;
import com.tordeno.android.golfer.mobilekeys.SaltoUnlockView;
import com.tordeno.android.golfer.entities.MobileKey;
import com.tordeno.android.golfer.newsfeed.NewsfeedActivity;
import com.tordeno.android.golfer.notification.NotificationsActivity;
import com.tordeno.android.golfer.photogallery.PhotoGalleryActivity;
import com.tordeno.android.golfer.profile.ProfileActivity;
import com.tordeno.android.golfer.profile.ProfileViewMode;
import com.tordeno.android.golfer.prompts.Annoyatron;
import com.tordeno.android.golfer.prompts.AnnoyatronStore;
import com.tordeno.android.golfer.vendorratings.VendorRatingsActivity;
import com.tordeno.android.golfer.watc.WATCListActivity;
import com.tordeno.android.golfer.watc.friends.FriendsListActivity;
import com.tordeno.android.golfer.weather.WeatherForecastLoader;
import com.tordeno.android.location.ApplicationPS;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns an action named in the config (home buttons, side menu, prompts, notifications, pushes)
 * into what it opens. args are the action's arguments in the config's order; a missing one counts
 * as empty. Screens get the title (attribute tags stripped) and the extras they read:
 *
 * <pre>
 * url              url [, "true" to sign in with the member's stored site credentials [, sso key]]
 * externalurl      url, opened in the browser
 * pdf              url                                      zoomimage   image url
 * call             phone number                             email       address
 * membershipcard   style, background, club logo, barcode ("code128", or an image name), text colour
 * flexdirectory    directory code                           statistics
 * activities       filter tags, instructor code, "true" to hide full sessions, weeks to load
 * myactivities     tags [, "true" for all events [, "true" for newsfeed events [, waitlist session to claim]]]
 * calendar         calendar id                              newsfeed    tags [, page size]
 * clientform       form code [, subject [, message when unavailable]]
 * diningreservations        integration [, banner image [, member group id [, venue names…]]]
 * pendingdiningreservations integration [, banner image [, member group id]]
 * memberdirectory  group filter [, custom fields order]     conditions  condition type code
 * interestgroups                                            membersatlocation  location id
 * socialgroupsnewmessage    social group id [, message id, "true" when sent by the member]
 *                  creategroup [member group id]
 * socialgroupsinvite        social group id, name of the member who invited
 * whosatclub       location codes [, "true" to include check-ins [, member group id]]   friends
 * guestregistration [ "true" for view only [, preview background image]]
 * photogallery     tags                                     vendorratings
 * notifications                                             experiencepicker  config key of the list
 * profile / changepassword / directorysettings
 * clientprompt     prompt code                              promptannoyatron  nag code
 * configurablemessage  type (simple, quick, server, clubs), staff to message, prompt, message when
 *                  unavailable, subject, message, reply title, reply (see Communicate.sendMessage)
 * foodandbeverage  menu name, menu code [, second menu name, second menu code [, thank-you message
 *                  [, message when unavailable]]]
 * weather          latitude, longitude [, image [, top text [, bottom text]]]
 * allowlocation, allowpush, bluetoothsettings, unlockdoor, signout
 * </pre>
 * finishCaller: the calling activity closes once the new screen opens.
 */
public class LauncherFactory implements Runnable {
    private static final String TAG = "LauncherFactory";

    /**
     * Whether this is an Activity decides three things in start: the new-task flag, the scale-up
     * animation, and whether finishCaller can close it.
     */
    private final Context context;
    /**
     * The view the opening screen scales up from; null for push launchers, which start without
     * animation.
     */
    private final View view;
    private final boolean finishCaller;
    private final String title;
    private final String subtitle;
    private final String action;
    private final String[] args;
    /**
     * Non-null marks a push launcher and sends run to notifyFromPush; CreateLauncher always leaves
     * it null.
     */
    private final String pushMessage;

    private LauncherFactory(Context context, View view, boolean finishCaller, String title, String subtitle,
                            String action, String[] args, String pushMessage) {
        this.context = context;
        this.view = view;
        this.finishCaller = finishCaller;
        this.title = MenuItem.stripAttributes(title);
        this.subtitle = subtitle;
        // Normalised so the lowercase case labels match, e.g. " URL " becomes "url". A null action
        // becomes "", which matches no case.
        this.action = action == null ? "" : action.trim().toLowerCase();
        // args is never null after this, so the args.length checks below are safe.
        this.args = args == null ? new String[0] : args;
        this.pushMessage = pushMessage;
    }

    public static LauncherFactory CreateLauncher(Context context, View view, boolean finishCaller, String title,
                                                 String subtitle, String action, String... args) {
        return new LauncherFactory(context, view, finishCaller, title, subtitle, action, args, null);
    }

    /**
     * For a push message: a notification with the message whose tap opens the action's screen (or
     * runs it). A push without arguments takes those of the config entry with the same action.
     */
    public static LauncherFactory CreateLauncherFromPush(Context context, String message, String title,
                                                         String subtitle, String action, String[] args) {
        // Only an argument-less push borrows the configured arguments. A null from argsForLauncher
        // leaves them empty.
        if ((args == null || args.length == 0) && ApplicationPS.getInstance() != null) {
            ArrayList<String> configured = ApplicationPS.getInstance().argsForLauncher(context, action);
            if (configured != null) args = configured.toArray(new String[0]);
        }
        // A null message becomes "", so even a push without text still goes through
        // notifyFromPush.
        return new LauncherFactory(context, null, false, title, subtitle, action, args, message == null ? "" : message);
    }

    /**
     * An index past the end, or a null entry, reads as "". E.g. with args {"a"}, arg(0) is "a" and
     * arg(3) is "".
     */
    private String arg(int i) {
        return i < args.length && args[i] != null ? args[i] : "";
    }

    /**
     * Only "true" in any case, or "1", counts as set; "yes", "" and a missing argument are false.
     */
    private boolean flag(int i) {
        return "true".equalsIgnoreCase(arg(i)) || "1".equals(arg(i));
    }

    /**
     * Blank, non-numeric or out-of-int-range text gives the fallback; " 4 " gives 4 after the
     * trim.
     */
    private int number(int i, int fallback) {
        try {
            return Integer.parseInt(arg(i).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    public void run() {
        // Also catches ActivityNotFoundException, e.g. a "call" action on a device without a
        // dialer, so a bad action only logs.
        try {
            if (pushMessage != null) {
                notifyFromPush();
                return;
            }
            // runDirect goes first. Its actions never appear in intentFor, so this order only
            // saves building an Intent.
            if (runDirect()) return;
            Intent intent = intentFor();
            if (intent == null) {
                Log.d(TAG, "Unknown action: " + action);
                Common.showFeatureUnavailableDialog(context);
                return;
            }
            start(intent);
        } catch (Exception e) {
            Log.e(TAG, "Could not launch " + action, e);
        }
    }

    private void start(Intent intent) {
        // A non-Activity context cannot start an activity without a new task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The animation scales up from the view's full bounds, from (0,0) to its width and height.
        if (view != null && context instanceof Activity) {
            android.app.ActivityOptions options = android.app.ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
            context.startActivity(intent, options.toBundle());
        } else {
            context.startActivity(intent);
        }
        // finishCaller is ignored for non-Activity contexts. start is also called from
        // openGroupChat's callback, so the caller can close after the network answer.
        if (finishCaller && context instanceof Activity) ((Activity) context).finish();
    }

    /** The screen the action opens, with its extras; null for actions that act in place. */
    Intent intentFor() {
        Intent intent;
        switch (action) {
            case "url": {
                intent = new Intent(context, GolferWebView.class);
                // Paths starting with "/" are resolved against the API host by absoluteUrl.
                intent.putExtra("url", absoluteUrl(arg(0)));
                intent.putExtra("title", title);
                intent.putExtra("signed", flag(1));
                // The SSO override extra is set only when a third argument is given, leaving the
                // screen's own default otherwise.
                if (!arg(2).isEmpty()) intent.putExtra("overrideSSOKey", arg(2));
                return intent;
            }
            case "externalurl":
                return new Intent(Intent.ACTION_VIEW, Uri.parse(absoluteUrl(arg(0))));
            case "pdf":
                // The PDF screen receives only the resolved URL; the title is not passed to it.
                return new Intent(context, PDFViewActivity.class).putExtra("url", absoluteUrl(arg(0)));
            case "zoomimage":
                return new Intent(context, ZoomableImageActivity.class).putExtra(ZoomableImageActivity.IMAGE_URL_KEY, arg(0));
            case "call":
                // ACTION_DIAL only fills in the number; the user still places the call.
                return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + arg(0)));
            case "email":
                // A mailto: URI with SENDTO matches only apps that handle email.
                return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + arg(0)));
            case "membershipcard":
                intent = new Intent(context, DigitalMembershipActivity.class);
                // Style is set only when non-empty. The other extras use args.length to tell an
                // absent argument (null) from an empty one (""). E.g. args {"dark"} gives a null
                // background; args {"dark", ""} gives "".
                if (!arg(0).isEmpty()) intent.putExtra("style", arg(0));
                intent.putExtra("background", args.length > 1 ? arg(1) : null);
                intent.putExtra("club_logo", args.length > 2 ? arg(2) : null);
                intent.putExtra("barcode", args.length > 3 ? arg(3) : null);
                intent.putExtra("text_color", args.length > 4 ? arg(4) : null);
                return intent;
            case "flexdirectory":
                return new Intent(context, FlexDirectoryActivity.class).putExtra("title", title).putExtra("directory_code", arg(0));
            case "statistics":
                return new Intent(context, GolferStatisticsActivity.class);
            case "activities": {
                ActivityListParams params = new ActivityListParams();
                params.filterTags = arg(0);
                params.instructorCode = arg(1);
                params.hideIfFull = flag(2);
                // One week is loaded when the fourth argument is missing or not a number.
                params.weeksToLoad = number(3, 1);
                return new Intent(context, ActivityListActivity.class)
                        .putExtra(ActivityListActivity.ACTIVITIES_PARAM_KEY, params)
                        .putExtra(ActivityListActivity.ACTIVITIES_TITLE_KEY, title);
            }
            case "myactivities":
                return new Intent(context, MyActivitiesListActivity.class).putExtra("title", title).putExtra("tags", arg(0))
                        .putExtra("showAllEvents", flag(1)).putExtra("is_newsfeed", flag(2))
                        .putExtra("claimed_session_id", number(3, 0));
            case "calendar":
                return new Intent(context, CalendarActivity.class).putExtra("calendar_id", arg(0)).putExtra("title", title);
            case "newsfeed":
                intent = new Intent(context, NewsfeedActivity.class).putExtra(NewsfeedActivity.TITLE, title).putExtra(NewsfeedActivity.TAGS, arg(0));
                // The page size is sent only when an argument is given; a non-numeric one becomes
                // 60.
                if (!arg(1).isEmpty()) intent.putExtra(NewsfeedActivity.PAGE_SIZE, number(1, 60));
                return intent;
            case "clientform":
                intent = new Intent(context, ClientFormActivity.class).putExtra(ClientFormActivity.FORM_CODE, arg(0))
                        .putExtra(ClientFormActivity.SUBJECT, arg(1).isEmpty() ? title : arg(1));
                if (!arg(2).isEmpty()) intent.putExtra(ClientFormActivity.UNAVAILABLE_MESSAGE, arg(2));
                return intent;
            case "diningreservations":
                intent = new Intent(context, DiningReservationRequestActivity.class)
                        .putExtra(DiningReservationRequestActivity.DINING_RESERVATION_TITLE_KEY, title)
                        .putExtra(DiningReservationRequestActivity.DINING_RESERVATION_INTEGRATION_KEY, arg(0))
                        .putExtra(DiningReservationRequestActivity.DINING_RESERVATION_BANNER_IMAGE_KEY, args.length > 1 ? args[1] : null)
                        .putExtra("member_group_id", number(2, 0));
                // Every argument from the fourth on is a venue name: args
                // {"int","img","12","Grill","Bar"} gives ["Grill","Bar"]. The subList view is
                // copied into an ArrayList, the type putStringArrayListExtra takes.
                if (args.length > 3) {
                    intent.putStringArrayListExtra(DiningReservationRequestActivity.VENUE_NAME_FILTER,
                            new ArrayList<>(Arrays.asList(args).subList(3, args.length)));
                }
                return intent;
            case "pendingdiningreservations":
                return new Intent(context, PendingDiningReservationsActivity.class)
                        .putExtra(PendingDiningReservationsActivity.DINING_RESERVATION_INTEGRATION_KEY, arg(0))
                        .putExtra(PendingDiningReservationsActivity.DINING_RESERVATION_BANNER_IMAGE_KEY, args.length > 1 ? args[1] : null)
                        .putExtra("member_group_id", number(2, 0));
            case "memberdirectory":
                // Empty arguments become null extras, not "".
                return new Intent(context, MemberDirectoryActivity.class).putExtra("group_filter", arg(0).isEmpty() ? null : arg(0)).putExtra("custom_fields_order", arg(1).isEmpty() ? null : arg(1));
            case "interestgroups":
                return new Intent(context, InterestGroupsActivity.class);
            case "membersatlocation":
                // A missing or non-numeric location id becomes 0.
                return new Intent(context, MembersAtLocationListActivity.class)
                        .putExtra(MembersAtLocationListActivity.LOCATION_ID_KEY, number(0, 0))
                        .putExtra(MembersAtLocationListActivity.OVERRIDE_TITLE_KEY, title);
            case "socialgroupsinvite":
                // The group id is passed as text, not parsed as a number as member group ids are
                // elsewhere.
                return new Intent(context, GroupInvitationActivity.class).putExtra("groupId", arg(0)).putExtra("invitedByName", arg(1));
            case "creategroup":
                return new Intent(context, GroupCreateActivity.class).putExtra("member_group_id", number(0, 0));
            case "whosatclub":
                return new Intent(context, WATCListActivity.class).putExtra("title", title).putExtra("codes", arg(0))
                        .putExtra("checkins", flag(1)).putExtra("member_group_id", number(2, 0));
            case "friends":
                return new Intent(context, FriendsListActivity.class);
            case "guestregistration":
                return new Intent(context, GuestRegistrationActivity.class)
                        .putExtra(GuestRegistrationActivity.VIEW_ONLY_EXTRA_KEY, flag(0))
                        .putExtra(GuestRegistrationActivity.TOP_TITLE_EXTRA_KEY, title)
                        .putExtra(GuestRegistrationActivity.PREVIEW_BACKGROUND_IMAGE_KEY, args.length > 1 ? args[1] : null);
            case "photogallery":
                return new Intent(context, PhotoGalleryActivity.class).putExtra(PhotoGalleryActivity.TITLE_KEY, title)
                        .putExtra(PhotoGalleryActivity.TAGS_KEY, arg(0));
            case "notifications":
                return new Intent(context, NotificationsActivity.class);
            case "experiencepicker": {
                // The list stays empty when there is no config or the key holds no array; the
                // screen still opens.
                ArrayList<Experience> experiences = new ArrayList<>();
                JSONArray list = ApplicationPS.getInstance().config == null ? null
                        : ApplicationPS.getInstance().config.optJSONArray(arg(0).isEmpty() ? "PacesetterExperiences" : arg(0));
                if (list != null) {
                    // Gson re-parses the array's JSON text into Experience objects.
                    List<Experience> parsed = new Gson().fromJson(list.toString(), new TypeToken<List<Experience>>() {}.getType());
                    experiences.addAll(parsed);
                }
                return new Intent(context, ExperiencePickerActivity.class)
                        .putParcelableArrayListExtra(ExperiencePickerActivity.EXPERIENCE_PICKER_LIST_KEY, experiences)
                        .putExtra(ExperiencePickerActivity.EXPERIENCE_PICKER_TITLE, title);
            }
            // These three actions open the same profile screen and differ only in its view mode.
            case "profile":
                return new Intent(context, ProfileActivity.class).putExtra("profile_view_mode_key", ProfileViewMode.PROFILE_UPDATE);
            case "changepassword":
                return new Intent(context, ProfileActivity.class).putExtra("profile_view_mode_key", ProfileViewMode.CHANGE_PASSWORD);
            case "directorysettings":
                return new Intent(context, ProfileActivity.class).putExtra("profile_view_mode_key", ProfileViewMode.DIRECTORY_SETTING);
            case "bluetoothsettings":
                return new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            default:
                // Null makes run show the unavailable dialog, and makes a push fall back to the
                // notifications screen.
                return null;
        }
    }

    /** Actions that act where they are instead of opening a screen; false for the others. */
    private boolean runDirect() {
        switch (action) {
            case "conditions":
                ConditionsActivity.open(context, title, arg(0));
                return true;
            case "vendorratings":
                VendorRatingsActivity.open(context);
                return true;
            case "socialgroupsnewmessage":
                openGroupChat();
                return true;
            case "clientprompt":
                PromptManager.shared.showPromptWithCode(context, arg(0));
                return true;
            case "promptannoyatron":
                showAnnoyatron();
                return true;
            case "allowlocation":
                // Requesting permissions needs an Activity. From any other context nothing is
                // asked, yet the action still counts as handled, so no dialog appears.
                if (context instanceof Activity) {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{
                            android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                }
                return true;
            case "allowpush":
                // EXTRA_APP_PACKAGE opens this app's notification settings. Going through start
                // applies the new-task flag, the animation and finishCaller.
                Intent settings = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                start(settings);
                return true;
            case "unlockdoor":
                unlockDoor();
                return true;
            case "signout":
                Common.launchSignOut(context);
                return true;
            case "configurablemessage": {
                // Layout is title, subtitle, action, then the arguments. E.g. args
                // {"simple","desk"} gives {title, subtitle, "configurablemessage", "simple",
                // "desk"}, five entries.
                String[] spec = new String[2 + 1 + args.length];
                spec[0] = title;
                spec[1] = subtitle;
                spec[2] = action;
                System.arraycopy(args, 0, spec, 3, args.length);
                Communicate.sendMessage(spec, context);
                return true;
            }
            case "foodandbeverage": {
                Bundle menus = new Bundle();
                menus.putString("menu_1_name", arg(0));
                menus.putString("menu_1_code", arg(1));
                // The second menu is added only when its code (the fourth argument) is given; a
                // name without a code is dropped.
                if (!arg(3).isEmpty()) {
                    menus.putString("menu_2_name", arg(2));
                    menus.putString("menu_2_code", arg(3));
                }
                if (!arg(4).isEmpty()) menus.putString("custom_fb_message", arg(4));
                if (!arg(5).isEmpty()) menus.putString("unavailable_message", arg(5));
                FBManager.getFB(menus, context, false, null);
                return true;
            }
            case "weather":
                // Config order is latitude, longitude, image, top text, bottom text; open wants
                // the texts before the coordinates, so the indices are reordered here.
                WeatherForecastLoader.open(context, title, arg(2), arg(3), arg(4), arg(0), arg(1));
                return true;
            default:
                return false;
        }
    }

    private String absoluteUrl(String url) {
        if (url.startsWith("/")) {
            Uri base = Uri.parse(context.getString(R.string.api_base_url));
            return base.getScheme() + "://" + base.getEncodedAuthority() + url;
        }
        return url;
    }

    private void openGroupChat() {
        SocialGroupService service = Common.getRetrofit(context).create(SocialGroupService.class);
        service.fetchGroup(Common.getMemberID(context), arg(0)).enqueue(new Callback<List<SocialGroup>>() {
            @Override
            public void onResponse(Call<List<SocialGroup>> call, Response<List<SocialGroup>> response) {
                // Only the first group returned is used, passed to the chat screen as Gson JSON.
                // An error status or an empty list shows the unavailable dialog.
                if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                    start(new Intent(context, GroupChatActivity.class)
                            .putExtra("group", new Gson().toJson(response.body().get(0))));
                } else {
                    Common.showFeatureUnavailableDialog(context);
                }
            }

            @Override
            public void onFailure(Call<List<SocialGroup>> call, Throwable t) {
                Log.e(TAG, "Could not load the group", t);
                Common.showFeatureUnavailableDialog(context);
            }
        });
    }

    private void showAnnoyatron() {
        // An unknown nag code returns silently, without any dialog.
        final Annoyatron record = AnnoyatronStore.fetch(arg(0));
        if (record == null) return;
        Common.showAlertDialog(context, record.titleText, record.messageText, record.okText, record.ignoreText,
                null, () -> {
                    record.ignore();
                    AnnoyatronStore.save(record);
                }, null);
    }

    /** The Salto door when the club uses Salto (the member's stored key), else the nearest HID reader. */
    private void unlockDoor() {
        // enableSalto alone picks the unlock path.
        if (ApplicationPS.getInstance().enableSalto()) {
            MobileKey key = MobileKey.getSavedKey(context);
            // The Salto sheet needs a FragmentActivity for its fragment manager. Without a saved
            // key, or from any other context, an alert is shown instead.
            if (key != null && context instanceof FragmentActivity) {
                SaltoUnlockView.newInstance(key).show(((FragmentActivity) context).getSupportFragmentManager(), "salto_unlock");
            } else {
                Common.showAlertDialog(context, "Mobile Key", "No mobile key is available for this device yet.", context.getString(R.string.ok), null, null);
            }
        } else {
            HIDMobileAccess.getInstance(context).attemptUnlock();
        }
    }

    private void notifyFromPush() {
        // Reuses intentFor, so tapping the notification opens the same screen, with the same
        // extras, as the menu item would.
        Intent intent = intentFor();
        // An action that acts in place is run by the notifications screen the tap opens, as a listed
        // notification's launcher is.
        if (intent == null) intent = new Intent(context, NotificationsActivity.class).putExtra("launch_title", title)
                .putExtra("launch_subtitle", subtitle).putExtra("launch_action", action).putExtra("launch_args", args);
        // The tap starts the screen from outside any task, so it needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A newer push for the same action and arguments replaces the older one; another target keeps its own.
        int id = (action + Arrays.toString(args)).hashCode();
        PendingIntent pending = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = "launcher";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist from Android 8 on. Creating an existing channel again
            // keeps the importance the user has chosen.
            manager.createNotificationChannel(new NotificationChannel(channel, "Club updates", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.notification_launch)
                .setContentTitle(title != null && !title.isEmpty() ? title : context.getString(R.string.client_name))
                .setContentText(pushMessage)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(pushMessage))
                .setAutoCancel(true)
                .setContentIntent(pending);
        manager.notify(id, builder.build());
    }
}
