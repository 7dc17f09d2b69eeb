// Stand-in for the Horizontal Calendar library's listener (devs.mulham.horizontalcalendar), which no
// registry serves: told which day the user picked in a HorizontalCalendar.
package devs.mulham.horizontalcalendar.utils;

import java.util.Calendar;

public abstract class HorizontalCalendarListener {

    public HorizontalCalendarListener() {
    }

    public abstract void onDateSelected(Calendar date, int position);
}
