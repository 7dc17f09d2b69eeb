/*
 * Holds one file attached to a delivery complaint, with Gson reading each field from its annotated
 * JSON key.
 */
package pro.dorlevia.ftl.euvic.core.models

import com.google.gson.annotations.SerializedName

/**
 * The class and every property are open, so a subclass may override any of them.
 */
open class DeliveryComplaintFileDto {

    @SerializedName("UploadFileId")
    open var uploadFileId: Int = 0
    @SerializedName("createDateStr")
    open var createDateStr: String = ""
    @SerializedName("FileName")
    open var fileName: String = ""
    @SerializedName("SID")
    open var SID: String = ""
    @SerializedName("FileSID")
    open var fileSID: String = ""


}
