/*
 * Gson model for one settings pair, with the key and the value both kept as strings.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class SettingsRow {
    @Expose
    @SerializedName("Key")
    open var key: String = ""

    @Expose
    @SerializedName("Value")
    open var value: String = ""
}
