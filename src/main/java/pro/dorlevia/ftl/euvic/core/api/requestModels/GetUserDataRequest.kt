/*
 * Gson request body for user data. It has no @Expose marks, so a Gson instance that excludes
 * unexposed fields would send none of its fields.
 */
package pro.dorlevia.ftl.euvic.core.api.requestModels

import com.google.gson.annotations.SerializedName

class GetUserDataRequest {
    @SerializedName("UserName")
    var userName: String = ""

    @SerializedName("AppVersion")
    var appVersion: String = ""

    @SerializedName("Imei")
    var imei: String = ""

    @SerializedName("FcmToken")
    var fcmToken: String = ""
}
