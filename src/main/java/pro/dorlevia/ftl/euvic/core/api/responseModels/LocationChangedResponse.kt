/*
 * Gson wrapper that decodes TaskLocationDates into LocationChangedModel objects.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.SerializedName

class LocationChangedResponse {
    @SerializedName("TaskLocationDates")
    var locations: ArrayList<LocationChangedModel> = ArrayList()

}
