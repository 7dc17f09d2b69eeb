/*
 * Gson reads the same service fields as DeliveryAdditionalService plus a note, with no @Expose
 * annotations.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.SerializedName

class DeliveryAdditionalServiceResponse {

    @SerializedName("Done") var done = false
    @SerializedName("Exist") var exist = false
    @SerializedName("Id") var id = 0
    @SerializedName("ObjectId") var objectId = 0
    @SerializedName("PlannedValue") var plannedValue = 0
    @SerializedName("Name") var name: String = ""
    @SerializedName("Value") var value: String = ""
    @SerializedName("Note") var note: String = ""

    /**
     * Reports only id, name, done, value and plannedValue; objectId, exist and note are left out.
     */
    override fun toString(): String {
        return "AdditionalService(id=$id, name='$name', done=$done, value='$value', plannedValue='$plannedValue')"
    }
}
