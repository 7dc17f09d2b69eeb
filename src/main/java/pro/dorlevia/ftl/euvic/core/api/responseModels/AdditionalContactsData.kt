/*
 * Gson reads one additional contact into these fields; absent keys leave empty strings.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.SerializedName

class AdditionalContactsData {
    @SerializedName("Name")
    var name: String = ""

    @SerializedName("ContactPerson")
    var contactPerson: String = ""

    @SerializedName("PhoneNumber")
    var phoneNumber: String = ""

    /**
     * Key is lowercase "type", unlike its neighbours, and Gson matches key names case-sensitively.
     */
    @SerializedName("type")
    var type: String = ""

    @SerializedName("Country")
    var country: String = ""
}
