/*
 * An OkHttp interceptor that adds an "Authorization: Bearer" header with TokenManager's current
 * access token to each outgoing request. When no token is stored, it sends the request without the
 * header.
 */
package pro.dorlevia.ftl.euvic.core.api

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response
import pro.dorlevia.ftl.euvic.core.logic.TokenManager
import java.io.IOException

class AuthInterceptor(context: Context) : Interceptor {

    private val tokenManager = TokenManager(context)

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // Build modified request with Authorization header
        val requestBuilder = request.newBuilder()
        // Read on every request, so a token stored after a refresh is used by the next call.
        tokenManager.accessToken?.let { token ->
            requestBuilder.addHeader("Authorization", "Bearer $token")
        }

        return chain.proceed(requestBuilder.build())
    }
}
