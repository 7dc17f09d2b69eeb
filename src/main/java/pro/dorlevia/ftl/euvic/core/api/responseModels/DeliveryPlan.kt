/*
 * Models one plan as Gson maps it: flags, titles and dates, plus nested address and pack lists
 * filled from the Addresses and Packs arrays. Any missing key leaves its field at zero, false, an
 * empty string or an empty list. DeliveryResponse.plans holds these objects.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Calendar
import java.util.Date

class DeliveryPlan {
    @SerializedName("PlanId")
    @Expose
    var planId: Int = 0
    @SerializedName("DriverId")
    var driverId: Long = 0
    @SerializedName("Status")
    @Expose
    var status: Int = 0
    @SerializedName("IsTempReady")
    @Expose
    var isTempReady: Boolean = false
    @SerializedName("IsAdrReady")
    @Expose
    var isAdrReady: Boolean = false
    @SerializedName("Addresses")
    @Expose
    var addresses = ArrayList<DeliveryAdress>()
    @SerializedName("Packs")
    var packs = ArrayList<DeliveryPack>()
    @SerializedName("Title")
    @Expose
    var title: String = ""
    @SerializedName("VehicleNumber")
    var vehicleNumber: String = ""
    @SerializedName("PlanUpdated")
    var planUpdated: Boolean = false
    @SerializedName("LastModificationDate")
    var lastModificationDate : String = ""
    @SerializedName("VehicleAccepted")
    var vehicleAccepted: Boolean = false
    @SerializedName("PlanNumber")
    @Expose
    var planNumber: String  = ""
    /**
     * Defaults to the moment this object is built. A response lacking PlanEndDate therefore looks
     * like a plan ending now, not one with no end date.
     */
    @SerializedName("PlanEndDate")
    var planEndDate : Date = Calendar.getInstance().time
    @SerializedName("ForwarderPhoneNumber")
    var phoneNumber: String = ""
    @SerializedName("PlanType")
    @Expose
    var planType: Int = 0
    @SerializedName("DisplayPlanDate")
    @Expose
    var displayPlanDate: String = ""
    /**
     * Kept as a Long, unlike the string LastModificationDate above.
     */
    @SerializedName("LastShipmentModificationDate")
    var lastShipmentModificationDate: Long = 0
}
