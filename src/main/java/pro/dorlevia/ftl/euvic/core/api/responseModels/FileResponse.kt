/*
 * Gson model for one returned file. The content sits in Blob as a string, next to SID, file name
 * and type.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class FileResponse {
    /**
     * Kept as a string, and empty when the key is absent.
     */
    @Expose
    @SerializedName("Blob")
    open var blob: String = ""

    @Expose
    @SerializedName("SID")
    open var sid: String = ""

    @Expose
    @SerializedName("FileName")
    open var fileName: String = ""

    @Expose
    @SerializedName("Type")
    open var type: String = ""
}
