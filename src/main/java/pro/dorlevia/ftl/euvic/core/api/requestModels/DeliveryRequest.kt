/*
 * Gson request body for fetching deliveries for a driver within a start and end bound and with a
 * set of status codes. Those bounds are plain integers and not date objects, and the statuses and
 * plans go out as JSON arrays.
 */
package pro.dorlevia.ftl.euvic.core.api.requestModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class DeliveryRequest {
    @Expose @SerializedName("AltSets")
    open var altSets: Boolean = false

    @Expose @SerializedName("ApplicationContext")
    open var applicationContext: Int = 0

    @Expose @SerializedName("DriverId")
    open var driverId: Long = 0

    @Expose @SerializedName("EndDate")
    open var endDate: Int = 0

    @Expose @SerializedName("StartDate")
    open var startDate: Int = 0

    @Expose @SerializedName("UserId")
    open var userId: Int = 0

    /**
     * An empty default array serializes as [] and not as null.
     */
    @Expose @SerializedName("Statusy")
    open var statusy: Array<Int> = arrayOf()

    @Expose @SerializedName("Plans")
    open var plans: Array<Plan> = arrayOf()

    @Expose @SerializedName("Locale")
    open var locale: String = ""
}
