/*
 * Reports a warning for a user by warning id and a numeric start date, along with the SID string,
 * all as @Expose fields for Gson.
 */
package pro.dorlevia.ftl.euvic.core.api.requestModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class WarrningRequest {
    @SerializedName("UserId")
    @Expose
    var userId: Int = 0

    @SerializedName("WarningId")
    @Expose
    var warningId: Long = 0

    @SerializedName("StartDate")
    @Expose
    var startDate: Long = 0

    @SerializedName("SID")
    @Expose
    var SID: String = ""
}
