package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The server echoes the SID of the status it accepted; that SID removes the status from the queue.
 */
open class StatusResponse {
    /**
     * Stays empty when the response carries no SID.
     */
    @Expose
    @SerializedName("SID")
    open var SID: String = ""
}
