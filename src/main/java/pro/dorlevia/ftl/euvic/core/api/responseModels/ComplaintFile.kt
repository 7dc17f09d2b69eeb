/*
 * Gson reads one attached file as a name plus its "Blob" content, held as a plain string without
 * decoding.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class ComplaintFile {
    @Expose
    @SerializedName("FileName")
    open var fileName: String = ""

    @Expose
    @SerializedName("Blob")
    open var blob: String = ""
}
