/*
 * Key/value pair that Gson maps from the JSON fields Key and Value, both marked @Expose.
 */
package pro.dorlevia.ftl.euvic.core.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ConfigModel {

    @Expose
    @SerializedName(value = "Key")
    var key: String = ""

    @Expose
    @SerializedName(value = "Value")
    var value: String = ""
}
