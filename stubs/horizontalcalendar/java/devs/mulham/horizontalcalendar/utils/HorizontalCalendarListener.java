/*
 * Stand-in for devs.mulham.horizontalcalendar's HorizontalCalendarListener (the library is not
 * served): told when the member picks an enabled date and when the strip scrolls.
 */
package devs.mulham.horizontalcalendar.utils;

import java.util.Calendar;

import devs.mulham.horizontalcalendar.HorizontalCalendarView;

public abstract class HorizontalCalendarListener {
    public abstract void onDateSelected(Calendar date, int position);

    public void onCalendarScroll(HorizontalCalendarView calendarView, int dx, int dy) {
    }
}
