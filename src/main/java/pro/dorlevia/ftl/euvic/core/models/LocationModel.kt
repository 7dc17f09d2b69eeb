/*
 * Mutable snapshot of a device position together with battery, satellite, radio-signal and network
 * flags. Each instance gets its own random SID at construction. Its three Calendar fields are each
 * set from DateHelper.utcCalendar() when the object is built.
 */
package pro.dorlevia.ftl.euvic.core.models

import java.util.Calendar
import java.util.UUID
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper

class LocationModel {
    var lon: Double = 0.0

    var lat: Double = 0.0

    var speed: Float = 0f

    var data: Calendar = DateHelper.utcCalendar()

    var provider: String = ""

    var userId: Int = 0

    /**
     * A new random UUID string is made for every instance, so two separately built objects never
     * share a SID by default.
     */
    var SID: String = UUID.randomUUID().toString()

    var accuracy: Float = 0f

    var imei: String = ""

    var batteryPercent: Int = 0

    var isCharging: Boolean = false

    var satellitesInUse: Int = 0

    var satellitesTotal: Int = 0

    var signalStrength: Int = 0

    var signalType: String = ""

    var phoneTurnOff: Boolean = false

    var lac: Int = 0

    var cid: Int = 0

    var isWifOn: Boolean = false

    var isMobileDataOn: Boolean = false

    var appData: Calendar = DateHelper.utcCalendar()

    var tries: Int = 0

    var currDate: Calendar = DateHelper.utcCalendar()

    /**
     * Only lon, lat and SID appear; the other fields are left out.
     */
    override fun toString(): String {
        return "GPS LOCATION: Lon: $lon Lat: $lat Sid: $SID"
    }
}
