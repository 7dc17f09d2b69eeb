/*
 * Plain mutable record of one warning for a driver; savedDate starts at the creation time but may
 * be set to null.
 */
package pro.dorlevia.ftl.euvic.core.models

import java.util.Calendar
import java.util.Date

class WarrningModel {
    var id: Long = 0
    var driverId: Long = 0
    var type: Int = 0
    var status: Int = 0
    var message: String = ""
    var title: String = ""
    var date: String = ""
    var saveDate: String = ""
    var isReaded: Boolean = false
    var savedDate: Date? = Calendar.getInstance().time
}
