/*
 * Gson request body asking for a user's dictionaries by key name since a last sync marker.
 */
package pro.dorlevia.ftl.euvic.core.api.requestModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

open class DictionaryRequest {
    @Expose @SerializedName("UserId")
    open var userId: Int = 0

    @Expose @SerializedName("DictionaryKeyNames")
    open var dictionaryKeys: ArrayList<DictionaryKeyName> = arrayListOf()

    /**
     * Kept as a string and sent exactly as it is set.
     */
    @Expose @SerializedName("LastSync")
    open var lastSync: String = ""
}
