/*
 * Pairs a user name with refresh and access tokens for token renewal, and no field has @Expose.
 */
package pro.dorlevia.ftl.euvic.core.api.requestModels

import com.google.gson.annotations.SerializedName

class TokenRefreshRequest {

    @SerializedName("UserName")
    var userName = ""

    @SerializedName("RefreshToken")
    var refreshToken = ""

    @SerializedName("AccessToken")
    var accessToken = ""
}
