/*
 * Maps a plan and its shipments to JSON keys.
 */
package pro.dorlevia.ftl.euvic.core.api.requestModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class Plan {
    @SerializedName("PlanId")
    var planId = 0L

    @SerializedName("LastModifyDate")
    var lastModifyDate = ""

    @SerializedName("ForcePlan")
    @Expose
    var forcePlan = false

    @SerializedName("Shipments")
    @Expose
    var shipments = java.util.ArrayList<Shipment>()
}
