package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One warning; extraContent is a JSON text with "Title" and "Message", saveDate is
 * "dd-MM-yyyy HH:mm:ss".
 */
open class WarrningItem {
    @Expose
    @SerializedName("Id")
    open var id: Long = 0

    @Expose
    @SerializedName("Type")
    open var type: Int = 0

    @Expose
    @SerializedName("Status")
    open var status: Int = 0

    /**
     * Kept as raw text; its Title and Message need a separate JSON parse.
     */
    @Expose
    @SerializedName("ExtraContent")
    open var extraContent: String = ""

    /**
     * Text as sent; parse it with the pattern in the class comment.
     */
    @Expose
    @SerializedName("SaveDate")
    open var saveDate: String = ""
}
