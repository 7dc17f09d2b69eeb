/*
 * Gson fills a complaint dictionary entry from its JSON keys. Child entries nest through
 * complaints to form a tree, and any key absent from the JSON leaves the initial value.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.SerializedName

open class ComplaintKey() {
    @SerializedName("DictId")
    open var dictId: Long = 0

    @SerializedName("DictKeyId")
    open var dictKeyId = 0

    @SerializedName("Type")
    open var type = 0

    @SerializedName("Code")
    open var code = ""

    @SerializedName("Description")
    open var description = ""

    @SerializedName("Complaints")
    open var complaints = ArrayList<ComplaintKey>()

    @SerializedName("ClientCode")
    var clientCode = ""

    @SerializedName("PhoneNumber")
    var phoneNumber = ""
}
