package pro.dorlevia.ftl.euvic.core.helpers

import androidx.fragment.app.FragmentManager
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@Suppress("SimpleDateFormat")
object DateHelper {
    fun utcCalendar(): Calendar {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"))
    }

    fun calendarToISOStr(c: Calendar): String {
        // Pattern prints three fraction digits of milliseconds and an RFC 822 offset such as
        // +0100, in the calendar's default-zone rendering of its instant.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault())
        return simpleDateFormat.format(c.time)
    }


    fun convertCalendarToMsgString(c:Calendar):String {
        // Uses the default locale and zone of the formatter, not the calendar's own zone.
        val format = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
        return format.format(c.time)
    }

    // Local time shifted by the hour difference between UTC and the local zone
    fun getProperTime():Date{
        val utcCal = utcCalendar()
        val locCal = Calendar.getInstance()
        // Compares the zones' offsets (daylight saving included) in milliseconds, so minutes of the
        // offset are kept and the result does not wrap when the two clocks fall on different dates.
        val diff = utcCal[Calendar.ZONE_OFFSET] - locCal[Calendar.ZONE_OFFSET] - locCal[Calendar.DST_OFFSET]
        locCal.add(Calendar.MILLISECOND, diff)
        return locCal.time
    }

    fun getTimeDiffUtcLocal():Int{
        val utcCal = utcCalendar()
        val locCal = Calendar.getInstance()
        // Whole hours of the offset difference; a half-hour part of the offset is truncated.
        val diff = utcCal[Calendar.ZONE_OFFSET] - locCal[Calendar.ZONE_OFFSET] - locCal[Calendar.DST_OFFSET]
        return diff / (60 * 60 * 1000)
    }


    // Packs the calendar fields into a yyyyMMddHHmmss number
    fun convertCalendarToLong(c:Calendar):Long {
        val multiploer = longArrayOf(1, 100, 10000, 1000000, 100000000, 10000000000)
        // Month is zero-based in Calendar, hence the +1; e.g. 5 March 2024 14:07:09 gives
        // 20240305140709.
        var result = c[Calendar.SECOND].toLong() * multiploer[0] + c[Calendar.MINUTE].toLong() * multiploer[1] + c[Calendar.HOUR_OF_DAY].toLong() * multiploer[2] + c[Calendar.DAY_OF_MONTH].toLong() * multiploer[3] + (c[Calendar.MONTH].toLong()  + 1)  * multiploer[4] + c[Calendar.YEAR] .toLong()* multiploer[5]
        return result
    }

    fun convertCalendarToString(c: Calendar): String {
        val format = SimpleDateFormat("MM dd yyyy HH:mm:ss")
        return format.format(c.time)
    }

    fun convertCalendarToEuString(c: Calendar): String {
        val format = SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault())
        return format.format(c.time)
    }

    fun convertCalendarToComplaintString(c: Calendar): String {
        val format = SimpleDateFormat("dd/MM/yyyy/HH/mm/ss")
        return format.format(c.time)
    }

    fun convertCalendarToDateString(c: Calendar): String {
        val format = SimpleDateFormat("dd MM yyyy")
        return format.format(c.time)
    }


    fun convertCalendarToTimeString(c: Calendar): String {
        val format = SimpleDateFormat("HH:mm:ss")
        return format.format(c.time)
    }

    fun convertCalendarToString(c: Calendar, pattern: String): String {
        val format = SimpleDateFormat(pattern)
        return format.format(c.time)
    }
    /**
     * The first pattern that parses wins, so a string valid as both MM.dd and dd.MM (e.g.
     * "03.04.2024 10:00") is always read month-first, while "25.04.2024 10:00" is read day-first;
     * an empty or unparseable string yields the current time.
     */
    fun stringToCalendar(str: String): Calendar {
        val possibleFormats = listOf("MM dd yyyy HH:mm:ss", "MM.dd.yyyy HH:mm", "MM.dd.yyyy HH:mm:ss", "dd.MM.yyyy HH:mm", "dd.MM.yyyy HH:mm:ss")
        if(str == ""){
            return Calendar.getInstance()
        } else {
            possibleFormats.forEach {
                try {
                    val format = SimpleDateFormat(it, Locale.getDefault())
                    // Strict, so a day above 12 fails the month-first patterns instead of rolling
                    // over into a later month.
                    format.isLenient = false
                    val calendar = Calendar.getInstance()
                    calendar.time = format.parse(str)
                    return calendar
                } catch (e: ParseException){
                }
            }
        }
        return Calendar.getInstance()
    }

    fun stringEuToCalendar(str: String): Calendar {
        if(str == ""){
            return Calendar.getInstance()
        } else {
            val calendar = Calendar.getInstance()
            try {
                // Falls back to the month-first space-separated pattern; if that also fails, the
                // ParseException propagates to the caller.
                calendar.time = SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(str)
            } catch (e:Exception){
                calendar.time = SimpleDateFormat("MM dd yyyy HH:mm:ss").parse(str)
            }
            return calendar
        }
    }

    /**
     * Same whole-hour offset difference as getTimeDiffUtcLocal but with the opposite sign (local
     * minus UTC).
     */
    fun  calculateHrsDiff():Int {
        val c1 = utcCalendar()
        val c2 = Calendar.getInstance()
        return (c2[Calendar.ZONE_OFFSET] + c2[Calendar.DST_OFFSET] - c1[Calendar.ZONE_OFFSET]) / (60 * 60 * 1000)
    }

    fun calculateDiffInMins(from: Calendar, to: Calendar):Long{
        // Integer division truncates toward zero, so 90 seconds gives 1 and a negative span of 90
        // seconds gives -1.
        return (to.timeInMillis - from.timeInMillis) / (1000 * 60)
    }

    fun dateToDayOfWeek(str: String):String{
        // An empty or unparseable string falls through to today's weekday.
        val calendar = DateHelper.stringToCalendar(str)
        val simpleDateFormat = SimpleDateFormat("EEEE")
        return simpleDateFormat.format(calendar.time)
    }

    /**
     * The month passed to the callback is zero-based, as in Calendar.
     */
    fun displayDatePicker(fragmentManager: FragmentManager, callBack: (view: DatePickerDialog, year: Int, month: Int, dayOfMonth: Int) -> Unit) {
        val now = Calendar.getInstance()
        val dpd = DatePickerDialog.newInstance(
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                callBack(view, year, monthOfYear, dayOfMonth)
            },
            now.get(Calendar.YEAR),
            now.get(Calendar.MONTH),
            now.get(Calendar.DAY_OF_MONTH))
        dpd.show(fragmentManager, "PickerDialog")
    }

    fun displayTimePicker(fragmentManager: FragmentManager, callBack: (view: TimePickerDialog, hourOfDay: Int, minute: Int, second: Int) -> Unit) {
        val now = Calendar.getInstance()
        // The final true selects 24-hour mode.
        val tpd = TimePickerDialog.newInstance(
            TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute, second ->
                callBack(view, hourOfDay, minute, second)
            },
            now.get(Calendar.HOUR_OF_DAY),
            now.get(Calendar.MINUTE),
            true)
        tpd.show(fragmentManager, "PickerDialog")
    }

    fun getDayAndMonthString(c: Calendar): String {
        return DateHelper.convertCalendarToString(c, "dd/MM")
    }

    fun calendarToLogStr(c: Calendar): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
        return simpleDateFormat.format(c.time)
    }

    /**
     * Any failure, not only ParseException, is logged and replaced by the current time, so callers
     * cannot tell a bad string from "now".
     */
    fun stringToCalendar(str: String, format: SimpleDateFormat): Calendar {
        try {
            val calendar = Calendar.getInstance()
            calendar.time = format.parse(str)
            return calendar
        } catch (e:Throwable){
            e.printStackTrace()
        }
        return Calendar.getInstance()
    }

    fun convertCalendarToWarningString(c: Date): String {
        val format = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
        return format.format(c.time)
    }
}
