/*
 * Gson fills this driver record from the "Driver" object of AuthResponse; absent keys leave id
 * zero and the text fields empty.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class AuthDriver {
    @Expose
    @SerializedName("Id")
    open var id: Long = 0

    @Expose
    @SerializedName("DisplayName")
    open var displayName: String = ""

    @Expose
    @SerializedName("Number")
    open var number: String = ""

    @Expose
    @SerializedName("Department")
    open var department: String = ""

    @Expose
    @SerializedName("Carrier")
    open var carrier: String = ""
}
