/*
 * A subclass of the legacy com.squareup.okhttp client that tags every request whose URL contains
 * "/statusy" with CancelRequestTag before creating the call. Those calls can then be grouped by
 * that tag; all other requests, and a null request, pass through unchanged.
 */
package pro.dorlevia.ftl.euvic.core.api

import com.squareup.okhttp.Call
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import pro.dorlevia.ftl.euvic.core.models.CancelRequestTag

class OkHttpClientExt : OkHttpClient() {
    override fun newCall(request: Request?): Call {
        val requestBuilder = request?.newBuilder()
        val urlString = request?.urlString()
        if (urlString != null && urlString.contains("/statusy") && requestBuilder != null) {
            requestBuilder.tag(CancelRequestTag);
            return super.newCall(requestBuilder.build())
        }
        return super.newCall(request)
    }
}
