/*
 * Gson reads the access and refresh token pair; absent keys leave empty strings.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.SerializedName

class AuthTokenResponse {
    @SerializedName("AccessToken")
    var accessToken: String = ""

    @SerializedName("RefreshToken")
    var refreshToken: String = ""
}
