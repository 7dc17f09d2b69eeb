/*
 * Declares the one Retrofit status endpoint, which POSTs a StatusRequest to /statusy, either as an
 * RxJava Observable or as a blocking Call.
 */
package pro.dorlevia.ftl.euvic.core

import io.reactivex.Observable
import pro.dorlevia.ftl.euvic.core.api.requestModels.StatusRequest
import pro.dorlevia.ftl.euvic.core.api.responseModels.StatusResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface IStatusesApiService {

    @POST("/statusy")
    fun status(@Body request: StatusRequest):
            Observable<StatusResponse>

    @POST("/statusy")
    fun statusSync(@Body request: StatusRequest):
            Call<StatusResponse>

}
