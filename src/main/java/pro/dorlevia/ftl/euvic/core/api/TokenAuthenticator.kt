/*
 * Refreshes tokens after OkHttp receives a 401 and retries the rejected request. authenticate
 * fills a TokenRefreshRequest from the tokens held by TokenManager and the session user's login.
 * It then calls the refresh service synchronously on OkHttp's thread, stores the returned pair and
 * rebuilds the original request with the new bearer header.
 */
package pro.dorlevia.ftl.euvic.core.api

import android.content.Context

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.core.api.requestModels.TokenRefreshRequest
import pro.dorlevia.ftl.euvic.core.logic.TokenManager

class TokenAuthenticator(context: Context, private val tokenApi: ITokenRefreshService, private val apiUrl: String) : Authenticator {


    private val tokenManager = TokenManager(context)
    val serviceHashCode: Int get() = tokenApi.hashCode()

    /**
     * Returning null makes OkHttp stop and hand the 401 response to the caller.
     */
    override fun authenticate(route: Route?, response: Response): Request? {
        val request = TokenRefreshRequest()
        tokenManager.accessToken?.let {
            request.accessToken = it
        }
        tokenManager.refreshToken?.let {
            request.refreshToken = it
        }
        with(AppMain.instance.sessionLogic.user) {
            request.userName = login
        }
        AppMain.instance.logger.info("Preparing to refresh token at api:$apiUrl and service#:${tokenApi.hashCode()}")
        try {
            tokenApi.refreshToken(request).execute().body()?.let {

                // Storing first means requests built after this read the refreshed tokens.
                tokenManager.storeTokens(it.accessToken, it.refreshToken)

                AppMain.instance.logger.info("Refreshing expired token and retrying request: ${response.request.url}")
                return response.request.newBuilder()
                        .header("Authorization", "Bearer ${it.accessToken}")
                        .build()
            }
        } catch (t: Throwable) {
            AppMain.instance.logger.warn("Token authenticator failed: ${t.message}")

            return null
        }
        // Reached when the reply body is null, as for a non-2xx refresh reply.
        return null
    }
}
