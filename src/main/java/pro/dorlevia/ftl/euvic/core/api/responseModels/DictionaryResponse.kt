/*
 * Gson wrapper that decodes the Dictionaries array into DictionaryDto objects.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class DictionaryResponse {
    /**
     * Read from the JSON key Dictionaries.
     */
    @Expose
    @SerializedName("Dictionaries")
    open var items: ArrayList<DictionaryDto> = arrayListOf()
}
