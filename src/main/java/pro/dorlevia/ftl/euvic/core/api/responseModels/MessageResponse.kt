/*
 * Gson wrapper that decodes the Messages array into MessageResponseItem objects.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class MessageResponse {
    @Expose
    @SerializedName("Messages")
    open var messages: ArrayList<MessageResponseItem> = ArrayList()
}
