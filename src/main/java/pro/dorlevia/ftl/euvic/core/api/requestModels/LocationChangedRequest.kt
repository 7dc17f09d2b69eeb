/*
 * Immutable Gson body reporting a driver's location change with the affected task ids.
 */
package pro.dorlevia.ftl.euvic.core.api.requestModels

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class LocationChangedRequest(
        @SerializedName("DriverId")
        val driverId: Long,
        @SerializedName("TaskIds")
        val taskIds: ArrayList<Long>
)
