/*
 * Declares Retrofit Call endpoints for posting deliveries and refreshing task locations; the
 * caller must execute or enqueue each call.
 */
package pro.dorlevia.ftl.euvic.core.api.apiServices

import java.util.ArrayList

import pro.dorlevia.ftl.euvic.core.api.requestModels.DeliveryRequest
import pro.dorlevia.ftl.euvic.core.api.responseModels.DeliveryResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.LocationChangedResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface IPlansApiService {

    @POST("/delivery")
    fun delivery(@Body request: DeliveryRequest): Call<DeliveryResponse>

    /**
     * Retrofit repeats TaskIds once for every list element, e.g. [4, 9] gives TaskIds=4&TaskIds=9;
     * an empty list sends none.
     */
    @GET("/delivery/tasklocationrefresh")
    fun refreshLocation(@Query("DriverId") driverId: Long, @Query("TaskIds") taskIds: ArrayList<Long>): Call<LocationChangedResponse>

}
