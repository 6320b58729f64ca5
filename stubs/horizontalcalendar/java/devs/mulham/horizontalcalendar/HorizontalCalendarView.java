/*
 * Stand-in for devs.mulham.horizontalcalendar's HorizontalCalendarView (the library is not
 * served): the horizontal strip of date cells that HorizontalCalendar fills.
 */
package devs.mulham.horizontalcalendar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalCalendarView extends RecyclerView {
    public HorizontalCalendarView(Context context) {
        super(context);
    }

    public HorizontalCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
