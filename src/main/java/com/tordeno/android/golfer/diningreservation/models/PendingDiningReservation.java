package com.tordeno.android.golfer.diningreservation.models;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One of the member's upcoming reservations. date is yyyy-MM-dd; time is the server's display text
 * (e.g. "7:30 PM") and is shown as it is.
 */
public class PendingDiningReservation {

    @SerializedName("reservationId")
    public String reservationId;

    @SerializedName("venue")
    public String venue;

    @SerializedName("date")
    public String date;

    @SerializedName("time")
    public String time;

    @SerializedName("partySize")
    public int partySize;

    @SerializedName("note")
    public String note;

    /**
     * The reservation's day, or now when the date is missing or malformed.
     */
    public Date getDateTime() {
        if (date != null) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            } catch (ParseException e) {
                // falls through to now
            }
        }
        return new Date();
    }

    /**
     * The day in the device's long format, e.g. "December 17, 2026".
     */
    public String getDateString() {
        return DateFormat.getDateInstance(DateFormat.LONG).format(getDateTime());
    }
}
