/*
 * Gson request body for authentication, where each field is written under its PascalCase JSON
 * name.
 */
package pro.dorlevia.ftl.euvic.core.api.requestModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Calendar
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper
import pro.dorlevia.ftl.euvic.core.models.enums.ClientCodeEnum

open class AuthRequest {
    @Expose @SerializedName("DriverId")
    open var driverId: Long = 0

    @Expose @SerializedName("Provider")
    open var provider: String = ""

    @Expose @SerializedName("UserName")
    open var userName: String = ""

    @Expose @SerializedName("Password")
    open var password: String = ""

    @Expose @SerializedName("OAuthToken")
    open var oAuthToken: String = ""

    @Expose @SerializedName("AppVersion")
    open var appVersion: String = ""

    @Expose @SerializedName("RequestTime")
    open var requestTime: Calendar = DateHelper.utcCalendar()

    @Expose @SerializedName("FcmToken")
    open var fcmToken: String = ""

    /**
     * Defaults to the type value of a ClientCodeEnum constant, not zero, so an unset context still
     * sends that client code.
     */
    @Expose @SerializedName("ApplicationContext")
    open var applicationContext: Int = ClientCodeEnum.RHENUS_FTL_LINE.type

    @Expose @SerializedName("Locale")
    open var locale: String = ""
}
