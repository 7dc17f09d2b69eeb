/*
 * Builds one status report sent as JSON, carrying operation and status kinds, a value, codes,
 * optional position and driver data. The send timestamp and hour offset are computed when the
 * object is constructed. toString gives a readable summary for logs by turning the numeric kinds
 * back into names.
 */
package pro.dorlevia.ftl.euvic.core.api.requestModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.Date

import pro.dorlevia.ftl.euvic.core.extensions.toApiUtcFormat
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper
import pro.dorlevia.ftl.euvic.core.models.StatusModel
import pro.dorlevia.ftl.euvic.core.models.enums.OperationType
import pro.dorlevia.ftl.euvic.core.models.enums.StatusType

class StatusRequest {

    @SerializedName("RodzajOperacji")
    @Expose
    var operationType = 0

    @SerializedName("RodzajStatusu")
    @Expose
    var statusType = 0

    @SerializedName("ObjValue")
    @Expose
    var statusValue = 0

    @SerializedName("UserId")
    @Expose
    var userId = 0

    @SerializedName("SID")
    @Expose
    var sid = ""

    @SerializedName("Kod")
    @Expose
    var code = ""

    @SerializedName("CompleteCode")
    @Expose
    var completeCode = 0

    @SerializedName("DailyPlanFrom")
    var dailyPlanFrom = 0L

    @SerializedName("DailyPlanTo")
    var dailyPlanTo = 0L

    @SerializedName("Kod2")
    @Expose
    var code2 = ""

    @SerializedName("Kod3")
    @Expose
    var code3 = ""

    @SerializedName("Kod4")
    @Expose
    var code4 = ""

    @SerializedName("Kod5")
    var code5 = ""

    /**
     * If left null, Lat and Lon are omitted from the JSON unless the Gson instance serializes
     * nulls.
     */
    @SerializedName("Lat")
    @Expose
    var lat: Double? = null

    @SerializedName("Lon")
    @Expose
    var lon: Double? = null

    @SerializedName("Count")
    @Expose
    var count = 0

    /**
     * The Long driver id is sent under the key ExtraInt.
     */
    @SerializedName("ExtraInt")
    @Expose
    var driverId = 0L

    @SerializedName("ExtraLong")
    @Expose
    var extraLong = 0L

    /**
     * This is fixed at construction, so an instance reused later still reports the time it was
     * created.
     */
    @SerializedName("DataApp")
    @Expose
    val date = Date().toApiUtcFormat()

    @SerializedName("DataAppStr")
    @Expose
    var dataAppStr = ""

    @SerializedName("HrsDiff")
    @Expose
    var hrsDiff = DateHelper.calculateHrsDiff()

    @SerializedName("Value")
    @Expose
    var value = 0L

    /**
     * The status name is looked up from statusType together with value, not statusValue, which is
     * printed separately under the label "value".
     */
    override fun toString(): String {
        val statusName = StatusModel.getStatusName(statusType, value)
        return "status request " +
                "[operation: ${OperationType.from(operationType).name}, " +
                "type: ${StatusType.from(statusType).name}, " +
                "status: $statusName($value), " +
                "value: $statusValue, " +
                "code: $code, " +
                "sid: $sid]"
    }
}
