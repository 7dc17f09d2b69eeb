/*
 * Builds Retrofit service proxies over OkHttp with Gson conversion and RxJava2 call adapters.
 * Plain services share one lazily created client. Token-auth services each get a new client with
 * AuthInterceptor to attach the bearer token and a TokenAuthenticator. That authenticator's
 * refresh service is itself built as a plain service for the same URL. Both kinds of client use
 * five-minute connect and read timeouts, log through LogInterceptor and allow HTTP/1.1 and HTTP/2.
 */
package pro.dorlevia.ftl.euvic.core.api

import android.content.Context
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.Protocol
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.core.api.interceptors.LogInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object SmarterApiServiceFactory {

    /**
     * The shared client for plain services, created on first use by createClient() and reused for
     * every base URL. The URL lives in each Retrofit instance, not in the client.
     */
    private var client : OkHttpClient? = null

    fun <T> buildService(apiUrl: String, serviceClass: Class<T>): T {
        return createRetrofitWithUrl(apiUrl, serviceClass.simpleName).create(serviceClass)
    }

    fun <T> buildForTokenAuth(apiUrl: String, serviceClass: Class<T>, context: Context,
                              authenticator: TokenAuthenticator): T {
        return createRetrofitForTokenAuth(apiUrl, serviceClass, context, authenticator)
                .create(serviceClass)
    }

    /**
     * Each call builds a new refresh service and a new authenticator for apiUrl. The logged hash
     * code tells authenticator instances apart in the logs.
     */
    fun getAuthenticator(context: Context, apiUrl: String): TokenAuthenticator {
        val refreshService = buildService(apiUrl, ITokenRefreshService::class.java)
        AppMain.instance.logger.debug("Creating token authenticator with url $apiUrl " +
                "and service#: ${refreshService.hashCode()}")
        return TokenAuthenticator(context, refreshService, apiUrl)
    }

    private fun createRetrofitWithUrl(apiUrl: String, className: String): Retrofit {
        val gson = GsonBuilder()
                .create()

        AppMain.instance.logger.info("setting $className with url $apiUrl")
        return Retrofit.Builder()
                .client(createClient())
                .addCallAdapterFactory(
                        RxJava2CallAdapterFactory.create())
                .addConverterFactory(
                        GsonConverterFactory.create(gson))
                .baseUrl(apiUrl)
                .build()
    }

    /**
     * Each token-auth service gets its own AuthInterceptor, and therefore its own TokenManager for
     * the given context.
     */
    private fun <T> createRetrofitForTokenAuth(apiUrl: String, serviceClass: Class<T>,
                                               context: Context,
                                               authenticator: TokenAuthenticator): Retrofit {
        val gson = GsonBuilder()
                .create()
        val className = serviceClass.simpleName

        AppMain.instance.logger.info("Setting token client $className with url $apiUrl")
        val interceptor = AuthInterceptor(context)
        return Retrofit.Builder()
                .client(createClient(interceptor, authenticator))
                .addCallAdapterFactory(
                        RxJava2CallAdapterFactory.create())
                .addConverterFactory(
                        GsonConverterFactory.create(gson))
                .baseUrl(apiUrl)
                .build()
    }

    /**
     * Not cached, so every token-auth service gets its own client, with its own connection pool
     * and interceptor chain.
     */
    private fun createClient(authInterceptor: AuthInterceptor?,
                             authenticator: TokenAuthenticator?): OkHttpClient {
        AppMain.instance.logger.info("Recreating http client with " +
                "authenticator ${authenticator?.serviceHashCode}")
        val client = OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .addInterceptor(LogInterceptor())
                .protocols(listOf(Protocol.HTTP_1_1, Protocol.HTTP_2))
        // Added after LogInterceptor, so LogInterceptor sees each request before the Authorization
        // header is added.
        authInterceptor?.let { client.addInterceptor(it) }
        // OkHttp consults the authenticator when a response comes back 401, which lets it resend
        // the request with new credentials.
        authenticator?.let { client.authenticator(it) }
        return client.build()
    }


    /**
     * Lazily creates the single shared plain client. The !! below holds because the field is set
     * just above and never cleared.
     */
    private fun createClient(): OkHttpClient {
        if (client == null) {
            client = OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.MINUTES)
                    .readTimeout(5, TimeUnit.MINUTES)
                    .addInterceptor(LogInterceptor())
                    .protocols(listOf(Protocol.HTTP_1_1, Protocol.HTTP_2))
                    .build()
        }
        return client!!
    }

}
