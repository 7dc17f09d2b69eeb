/*
 * Gson model that holds the AppDownloadUrl string, empty when the key is absent.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class UpdateResponse {
    @Expose
    @SerializedName("AppDownloadUrl")
    open var appDownloadUrl: String = ""

}
