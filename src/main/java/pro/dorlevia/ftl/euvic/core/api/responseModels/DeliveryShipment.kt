/*
 * Describes one shipment as Gson maps it from JSON: identifiers, status, pallet and load figures,
 * contact and address text, timing strings, a nested Complaint and Clo object, and a list of extra
 * contacts. Several properties are named differently from their JSON keys, so finding a field by
 * key must go through the @SerializedName strings. Non-null fields default to zero, false or empty
 * values. Delayed, Sent and the two location start times are nullable, so a missing key stays
 * distinguishable from a real value.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DeliveryShipment {
    @SerializedName("ShipmentId")
    var shipmentId: Long = 0
    @SerializedName("LastModyficationDate")
    var lastModyficationDate: String = ""
    @SerializedName("ArrivedToPoint")
    @Expose
    var arrivedToPoint: Boolean = false
    @SerializedName("Status")
    @Expose
    var status: Int = 0
    @SerializedName("PalletSize")
    @Expose
    var palletSize: Double = 0.0
    @SerializedName("PalletSizeDone")
    @Expose
    var palletSizeDone: Double = 0.0
    @SerializedName("Weight")
    @Expose
    var weight: Double = 0.0
    @SerializedName("Volume")
    @Expose
    var volume: Double = 0.0
    @SerializedName("Coli")
    @Expose
    var coli: Double = 0.0
    @SerializedName("Money")
    @Expose
    var money: Double = 0.0
    /**
     * Stays null when the key is absent, unlike the plain Boolean arrivedToPoint, which cannot
     * tell an absent key from false.
     */
    @SerializedName("Delayed")
    @Expose
    var delayed: Boolean? = null
    @SerializedName("CloName")
    @Expose
    var cloName: String = ""
    @SerializedName("CloAdress")
    @Expose
    var cloAdress: String = ""
    @SerializedName("Title")
    @Expose
    var title: String = ""
    @SerializedName("Subtitle")
    @Expose
    var subTitle: String  = ""
    @SerializedName("Waybill")
    @Expose
    var waybill: String  = ""
    @SerializedName("TaskId")
    @Expose
    var taskId : Long = 0
    /**
     * Null until the JSON supplies a value, so zero is not used to mean unset.
     */
    @SerializedName("LocationDataStartTime")
    @Expose
    var locationDataStartTime : Long? = null
    @SerializedName("LocationDataStartTimeManual")
    @Expose
    var locationDataStartTimeManual: Long? = null
    @SerializedName("Code")
    @Expose
    var code: String = ""
    @SerializedName("ExtCode")
    @Expose
    var extCode: String = ""
    /**
     * Filled from the Adnotation key; renaming the property does not change which key it reads.
     */
    @SerializedName("Adnotation")
    @Expose
    var transportInstruction: String = ""
    @SerializedName("RecipientOrderNumber")
    @Expose
    var secondaryReference: String = ""
    @SerializedName("Adr")
    @Expose
    var adr: Int = 0
    @SerializedName("RefTaskId")
    @Expose
    var refTaskId: Long = 0
    @SerializedName("GateScanned")
    @Expose
    var gateScanned: Boolean = false
    @SerializedName("Sent")
    @Expose
    var sent: Boolean? = null
    @SerializedName("Clo")
    var duty: DeliveryAdditionalServiceResponse = DeliveryAdditionalServiceResponse()
    @SerializedName("RealDate")
    @Expose
    var realDate: String = ""
    @SerializedName("RealDateShort")
    @Expose
    var realDateShort: String = ""
    @SerializedName("RealTimeShort")
    @Expose
    var readTimeShort: String = ""
    @SerializedName("Complaint")
    @Expose
    var complaint: Complaint = Complaint()
    @SerializedName("StartTime")
    @Expose
    var startDate: String = ""
    /**
     * The JSON key is spelled EndtTime and must match the incoming key exactly for this field to
     * be filled.
     */
    @SerializedName("EndtTime")
    @Expose
    var endDate: String = ""
    @SerializedName("AdditionalInformations")
    @Expose
    var additionalInformations: String = ""
    @SerializedName("GoodsDescription")
    @Expose
    var goodsDescription: String = ""
    @SerializedName("DriverNote")
    @Expose
    var driverNote: String = ""
    @SerializedName("AdditionalContactsData")
    @Expose
    var additionalContactsData: ArrayList<AdditionalContactsData> = ArrayList()
}
