package pro.dorlevia.ftl.euvic.core.api.requestModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Asks for the sync intervals of the given driver and user.
 */
open class IntervalsConfigRequest {
    @Expose
    @SerializedName("DriverId")
    var driverId: Long = 0

    @Expose
    @SerializedName("UserId")
    var userId: Int = 0
}
