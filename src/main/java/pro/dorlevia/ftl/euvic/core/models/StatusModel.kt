/*
 * Mutable status record with operation and status types, values, coordinates, codes, user, driver
 * and plan ids, a UUID and an app timestamp. The companion turns a raw status value into readable
 * text, and toString combines that text with the operation and status type names to build a log
 * line.
 */
package pro.dorlevia.ftl.euvic.core.models

import java.util.Calendar
import java.util.UUID

import pro.dorlevia.ftl.euvic.core.helpers.DateHelper
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryStatus
import pro.dorlevia.ftl.euvic.core.models.enums.OperationType
import pro.dorlevia.ftl.euvic.core.models.enums.StatusType

class StatusModel {
    
    companion object {
        /**
         * Only a STATUS_SYNC type has its value narrowed to Int and named through
         * DeliveryStatus.fromWithUnknown. Any other type returns the number as plain text, so a
         * non-sync type with status 42 gives "42".
         */
        fun getStatusName(statusType: Int, status: Long): String =
            if (statusType == StatusType.STATUS_SYNC.status) {
                DeliveryStatus.fromWithUnknown(status.toInt())
            } else {
                status.toString()
            }
    }

    var operationType = 0

    var statusType = 0

    var statusValue = 0

    var value: Long = 0

    var extraLong: Long = 0

    var count = 0

    var lat: Double? = null
            
    var lon: Double? = null

    var completeCode = 0

    var code = ""

    var code2 = ""

    var code3 = ""

    var code4 = ""

    var code5 = ""

    var blocked = false

    var id = 0
    
    /**
     * Each new instance gets a fresh random UUID unless it is assigned later.
     */
    var uuid = UUID.randomUUID().toString()

    var userId = 0

    var driverId: Long = 0

    var dailyPlanFrom: Long = 0

    var dailyPlanTo: Long = 0

    /**
     * Starts as the current time on a UTC calendar from DateHelper.
     */
    var dataApp: Calendar = DateHelper.utcCalendar()

    var dataAppStr: String = ""

    var planId: String = ""

    override fun toString(): String {
        val statusName = getStatusName(statusType, value)
        val operationTypeName = OperationType.from(operationType).name
        val statusTypeName = StatusType.from(statusType).name

        return "[ status model operation: $operationTypeName, type: $statusTypeName, status: $statusName($value)," +
                " value: $statusValue, code: $code, sid: $code], userId: $userId, driverId: $driverId" +
                " time: ${dataApp.time} ]"
    }
}
