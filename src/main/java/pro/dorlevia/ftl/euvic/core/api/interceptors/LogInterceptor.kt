package pro.dorlevia.ftl.euvic.core.api.interceptors

import okhttp3.Interceptor
import okhttp3.Response
import pro.dorlevia.ftl.euvic.AppMain

class LogInterceptor : Interceptor {

    /**
     * Logs each request URL with its response code; on failure logs the error
     * and proceeds with the request once more.
     */
    override fun intercept(chain: Interceptor.Chain): Response  {
      // A failure in the first attempt is logged and retried once; if the retry also throws, that
      // exception leaves this interceptor uncaught.
      val response = try {
            val request = chain.request()
            chain.proceed(request).also {
                // The log line is written only after a response arrives, so it always carries a
                // status code.
                AppMain.instance.logger.info("API request url: ${it.code} ${request.url}")
            }
        }catch (e: Throwable){
          AppMain.instance.logger.exception("network error, API request url: ${chain.request().url}", e)
            chain.proceed(chain.request())
        }


        return response

    }
}
