/*
 * A Retrofit endpoint that POSTs a TokenRefreshRequest to /auth/mobile/token/refresh.
 * SmarterApiServiceFactory builds it for each TokenAuthenticator.
 */
package pro.dorlevia.ftl.euvic.core.api

import pro.dorlevia.ftl.euvic.core.api.requestModels.TokenRefreshRequest
import pro.dorlevia.ftl.euvic.core.api.responseModels.AuthTokenResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ITokenRefreshService {

    @POST("/auth/mobile/token/refresh")
    fun refreshToken(@Body request: TokenRefreshRequest):
            Call<AuthTokenResponse>
}
