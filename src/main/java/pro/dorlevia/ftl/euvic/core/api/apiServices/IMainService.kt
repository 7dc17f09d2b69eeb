/*
 * Declares the Retrofit endpoints of the main backend: deliveries, warnings, updates, messages,
 * contacts, files, dictionaries, GPS positions, user data, intervals and packs. Several endpoints
 * come in pairs that share the path and arguments. One of each pair is a deprecated RxJava
 * Observable version, and the other is a Call version that the caller must execute or enqueue
 * itself. The remaining endpoints exist in only one of the two forms.
 */
package pro.dorlevia.ftl.euvic.core.api.apiServices

import io.reactivex.Observable

import kotlin.ReplaceWith

import pro.dorlevia.ftl.euvic.core.api.requestModels.DeliveryConfirmationRequest
import pro.dorlevia.ftl.euvic.core.api.requestModels.DictionaryRequest
import pro.dorlevia.ftl.euvic.core.api.requestModels.DownloadPacksRequest
import pro.dorlevia.ftl.euvic.core.api.requestModels.GetUserDataRequest
import pro.dorlevia.ftl.euvic.core.api.requestModels.IntervalsConfigRequest
import pro.dorlevia.ftl.euvic.core.api.requestModels.LocationRequest
import pro.dorlevia.ftl.euvic.core.api.requestModels.MessageRequest
import pro.dorlevia.ftl.euvic.core.api.requestModels.UpdateRequest
import pro.dorlevia.ftl.euvic.core.api.requestModels.WarrningRequest
import pro.dorlevia.ftl.euvic.core.api.responseModels.AuthResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.ContactRespone
import pro.dorlevia.ftl.euvic.core.api.responseModels.DeliveryConfiramtionResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.DictionaryResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.DownloadPacksResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.FileResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.FilesResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.IntervalsConfigResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.LocationResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.MessageResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.TestPlanResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.UpdateResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.WarrningResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface IMainService {
    /**
     * The deprecated Observable variants still work; the annotation only steers callers to the
     * Call sibling with the same path and body.
     */
    @Deprecated("Asynchronous call deprecated", ReplaceWith("deliveryConfirmationSync"))
    @POST("/delivery/confirm")
    fun deliveryConfirmation(@Body request: DeliveryConfirmationRequest): Observable<DeliveryConfiramtionResponse>

    /**
     * Paths starting with a slash resolve against the host root of the Retrofit base URL, dropping
     * any path the base URL carries.
     */
    @POST("/delivery/confirm")
    fun deliveryConfirmationSync(@Body request: DeliveryConfirmationRequest): Call<DeliveryConfiramtionResponse>


    @Deprecated("Asynchronous call deprecated", ReplaceWith("sendWarrningsSync"))
    @POST("/warnings")
    fun sendWarrnings(@Body request: WarrningRequest): Observable<WarrningResponse>

    @POST("/warnings")
    fun sendWarrningsSync(@Body request: WarrningRequest): Call<WarrningResponse>

    /**
     * Updates have only a Call form, so no reactive wrapper exists for them.
     */
    @POST("/updates")
    fun sendUpdates(@Body request: UpdateRequest): Call<UpdateResponse>


    @Deprecated("Asynchronous call deprecated", ReplaceWith("sendMessageSync"))
    @POST("/message")
    fun sendMessage(@Body request: MessageRequest): Observable<MessageResponse>

    @POST("/message")
    fun sendMessageSync(@Body request: MessageRequest): Call<MessageResponse>

    /**
     * Both Long arguments are appended as query parameters, e.g. driverId 7 and count 3 give
     * /testplan?DriverId=7&Count=3; no Call version exists.
     */
    @GET("/testplan")
    fun createPlan(@Query("DriverId") driverId: Long, @Query("Count") count: Long): Observable<TestPlanResponse>


    @Deprecated("Asynchronous call deprecated", ReplaceWith("downloadContactsSync"))
    @GET("/contacts")
    fun downloadContacts(@Query("UserId") userId: Int, @Query("LastDateLong") lastDateLong: Long): Observable<ContactRespone>


    /**
     * Uses the same query keys as the deprecated version, so switching between them changes only
     * how the call is run, not the request sent.
     */
    @GET("/contacts")
    fun downloadContactsSync(@Query("UserId") userId: Int, @Query("LastDateLong") lastDateLong: Long): Call<ContactRespone>

    @Deprecated("Asynchronous call deprecated", ReplaceWith("downloadMessagesSync"))
    @GET("/message")
    fun downloadMessages(@Query("UserId") userId: Int, @Query("Type") type: Int, @Query("SendDateLong") sendDate: Long, @Query("LastMsgId") lastMasgId: Long): Observable<MessageResponse>

    /**
     * Sends the same four query keys as downloadMessages; only the Kotlin parameter name of the
     * last one differs.
     */
    @GET("/message")
    fun downloadMessagesSync(@Query("UserId") userId: Int, @Query("Type") type: Int, @Query("SendDateLong") sendDate: Long, @Query("LastMsgId") lastMsgId: Long): Call<MessageResponse>


    @Deprecated("Asynchronous call deprecated", ReplaceWith("downloadFilesSync"))
    @GET("/files")
    fun downloadFiles(@Query("UserId") userId: Int, @Query("LastDateLong") lastDateLong: Long): Observable<FilesResponse>

    @GET("/files")
    fun downloadFilesSync(@Query("UserId") userId: Int, @Query("LastDateLong") lastDateLong: Long): Call<FilesResponse>


    /**
     * Only an Observable form exists, so the request is sent when it is subscribed; SID travels as
     * a plain query parameter.
     */
    @GET("/filereqv2")
    fun downloadFile(@Query("UserId") userId: Int, @Query("StoreFileId") storeFileId: Int, @Query("Type") type: Int, @Query("SID") sid: String): Observable<FileResponse>


    @POST("/dictionaryv2")
    fun dictionary(@Body request: DictionaryRequest): Observable<DictionaryResponse>


    /**
     * Unlike the other paired Observable methods this one is not deprecated, though a Call twin
     * follows.
     */
    @POST("/gps")
    fun sendLocation(@Body request: LocationRequest): Observable<LocationResponse>

    @POST("/gps")
    fun sendLocationSync(@Body request: LocationRequest): Call<LocationResponse>


    /**
     * Sends a GetUserDataRequest body and parses the reply as AuthResponse.
     */
    @POST("/userdata")
    fun getUserData(@Body request: GetUserDataRequest): Call<AuthResponse>


    @POST("/intervals")
    fun checkIntervals(@Body request: IntervalsConfigRequest): Call<IntervalsConfigResponse>


    /**
     * Reactive only, like dictionary and downloadFile.
     */
    @POST("/download/packs")
    fun downloadPacks(@Body request: DownloadPacksRequest): Observable<DownloadPacksResponse>
}
