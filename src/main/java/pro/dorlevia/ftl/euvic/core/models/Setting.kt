/*
 * Key-value setting that Gson maps from the JSON fields "Key" and "Value", with both marked for
 * exposure.
 */
package pro.dorlevia.ftl.euvic.core.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class Setting {

    @SerializedName("Key")
    @Expose
    open var key = ""

    @SerializedName("Value")
    @Expose
    open var value = ""
}
