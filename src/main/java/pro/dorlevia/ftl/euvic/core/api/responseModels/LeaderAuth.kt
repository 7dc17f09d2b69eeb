/*
 * Gson model that holds the LeaderCode string.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.SerializedName

open class LeaderAuth {
    @SerializedName("LeaderCode")
    open var leaderCode: String = ""
}
