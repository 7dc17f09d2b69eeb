/*
 * Open base class for one log entry holding a level, message, exception text and stack trace, plus
 * a creation time.
 */
package pro.dorlevia.ftl.euvic.core.models

import java.util.Calendar
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper

open class LogModel {
    var logLevel: LogLevel = LogLevel.NONE

    var exceptionMessage: String = ""

    var stackTrace: String = ""

    var message: String = ""

    var date: Calendar = Calendar.getInstance()

    /**
     * Formatted from its own separate Calendar.getInstance(), so later changes to date do not
     * update strDate.
     */
    var strDate: String = DateHelper.calendarToLogStr(Calendar.getInstance())

    /**
     * Starts with a newline, so joined entries each begin on a fresh line.
     */
    override fun toString(): String {
        return "\n" + strDate + " - " + logLevel + " : " + message + " " + exceptionMessage + " " + stackTrace + " "
    }
}
