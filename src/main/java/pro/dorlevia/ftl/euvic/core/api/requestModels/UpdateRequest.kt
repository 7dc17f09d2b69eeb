/*
 * Tells the server the running app version, an application context code and the user id, each
 * serialized under its own JSON key.
 */
package pro.dorlevia.ftl.euvic.core.api.requestModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class UpdateRequest {
    @Expose
    @SerializedName("CurrentAppVersion")
    var currentAppVersion = ""

    @Expose
    @SerializedName("ApplicationContext")
    var appContext = 0

    @Expose
    @SerializedName("UserId")
    var userId = 0

}
