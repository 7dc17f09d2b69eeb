/*
 * Gson fills one service entry of a delivery address with its id, object id, flags, planned value,
 * name and text value. Absent keys keep the false, zero or empty defaults.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class DeliveryAdditionalService {

    @Expose
    @SerializedName("Done")
    open var done = false

    @Expose
    @SerializedName("Exist")
    open var exist = false

    @Expose
    @SerializedName("Id")
    open var id = 0

    @Expose
    @SerializedName("ObjectId")
    open var objectId = 0

    @Expose
    @SerializedName("PlannedValue")
    open var plannedValue = 0

    @Expose
    @SerializedName("Name")
    open var name: String = ""

    @Expose
    @SerializedName("Value")
    open var value: String = ""
}
