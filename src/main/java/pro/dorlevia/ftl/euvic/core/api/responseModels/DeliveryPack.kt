/*
 * Holds one pack record as Gson reads it from JSON. Each property is bound to the key in its
 * @SerializedName, so the key string, not the property name, decides which JSON field fills it.
 * Fields missing from the JSON keep their defaults, and DeliveryPlan carries these records in its
 * packs list.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DeliveryPack {
    @SerializedName("DeliveryTaskId")
    var deliveryTaskId: Long = 0
    @SerializedName("Deliveried")
    var deliveried: Int = 0
    @SerializedName("Id")
    var id: Long = 0
    @SerializedName("Status")
    var status: Int = 0
    @SerializedName("Loaded")
    var loaded: Int = 0
    @SerializedName("PlanId")
    var planId: Int = 0
    @SerializedName("PickUpTaskId")
    var pickUpTaskId: Long = 0
    @SerializedName("RefShipmentId")
    var refShipmentId: Long = 0
    /**
     * Dimensions and weight are kept as raw text, and nothing here parses them into numbers.
     */
    @SerializedName("SizeX")
    var sizeX: String = ""
    @SerializedName("SizeY")
    var sizeY: String = ""
    @SerializedName("SizeZ")
    var sizeZ: String = ""
    @SerializedName("Weight")
    var weight: String = ""
    @SerializedName("PackNumber")
    var packNumber: String = ""
    @SerializedName("PackNumber2")
    var packNumber2: String = ""
    @SerializedName("SenderName")
    var senderName: String = ""
    @SerializedName("SenderAdr")
    var senderAdr: String = ""
    @SerializedName("RecipmentName")
    var recipmentName: String = ""
    @SerializedName("RecipmentAdr")
    var recipmentAdr: String =""
    @SerializedName("DeliveryDate")
    var deliveryDate: String =""
    @SerializedName("PickUpComplaint")
    @Expose
    var pickUpComplaint: Complaint = Complaint()
    @SerializedName("DeliveryComplaint")
    @Expose
    var deliveryComplaint: Complaint = Complaint()
}
