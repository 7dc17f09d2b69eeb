/*
 * Holds one device position report that Gson turns into a JSON request body: coordinates, accuracy
 * and speed, plus signal, connectivity, battery and cell readings. Every property is a mutable var
 * with a non-null default. A caller can set only the values it has, and the rest are sent as zero,
 * false or an empty string.
 */
package pro.dorlevia.ftl.euvic.core.api.requestModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class LocationRequest {
    @SerializedName("Data")
    @Expose
    var data: String = ""

    @SerializedName("DataLong")
    @Expose
    var dataLong: Long = 0

    @SerializedName("AppData")
    @Expose
    var appData: String = ""

    @SerializedName("AppDataLong")
    @Expose
    var appDataLong: Long = 0


    @SerializedName("UserId")
    @Expose
    var userId: Int = 0


    /**
     * Lat and Lon default to 0.0 rather than null, so a report built without a fix still carries
     * the coordinates 0.0, 0.0.
     */
    @SerializedName("Lat")
    @Expose
    var lat: Double = 0.0

    @SerializedName("Lon")
    @Expose
    var lon: Double = 0.0

    @SerializedName("Accuracy")
    @Expose
    var accuracy: Float = 0.0F

    @SerializedName("SP")
    @Expose
    var speed: Float = 0.0F

    /**
     * The Kotlin name and the wire name differ here: the value is written and read under the key
     * Extra.
     */
    @SerializedName("Extra")
    @Expose
    var provider: String = ""


    @SerializedName("SignalType")
    @Expose
    var signalType: String = ""

    @SerializedName("SignalStrength")
    @Expose
    var signalStrenght: Int = 0

    @SerializedName("SatelitesInUse")
    @Expose
    var satelitesInUse: Int = 0

    @SerializedName("SatelitesTotal")
    @Expose
    var satelitesTotal: Int = 0

    @SerializedName("IsWiFiOn")
    @Expose
    var isWifOn: Boolean = false

    @SerializedName("IsMobileDataOn")
    @Expose
    var isMobileDataOn: Boolean = false

    @SerializedName("IsCharging")
    @Expose
    var isCharging: Boolean = false

    @SerializedName("BatteryPerc")
    @Expose
    var batteryPerc: Int = 0


    @SerializedName("Imei")
    @Expose
    var imei: String = ""


    @SerializedName("SourceObjectTimeLong")
    @Expose
    var sourceObjectTimeLong: Long = 0


    @SerializedName("SID")
    @Expose
    var SID: String = ""


    @SerializedName("PhoneTurnOff")
    @Expose
    var phoneTurnOff: String = ""




    @SerializedName("LAC")
    @Expose
    var lac: Int = 0


    @SerializedName("CID")
    @Expose
    var cid: Int = 0


}
