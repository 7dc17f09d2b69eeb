/*
 * Retrofit authentication endpoints: /authv3 as an Observable or as a blocking Call, and
 * /auth/mobile/token, which returns an AuthTokenResponse. ApiProxy builds this service on the
 * plain client without the bearer interceptor.
 */
package pro.dorlevia.ftl.euvic.core.api

import io.reactivex.Observable
import pro.dorlevia.ftl.euvic.core.api.requestModels.AuthRequest
import pro.dorlevia.ftl.euvic.core.api.responseModels.AuthResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.AuthTokenResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface IAuthService {

    @POST("/authv3")
    fun auth(@Body request: AuthRequest):
            Observable<AuthResponse>

    @POST("/authv3")
    fun authSync(@Body request: AuthRequest):
            Call<AuthResponse>

    @POST("/auth/mobile/token")
    fun loginForToken(@Body request: AuthRequest):
            Call<AuthTokenResponse>
}
