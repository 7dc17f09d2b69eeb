package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Answer to a delivery confirmation; Id echoes the confirmation (image) id.
 */
open class DeliveryConfiramtionResponse {
    /**
     * Stays empty when the response carries no Id.
     */
    @Expose
    @SerializedName("Id")
    open var id: String = ""
}
