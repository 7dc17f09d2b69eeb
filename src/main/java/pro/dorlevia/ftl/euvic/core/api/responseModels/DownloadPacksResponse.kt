/*
 * Gson wrapper that decodes the Plans array into DeliveryPlan objects.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.SerializedName

open class DownloadPacksResponse {
    @SerializedName("Plans")
    open var plans: ArrayList<DeliveryPlan> = ArrayList()

}
