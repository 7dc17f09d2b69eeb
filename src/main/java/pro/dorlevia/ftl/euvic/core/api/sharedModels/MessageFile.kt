/*
 * Represents one file attached to a message as a Gson model. All five fields are exposed and
 * mapped to capitalized JSON keys, and the file's Content travels as a string in blob.
 */
package pro.dorlevia.ftl.euvic.core.api.sharedModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Suppress("PropertyName")
open class MessageFile() {
    @Expose
    @SerializedName("Id")
    var id: Int = 0

    @Expose
    @SerializedName("FileName")
    var fileName : String = ""

    @Expose
    @SerializedName("Content")
    var blob: String = ""

    @Expose
    @SerializedName("FileMimeType")
    var fileType: String = ""

    @Expose
    @SerializedName("FileSize")
    var fileSize: Long = 0
}
