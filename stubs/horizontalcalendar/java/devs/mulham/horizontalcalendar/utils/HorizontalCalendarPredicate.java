/*
 * Stand-in for devs.mulham.horizontalcalendar's HorizontalCalendarPredicate (the library is not
 * served): test(date) true disables that date, which is then drawn with style().
 */
package devs.mulham.horizontalcalendar.utils;

import java.util.Calendar;

import devs.mulham.horizontalcalendar.model.CalendarItemStyle;

public interface HorizontalCalendarPredicate {
    boolean test(Calendar date);

    CalendarItemStyle style();
}
