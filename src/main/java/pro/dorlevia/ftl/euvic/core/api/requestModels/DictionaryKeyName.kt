/*
 * Wraps one dictionary key name as a JSON object for DictionaryRequest.
 */
package pro.dorlevia.ftl.euvic.core.api.requestModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class DictionaryKeyName {
    @Expose @SerializedName("KeyName")
    open var keyName: String = ""
}
