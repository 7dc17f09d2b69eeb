// Stand-in for the Horizontal Calendar library (devs.mulham.horizontalcalendar), which no registry
// serves: shows one cell per day of a range in a HorizontalCalendarView, selects today, and on a
// tap selects that day and tells the listener.
package devs.mulham.horizontalcalendar;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HorizontalCalendar {

    private static final int SELECTED_BACKGROUND = 0xFF1565C0;
    private static final int DAY_BACKGROUND = 0xFFEEEEEE;

    private final List<Calendar> days = new ArrayList<>();
    private final TextView[] cells;
    private HorizontalCalendarListener listener;
    private int selected = -1;

    private HorizontalCalendar(Activity activity, HorizontalCalendarView view, Calendar start, Calendar end, int numberOnScreen) {
        Calendar day = (Calendar) start.clone();
        while (dayKey(day) <= dayKey(end)) {
            days.add((Calendar) day.clone());
            day.add(Calendar.DATE, 1);
        }
        SimpleDateFormat dayName = new SimpleDateFormat("EEE", Locale.getDefault());
        int today = dayKey(Calendar.getInstance());
        cells = new TextView[days.size()];
        for (int i = 0; i < cells.length; i++) {
            final int position = i;
            TextView cell = new TextView(activity);
            cell.setGravity(Gravity.CENTER);
            cell.setText(days.get(i).get(Calendar.DATE) + "\n" + dayName.format(days.get(i).getTime()));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                    if (listener != null) {
                        listener.onDateSelected((Calendar) days.get(position).clone(), position);
                    }
                }
            });
            cells[i] = cell;
            if (dayKey(days.get(i)) == today) {
                selected = i;
            }
        }
        view.setCells(cells, numberOnScreen);
        select(selected);
        if (selected >= 0) {
            view.scrollToCell(cells[selected]);
        }
    }

    public void setCalendarListener(HorizontalCalendarListener listener) {
        this.listener = listener;
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < cells.length; i++) {
            cells[i].setSelected(i == position);
            cells[i].setBackgroundColor(i == position ? SELECTED_BACKGROUND : DAY_BACKGROUND);
            cells[i].setTextColor(i == position ? Color.WHITE : Color.BLACK);
        }
    }

    private static int dayKey(Calendar day) {
        return day.get(Calendar.YEAR) * 1000 + day.get(Calendar.DAY_OF_YEAR);
    }

    public static class Builder {
        private final Activity activity;
        private final int viewId;
        private Calendar start;
        private Calendar end;
        private int numberOnScreen = 5;

        public Builder(Activity activity, int viewId) {
            this.activity = activity;
            this.viewId = viewId;
        }

        public Builder range(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder datesNumberOnScreen(int number) {
            this.numberOnScreen = number;
            return this;
        }

        public HorizontalCalendar build() {
            HorizontalCalendarView view = (HorizontalCalendarView) activity.findViewById(viewId);
            return new HorizontalCalendar(activity, view, start, end, numberOnScreen);
        }
    }
}
