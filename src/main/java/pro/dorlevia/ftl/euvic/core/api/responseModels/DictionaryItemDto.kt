/*
 * Gson model for one dictionary entry, which carries a boolean, an integer and a text value side
 * by side.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class DictionaryItemDto {
    /**
     * Holds an id that matches DictionaryDto.id of the dictionary this entry belongs to.
     */
    @Expose
    @SerializedName("DictionaryId")
    open var dictionaryId: Int = 0

    @Expose
    @SerializedName("Id")
    open var id: Int = 0

    @Expose
    @SerializedName("IsActive")
    open var isActive: Boolean = false

    @Expose
    @SerializedName("ValueBit")
    open var valueBit: Boolean = false

    /**
     * This is 0 when the key is absent, just as valueBit is false.
     */
    @Expose
    @SerializedName("ValueInt")
    open var valueInt: Int = 0

    @Expose
    @SerializedName("Title")
    open var title: String = ""

    @Expose
    @SerializedName("KeyName")
    open var keyName: String = ""

}
