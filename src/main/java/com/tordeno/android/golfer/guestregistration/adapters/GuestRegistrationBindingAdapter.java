/*
 * Data-binding adapters that turn a guest's Unix-second timestamps and flags into toolbar titles,
 * date text, visibility, status colours, status icons and images. The binding layer calls each
 * static method whenever the attribute values in a layout change. The date adapters share
 * formatDate, which converts seconds to milliseconds before building a Date. The status colour and
 * status icon adapters run the same ordered checks against the current time. getDayTimestamp is a
 * standalone helper that returns Unix-second bounds for today or tomorrow.
 */
package com.tordeno.android.golfer.guestregistration.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.BindingAdapter;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.CommonBindingAdapter;
import com.tordeno.android.widget.ToolbarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GuestRegistrationBindingAdapter {

    /**
     * A guestId of 0 is treated as a new guest and gives Add Guest; any other value, including a
     * negative one, gives Edit Guest.
     */
    @BindingAdapter("toolbarTitle")
    public static void addEditToolbarTitle(ToolbarView toolbarView, int guestId) {
        if (guestId == 0) {
            toolbarView.setToolbarTitle("Add Guest");
        } else {
            toolbarView.setToolbarTitle("Edit Guest");
        }
    }

    /**
     * Text is set only when the name passes Common.isStringValid; otherwise the TextView keeps
     * whatever text it already had.
     */
    @BindingAdapter("guestName")
    public static void guestName(TextView tv, String guestName) {
        if (Common.isStringValid(guestName)) {
            tv.setText(guestName);
        }
    }

    /**
     * For a temporary guest the start shows month and day only and the end adds the year, joined
     * by " - ". A permanent guest ignores both timestamps.
     */
    @BindingAdapter({"accessStartsAt","accessEndsAt","accessPermanent"})
    public static void guestAccessRange(TextView tv, int startsAt, int endsAt, boolean isPermanent) {
        if (isPermanent) {
            tv.setText("Permanent");
        } else {
            tv.setText(String.format("%s - %s", formatDate("MMM d", startsAt), formatDate("MMM d, yyyy", endsAt)));
        }
    }

    /**
     * The pattern comes from the layout and is handed to SimpleDateFormat as it is, so an invalid
     * pattern throws when the row binds.
     */
    @BindingAdapter({"accessDate", "accessPattern"})
    public static void guestAccessDate(TextView tv, int accessDate, String pattern) {
        tv.setText(formatDate(pattern, accessDate));
    }

    /**
     * The control shows only for a temporary guest whose end time has already passed. Multiplying
     * by 1000L widens the int to long first, so large second values do not overflow.
     */
    @BindingAdapter({"reInviteEndLimit","reInvitePermanent",})
    public static void reInviteVisibility(TextView tv, int endsAt, boolean permanentGuest) {
        Date currentDate = new Date();
        Date endDate = new Date(endsAt * 1000L);

        boolean show = currentDate.after(endDate) && !permanentGuest;
        tv.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * False maps to GONE rather than INVISIBLE, so the hidden view also gives up its layout space.
     */
    @BindingAdapter({"isVisible"})
    public static void visible(View v, boolean visible) {
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A permanent guest always gets the active colour and its dates are never read. Keep these
     * checks in step with setStatusIcon so colour and icon agree.
     */
    @BindingAdapter({"guestStatusColor"})
    public static void setStatusColor(View view, GuestRegistrationGuest guest) {
        if (guest.isPermanent) {
            view.setBackgroundColor(view.getContext().getColor(R.color.activity_list_signed_up));
        } else {
            Date today = new Date();
            Date startDate = new Date(guest.startsAt * 1000L);
            Date endDate = new Date(guest.endsAt * 1000L);

            // The order matters: a passed end wins over a future start, so a guest whose end
            // precedes its start counts as expired. The comparisons are strict, so when now equals
            // endsAt no branch matches and the background is left as it was.
            if (today.after(endDate)) {
                // expired guest
                view.setBackgroundColor(view.getContext().getColor(R.color.errorred));
            } else if (today.before(startDate)){
                // future guest
                view.setBackgroundColor(view.getContext().getColor(R.color.gray_400));
            } else if (endDate.after(today)) {
                // active guest
                view.setBackgroundColor(view.getContext().getColor(R.color.activity_list_signed_up));
            }
        }
    }

    /**
     * Uses the same order of checks as setStatusColor, but sets drawables instead of colours:
     * active, expired or future.
     */
    @BindingAdapter({"guestStatusIcon"})
    public static void setStatusIcon(ImageView view, GuestRegistrationGuest guest) {
        if (guest.isPermanent) {
            view.setImageResource(R.drawable.active);
        } else {
            Date today = new Date();
            Date startDate = new Date(guest.startsAt * 1000L);
            Date endDate = new Date(guest.endsAt * 1000L);

            if (today.after(endDate)) {
                // expired guest
                view.setImageResource(R.drawable.expired);
            } else if (today.before(startDate)){
                // future guest
                view.setImageResource(R.drawable.future);
            } else if (endDate.after(today)) {
                // active guest
                view.setImageResource(R.drawable.active);
            }
        }
    }


    /**
     * A value starting with http is loaded as a remote image through
     * CommonBindingAdapter.loadImage. Any other value is looked up as a drawable name in the app's
     * own package. getIdentifier returns 0 for an unknown name, and that case, like an empty
     * value, hides the view.
     */
    @BindingAdapter({"imageBackgroundFromName"})
    public static void setPreviewBackgroundImage(ImageView iv, String imageSource) {

        if(Common.isStringValid(imageSource)) {

            if(imageSource.startsWith("http")) {
                CommonBindingAdapter.loadImage(iv, imageSource);
            } else {
                int resId = iv.getContext().getResources().getIdentifier(imageSource, "drawable", iv.getContext().getPackageName());

                if (resId > 0) {
                    iv.setImageResource(resId);
                } else {
                    iv.setVisibility(View.GONE);
                }
            }
        } else {
            iv.setVisibility(View.GONE);
        }


    }

    /**
     * Takes Unix seconds and builds a new formatter on each call using the device locale, so month
     * names follow the user's language.
     */
    private static String formatDate(String pattern, int timestamp) {
        Date date = new Date(timestamp * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Returns Unix seconds for the start (00:00:00) or the end (23:59:59) of today, or of tomorrow
     * when today is false. For example, startOfDay=false and today=false gives 23:59:59 local time
     * tomorrow. Calendar.add handles month and year rollover. Milliseconds are not reset, but the
     * division by 1000 drops them.
     */
    public static int getDayTimestamp(boolean startOfDay, boolean today) {
        Calendar calendar = Calendar.getInstance();
        if (!today) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        calendar.set(Calendar.HOUR_OF_DAY, startOfDay ? 0 : 23);
        calendar.set(Calendar.MINUTE, startOfDay ? 0 : 59);
        calendar.set(Calendar.SECOND, startOfDay ? 0 : 59);

        return (int)(calendar.getTimeInMillis()/1000);
    }
}
