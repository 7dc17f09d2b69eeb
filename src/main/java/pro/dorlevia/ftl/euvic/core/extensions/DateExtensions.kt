/*
 * Formats a Date as month/day/year plus 24-hour time with seconds, joined by one space.
 * toApiUtcFormat renders the instant in UTC, while toApiFormat uses the device's default time
 * zone.
 */
package pro.dorlevia.ftl.euvic.core.extensions

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

private const val API_DATETIME_FORMAT = "MM/dd/yyyy' 'HH:mm:ss"
private const val API_TIMEZONE = "UTC"

fun Date.toApiUtcFormat(): String{
    val sdf = SimpleDateFormat(API_DATETIME_FORMAT)
    sdf.timeZone = TimeZone.getTimeZone(API_TIMEZONE)
    return sdf.format(Calendar.getInstance().apply {
        timeInMillis = this@toApiUtcFormat.time
    }.time)
}

fun Date.toApiFormat(): String{
    val sdf = SimpleDateFormat(API_DATETIME_FORMAT)
    return sdf.format(Calendar.getInstance().apply {
        timeInMillis = this@toApiFormat.time
    }.time)
}
