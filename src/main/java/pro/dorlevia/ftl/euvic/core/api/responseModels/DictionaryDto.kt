/*
 * Gson model for one dictionary, with its id, active flag, names and its items. Any JSON key that
 * is absent keeps the default set here.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class DictionaryDto {
    @Expose
    @SerializedName("Id")
    open var id: Int = 0

    @Expose
    @SerializedName("IsActive")
    open var isActive: Boolean = false

    @Expose
    @SerializedName("Name")
    open var name: String = ""

    @Expose
    @SerializedName("KeyName")
    open var keyName: String = ""

    /**
     * Starts as an empty list, so a reply without Items still gives a list.
     */
    @Expose
    @SerializedName("Items")
    open var items: ArrayList<DictionaryItemDto> = arrayListOf()
}
