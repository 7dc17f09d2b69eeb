/*
 * Gson request body for a delivery confirmation, tied to a plan task, a pack and a position.
 * Besides the single deliverPlanTaskId, it can list several task ids through RealmLong wrappers.
 * Some fields carry no @Expose, so a Gson instance that excludes unexposed fields drops them.
 */
package pro.dorlevia.ftl.euvic.core.api.requestModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import pro.dorlevia.ftl.euvic.core.api.responseModels.RealmLong

open class DeliveryConfirmationRequest {
    @Expose @SerializedName("Id")
    open var id: String = ""

    /**
     * A nullable field left at null is omitted from the JSON by Gson's default settings, unlike
     * the zero defaults of the Long fields.
     */
    @SerializedName("ConfirmationAttemptId")
    var confirmationAttemptId: Long? = null

    @Expose @SerializedName("DeliveryPlanTaskId")
    open var deliverPlanTaskId: Long = 0

    @Expose @SerializedName("PackId")
    open var packId: Long = 0

    /**
     * Sent under the JSON key "Typ", which differs from the property name.
     */
    @Expose @SerializedName("Typ")
    open var type: Int = 0

    @SerializedName("TypeId")
    var typeId: Int? = null

    @Expose @SerializedName("Lat")
    open var lat: Double = 0.0

    @Expose @SerializedName("Lon")
    open var lon: Double = 0.0

    @Expose @SerializedName("UserAuthId")
    open var userAuthId: Int = 0

    @Expose @SerializedName("Name")
    open var name: String = ""

    @Expose @SerializedName("FileDate")
    open var fileDate: String = ""

    @Expose @SerializedName("Path")
    open var path: String = ""

    @Expose @SerializedName("DeliveryPlanTaskIds")
    open var deliveryPlanTasks: ArrayList<RealmLong> = arrayListOf()

    @Expose @SerializedName("Blob")
    open var blob: String = ""

    @Expose @SerializedName("Comment")
    open var comment: String = ""

    @SerializedName("PlannedPhotoCount")
    var plannedPhotoCount: Int? = null

    /**
     * Defaults to true, so the flag is sent as true unless a caller clears it.
     */
    @SerializedName("ApplyChangesToComplain")
    open var applyChangesToComplain: Boolean = true

    @SerializedName("ComplaintSid")
    open var complaintSid: String = ""
}
