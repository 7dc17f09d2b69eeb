/*
 * Gson body pairing a file name with its content, sent as a string.
 */
package pro.dorlevia.ftl.euvic.core.api.requestModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class FileData {
    @Expose @SerializedName("FileName")
    open var fileName: String = ""

    @Expose @SerializedName("Content")
    open var content: String = ""
}
