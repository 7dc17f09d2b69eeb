/*
 * Lists the notices for one day, chosen on a horizontal date strip. onCreate builds the strip and
 * attaches CalendarListener. Picking a date writes it to the session user's selectedDate, shows a
 * loading dialog and calls refreshLayout. refreshLayout moves the rebuild onto the UI thread.
 * runRefreshLayout loads that day's messages from WarrningsLogic, rebinds the list, wires the back
 * button and clears dialogs. Tapping a message stores it as selectedWarrning and opens
 * WarrningActivity. The selected date lives on the shared user object, so the listener and the
 * rebuild agree on which day to show.
 */
package pro.dorlevia.ftl.euvic.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ListView

import devs.mulham.horizontalcalendar.HorizontalCalendar
import devs.mulham.horizontalcalendar.HorizontalCalendarView
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener

import java.util.ArrayList
import java.util.Calendar

import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.adapters.WarrningAdapter
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.WarrningsLogic
import pro.dorlevia.ftl.euvic.core.models.UserModel
import pro.dorlevia.ftl.euvic.core.models.WarrningModel

public class WarningsActivity : ActivityBase() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_warnings)
        this.onCreated()
        val title: String = this.getString(R.string.main_powiadomienia)
        this.setTitle(title)
        this.createCalendarView()
        val calendar: HorizontalCalendar? = this.calendar
        if (calendar != null) {
            val listener: HorizontalCalendarListener = CalendarListener(this)
            calendar.setCalendarListener(listener)
        }
    }

    override fun onResume() {
        super.onResume()
        this.refreshLayout()
    }

    override fun createCalendarView() {
        val startDate: Calendar = Calendar.getInstance()
        // The range starts three days before today.
        startDate.add(Calendar.DATE, -3)
        val user: UserModel = AppLogic.instance.sessionLogic.user
        // Each time the strip is built, the selected date goes back to today.
        user.selectedDate = Calendar.getInstance()
        val endDate: Calendar = Calendar.getInstance()
        val currentDay: Int = endDate.get(Calendar.DATE)
        // This is the number of days left in the month. For example, on the 28th of a 30-day month
        // it is 2.
        val maxCurrentDay: Int = endDate.getActualMaximum(Calendar.DATE) - currentDay
        // Near the end of the month the range reaches into the next month
        if (maxCurrentDay <= 3) {
            // Tracing 28 of 30 gives endDay 3, so the end becomes the 3rd of next month. On the
            // 20th, 10 days are left, so the end stays today. For December, month 12 rolls over to
            // January of the next year because the default Calendar is lenient.
            val endDay: Int = maxCurrentDay + 1
            endDate.set(Calendar.DATE, endDay)
            val month: Int = endDate.get(Calendar.MONTH)
            endDate.set(Calendar.MONTH, month + 1)
        }

        this.calendar = HorizontalCalendar.Builder(this, R.id.activity_warnings_calendar)
            .range(startDate, endDate).datesNumberOnScreen(5).build()
        this.findViewById<HorizontalCalendarView>(R.id.activity_warnings_calendar).setVisibility(View.VISIBLE)
    }

    private fun showDetails(item: WarrningModel) {
        AppLogic.instance.selectedWarrning = item
        switchScreen(WarrningActivity::class.java)
    }

    override fun refreshLayout() {
        super.refreshLayout()
        // Calls from background threads, such as after loading data, are posted to the UI thread
        // because views can only be touched there.
        if (this.isMainThread()) {
            this.runRefreshLayout()
        } else {
            this.runOnUiThread { this.runRefreshLayout() }
        }
    }

    private fun runRefreshLayout() {
        val dailyMessages = WarrningsLogic.instance
            .getDailyMessages(AppLogic.instance.sessionLogic.user.selectedDate)
        // The messages are copied into a new ArrayList for the adapter.
        val adapter: WarrningAdapter = WarrningAdapter(this, ArrayList(dailyMessages))
        val list: ListView = this.findViewById<ListView>(R.id.activity_warnings_list)
        list.setAdapter(adapter)
        this.findViewById<ListView>(R.id.activity_warnings_list)
            .setOnItemClickListener { _, _, pos, _ -> this.showDetails(adapter.getItem(pos)) }
        this.findViewById<ImageView>(R.id.header_back_button)
            .setOnClickListener { this.onBackPressed() }
        this.findViewById<ImageView>(R.id.header_back_button).setVisibility(View.VISIBLE)
        // Dialogs are cleared only after the new list is in place, which includes the loading
        // dialog CalendarListener opened.
        this.clearDialogs()
        super.refreshLayout()
    }

    /**
     * Holds the activity so a date pick can show a loading dialog and refresh that same screen.
     */
    private class CalendarListener(val activity: ActivityBase) : HorizontalCalendarListener() {
        public override fun onDateSelected(date: Calendar?, position: Int) {
            val user: UserModel = AppLogic.instance.sessionLogic.user
            // A null date falls back to the current time.
            user.selectedDate = date ?: Calendar.getInstance()
            this.activity.showLoadingDialog(this.activity.getString(R.string.prosze_czekac))
            this.activity.refreshLayout()
        }
    }
}
