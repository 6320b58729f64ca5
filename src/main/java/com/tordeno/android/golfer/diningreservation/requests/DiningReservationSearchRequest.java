/*
 * Carries the parameters of a dining availability search: venue, integration key, party size,
 * member group and a target date-time. It is Parcelable so it can be handed between components.
 * The target is never stored as given, because adjustDateTime moves it to 11:00 or 17:00 or rounds
 * it to a 5-minute mark, and getTargetDateTime fills it from the current time on first use. The
 * getRequest methods format that one target into the date, start and end strings the availability
 * query needs.
 */
package com.tordeno.android.golfer.diningreservation.requests;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordeno.android.golfer.diningreservation.enums.DiningReservationIntegration;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationVenue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DiningReservationSearchRequest implements Parcelable {

    public DiningReservationVenue venue;

    public String integration;

    /**
     * The default of 2 holds only for the public constructor, since the Parcel constructor
     * overwrites it.
     */
    public int partySize = 2;

    public String bannerImageUrl;

    public int memberGroupId;

    private Date mTargetDateTime;

    protected DiningReservationSearchRequest(Parcel in) {
        venue = in.readParcelable(DiningReservationVenue.class.getClassLoader());
        integration = in.readString();
        partySize = in.readInt();
        // writeToParcel always writes a time through getTargetDateTime, so this never restores a
        // null target.
        mTargetDateTime = new Date(in.readLong());
        memberGroupId = in.readInt();
    }

    public DiningReservationSearchRequest(DiningReservationIntegration integration) {
        this.integration = integration.stringValue();
    }

    /**
     * Sets the target from the current time on first use, so calls made before any
     * setTargetDateTime already get an adjusted value.
     */
    public Date getTargetDateTime() {

        if (mTargetDateTime == null) {
            this.adjustDateTime(new Date());
        }

        return mTargetDateTime;
    }

    public void setTargetDateTime(Date date) {
        this.adjustDateTime(date);
    }

    public String getRequestFormattedDate() {

        String strDateFormat = "yyyy-MM-dd";
        SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat, Locale.US);

        return dateFormat.format(this.getTargetDateTime());
    }

    public String getRequestTime() {

        String strTimeFormat = "HH:mm";
        SimpleDateFormat dateFormat = new SimpleDateFormat(strTimeFormat, Locale.US);

        return dateFormat.format(this.getTargetDateTime());
    }

    /**
     * Gives the time five hours after the target, without the date. A 21:00 target gives "02:00".
     */
    public String getRequestEndTime() {

        String strTimeFormat = "HH:mm";
        SimpleDateFormat dateFormat = new SimpleDateFormat(strTimeFormat, Locale.US);


        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this.getTargetDateTime());
        calendar.add(Calendar.HOUR_OF_DAY, 5);

        return dateFormat.format(calendar.getTime());
    }

    /**
     * Compares date against 17:00 and 11:00 on the current day, not on the date's own day. A date
     * after 17:00 today is kept and rounded up to a 5-minute mark. Otherwise a date before 11:00
     * today becomes 11:00 today, and anything from 11:00 through 17:00 becomes 17:00 today, so
     * 09:00 today gives 11:00 and 14:20 gives 17:00.
     */
    private void adjustDateTime(Date date) {

        Boolean bShouldDateTime = false;

        Calendar dawnCal = Calendar.getInstance();
        // HOUR is the 12-hour field, so with AM_PM set to PM this is 17:00, and the date fields
        // stay at today.
        dawnCal.set(Calendar.HOUR, 5);
        dawnCal.set(Calendar.AM_PM, Calendar.PM);
        dawnCal.set(Calendar.MINUTE, 0);
        dawnCal.set(Calendar.SECOND, 0);
        dawnCal.set(Calendar.MILLISECOND, 0);
        
        if (date.after(dawnCal.getTime())) {
            bShouldDateTime = true;
        }

        if (bShouldDateTime) {

            // round up to the next 5-minute mark
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.set(Calendar.SECOND,0);
            cal.set(Calendar.MILLISECOND,0);
            
            // For 17:42:30 the seconds are cleared and the remainder is 2, so 3 minutes are added,
            // giving 17:45:00. At 23:58 the add rolls over to 00:00 the next day.
            int remainder = cal.get(Calendar.MINUTE) % 5;
            if (remainder != 0) {
                cal.add(Calendar.MINUTE, 5-remainder);
            }

            mTargetDateTime = cal.getTime();

        } else {

            Calendar primeCal = Calendar.getInstance();
            primeCal.set(Calendar.HOUR, 11);
            primeCal.set(Calendar.AM_PM, Calendar.AM);
            primeCal.set(Calendar.MINUTE, 0);
            primeCal.set(Calendar.SECOND, 0);
            primeCal.set(Calendar.MILLISECOND, 0);

            if (date.before(primeCal.getTime())) {
                mTargetDateTime = primeCal.getTime();
            } else {
                mTargetDateTime = dawnCal.getTime();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(venue, flags);
        dest.writeString(integration);
        dest.writeInt(partySize);
        // If no target is set yet, one is taken from the current time through getTargetDateTime.
        dest.writeLong(this.getTargetDateTime().getTime());
        dest.writeInt(memberGroupId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiningReservationSearchRequest> CREATOR = new Creator<DiningReservationSearchRequest>() {
        @Override
        public DiningReservationSearchRequest createFromParcel(Parcel in) {
            return new DiningReservationSearchRequest(in);
        }

        @Override
        public DiningReservationSearchRequest[] newArray(int size) {
            return new DiningReservationSearchRequest[size];
        }
    };
}
