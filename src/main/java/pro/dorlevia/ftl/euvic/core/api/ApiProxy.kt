/*
 * Turns the app's Retrofit services into blocking calls that time each request, log the outcome
 * through AppMain's logger and return the response body, or null when the call fails. The
 * ApiSelector owns the base URL. ApiProxy registers with it, and setApiUrl rebuilds the auth,
 * main, statuses and plans services, while the ensure* helpers build one service on first use if
 * setApiUrl has not run. Status, location, message, delivery confirmation and location refresh
 * calls retry in loops, and several calls pause with Thread.sleep. These methods therefore block
 * their thread for seconds.
 */
package pro.dorlevia.ftl.euvic.core.api

import io.reactivex.Single
import java.io.IOException
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.Job
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.core.IStatusesApiService
import pro.dorlevia.ftl.euvic.core.api.apiServices.IMainService
import pro.dorlevia.ftl.euvic.core.api.apiServices.IPlansApiService
import pro.dorlevia.ftl.euvic.core.api.requestModels.AuthRequest
import pro.dorlevia.ftl.euvic.core.api.requestModels.DeliveryConfirmationRequest
import pro.dorlevia.ftl.euvic.core.api.requestModels.DeliveryRequest
import pro.dorlevia.ftl.euvic.core.api.requestModels.GetUserDataRequest
import pro.dorlevia.ftl.euvic.core.api.requestModels.IntervalsConfigRequest
import pro.dorlevia.ftl.euvic.core.api.requestModels.LocationChangedRequest
import pro.dorlevia.ftl.euvic.core.api.requestModels.LocationRequest
import pro.dorlevia.ftl.euvic.core.api.requestModels.MessageRequest
import pro.dorlevia.ftl.euvic.core.api.requestModels.StatusRequest
import pro.dorlevia.ftl.euvic.core.api.requestModels.UpdateRequest
import pro.dorlevia.ftl.euvic.core.api.requestModels.WarrningRequest
import pro.dorlevia.ftl.euvic.core.api.responseModels.AuthResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.AuthTokenResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.ContactRespone
import pro.dorlevia.ftl.euvic.core.api.responseModels.DeliveryConfiramtionResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.DeliveryResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.FileResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.FilesResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.IntervalsConfigResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.LocationChangedResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.LocationResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.MessageResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.StatusResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.UpdateResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.WarrningResponse
import pro.dorlevia.ftl.euvic.core.config.ApiObserver
import pro.dorlevia.ftl.euvic.core.config.ApiSelector
import pro.dorlevia.ftl.euvic.core.helpers.CoroutineHelper
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.models.MessageModel
import pro.dorlevia.ftl.euvic.core.models.enums.MessageStatusEnum

const val TAG = "ApiProxy"
private const val ERROR = "ERROR: "
const val SUCCESS = "SUCCESS in: "

/**
 * Injected with the ApiSelector that supplies the chosen base URL. Every service build here asks
 * the selector for the URL rather than keeping one.
 */
class ApiProxy @Inject constructor(private val apiSelector: ApiSelector) : ApiObserver {

    /**
     * Registering as an observer lets the selector call setApiUrl on this instance.
     */
    init {
        apiSelector.registerApiObserver(this)
    }

    /**
     * Reads the selected URL once and creates one TokenAuthenticator shared by the main, statuses
     * and plans clients. authApi is built on the plain shared client, with no bearer header and no
     * authenticator, so login requests go out without a token.
     */
    override fun setApiUrl() {
        val apiUrl = apiSelector.getSelectedApiUrl(AppMain.instance)
        val autentificator = SmarterApiServiceFactory.getAuthenticator(AppMain.instance, apiUrl)
        authApi = SmarterApiServiceFactory.buildService(apiUrl, IAuthService::class.java)
        mainApi = SmarterApiServiceFactory.buildForTokenAuth(
                apiUrl,
                IMainService::class.java,
                AppMain.instance,
                autentificator
        )
        statusesApi = SmarterApiServiceFactory.buildForTokenAuth(
                apiUrl,
                IStatusesApiService::class.java,
                AppMain.instance,
                autentificator
        )
        planApi = SmarterApiServiceFactory.buildForTokenAuth(
                apiUrl,
                IPlansApiService::class.java,
                AppMain.instance,
                autentificator
        )
    }

    /**
     * Each is set by setApiUrl or by its ensure* helper. Reading one before either has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var authApi: IAuthService
    private lateinit var mainApi: IMainService
    private lateinit var statusesApi: IStatusesApiService
    private lateinit var planApi: IPlansApiService

    /**
     * Makes a single attempt and logs nothing on success. Any exception, including a failed
     * service build, is logged and gives null.
     */
    fun getInterval(request: IntervalsConfigRequest): IntervalsConfigResponse? {
        var response: IntervalsConfigResponse? = null
        try {
            ensureMainApiInitialized()
            // Retrofit's body() is null for non-2xx responses, so HTTP errors also end as null
            // here.
            response = mainApi.checkIntervals(request).execute()?.body()
        } catch (e: Throwable) {
            AppMain.instance.logger.exception("err in process intervals request", e)
        }
        return response
    }

    // Statuses without a user or driver are not sent; a stand-in response carrying the SID is returned instead
    private fun sendOrIgnore(request: StatusRequest): StatusResponse? {
        var ret: StatusResponse?
        if (!(request.userId == 0 || request.driverId == 0L))
            // Runs on the caller's thread. A null body from a non-2xx reply is passed up for the
            // caller to treat as a failure.
            ret = statusesApi.statusSync(request).execute()?.body()
        else {
            AppMain.instance.logger.debug("ignoring status " + request)
            // For example, userId 12 with driverId 0L skips the network and returns a
            // StatusResponse whose SID comes from request.sid. The retry loops see this as a
            // success.
            ret = StatusResponse()
            ret.SID = request.sid
        }
        return ret
    }

    /**
     * Synchronized on the proxy, so concurrent status sends run one after another. Each send holds
     * the lock through all its retries and sleeps.
     */
    @Synchronized
    fun sendStatusChangeSync(request: StatusRequest): StatusResponse {
        val start = Calendar.getInstance().timeInMillis
        var response: StatusResponse? = null
        var exc: Throwable? = null
        var retryCount = 0
        // Makes up to four attempts with retryCount 0 to 3. It pauses 5, 10, 15 and 20 s after
        // each failed try, about 50 s in total before giving up.
        do {
            try {
                ensureStatusesApiInitialized()
                response = sendOrIgnore(request)
            } catch (e: Throwable) {
                exc = e
                AppMain.instance.logger.exception("ApiProxy: send status ($request) change sync ERROR: ", e)
            }
            if (response == null) {
                // Fails fast only when no body arrived and the latest exception is an IOException.
                // Other exceptions, such as a parse error, are retried. exc keeps the last
                // exception across attempts.
                if (exc is IOException) {
                    // if no network error - send again otherwise rethrow
                    throw exc
                }
            } else {
                break
            }
            Thread.sleep((5000 * (retryCount + 1)).toLong())
            retryCount++
        } while (retryCount <= 3)

        // Reached only after four null results without an IOException. The tries count in the
        // success log is the number of failed attempts before success, 0 when the first try works.
        if (response == null)
            throw TooManyCallsException()

        val stop = Calendar.getInstance().timeInMillis
        AppMain.instance.logger.info("ApiProxy: send status ($request) change sync SUCCESS in: " + (stop - start) + " ms (tries: " + retryCount + ")")

        return response
    }


    /**
     * Makes a single attempt. With wait true, the caller is paced by a 2 s pause after a body and
     * a 5 s pause after a null body; with wait false it returns at once. An interrupt during the
     * pause is caught after the body is stored, so a received body is still returned.
     */
    fun sendSingleStatus(request: StatusRequest, wait: Boolean = true): StatusResponse? {
        var stop: Long
        val start = Calendar.getInstance().timeInMillis
        // Sits outside the try, so a failure while building the statuses service reaches the
        // caller instead of becoming null.
        ensureStatusesApiInitialized()
        var response: StatusResponse? = null
        try {
            response = sendOrIgnore(request)

            if (response != null) {
                stop = Calendar.getInstance().timeInMillis
                AppMain.instance.logger.info("ApiProxy: send single status ($request) SUCCESS in: " + (stop - start) + " ms")
                if (wait)
                    Thread.sleep(2000)
            } else {
                AppMain.instance.logger.warn("ApiProxy: send single status ($request) ERROR:  response is null")
                if (wait)
                    Thread.sleep(5000)
            }
        } catch (e: Throwable) {
            AppMain.instance.logger.exception("ApiProxy: send single status ($request) ERROR: ", e)
            // An interrupt during the pacing sleep is kept for the caller to see.
            if (e is InterruptedException) Thread.currentThread().interrupt()
        }

        return response
    }

    /**
     * Builds the statuses client for the selected URL with its own new authenticator, but only
     * while the field is unset. After that, only setApiUrl replaces it.
     */
    private fun ensureStatusesApiInitialized() {
        if (!this::statusesApi.isInitialized) {
            val autentificator =
                    SmarterApiServiceFactory.getAuthenticator(AppMain.instance, apiSelector.getSelectedApiUrl(AppMain.instance))
            statusesApi = SmarterApiServiceFactory.buildForTokenAuth(
                    apiSelector.getSelectedApiUrl(AppMain.instance),
                    IStatusesApiService::class.java,
                    AppMain.instance,
                    autentificator
            )
        }
    }

    /**
     * Follows the same paced single-attempt pattern as sendSingleStatus, against the main
     * service's updates call. Here the service build is inside the try, so its failure gives null.
     */
    fun checkUpdates(request: UpdateRequest, wait: Boolean = true): UpdateResponse? {
        var stop: Long
        val start = Calendar.getInstance().timeInMillis
        var response: UpdateResponse? = null
        try {
            ensureMainApiInitialized()
            response = mainApi.sendUpdates(request).execute().body()

            if (response != null) {
                stop = Calendar.getInstance().timeInMillis
                AppMain.instance.logger.info("ApiProxy: check updates ($request) SUCCESS in: " + (stop - start) + " ms")
                if (wait)
                    Thread.sleep(2000)
            } else {
                AppMain.instance.logger.warn("ApiProxy:check updates ($request) ERROR:  response is null")
                if (wait)
                    Thread.sleep(5000)
            }
        } catch (e: Throwable) {
            AppMain.instance.logger.exception("ApiProxy: check updates ($request) ERROR: ", e)
            // An interrupt during the pacing sleep is kept for the caller to see.
            if (e is InterruptedException) Thread.currentThread().interrupt()
        }

        return response
    }

    /**
     * Lazily builds the main service used by most calls in this class, the same way as
     * ensureStatusesApiInitialized.
     */
    private fun ensureMainApiInitialized() {
        if (!this::mainApi.isInitialized) {
            val autentificator =
                    SmarterApiServiceFactory.getAuthenticator(AppMain.instance, apiSelector.getSelectedApiUrl(AppMain.instance))

            mainApi = SmarterApiServiceFactory.buildForTokenAuth(
                    apiSelector.getSelectedApiUrl(AppMain.instance),
                    IMainService::class.java,
                    AppMain.instance,
                    autentificator
            )
        }
    }

    /**
     * Follows the same paced single-attempt pattern as checkUpdates, for the warnings call.
     */
    fun getWarnings(request: WarrningRequest, wait: Boolean = true): WarrningResponse? {
        var stop: Long
        val start = Calendar.getInstance().timeInMillis
        var response: WarrningResponse? = null
        try {
            ensureMainApiInitialized()
            response = mainApi.sendWarrningsSync(request).execute().body()

            if (response != null) {
                stop = Calendar.getInstance().timeInMillis
                AppMain.instance.logger.info("ApiProxy: warnings ($request) SUCCESS in: " + (stop - start) + " ms")
                if (wait)
                    Thread.sleep(2000)
            } else {
                AppMain.instance.logger.warn("ApiProxy: warnings ($request) ERROR:  response is null")
                if (wait)
                    Thread.sleep(5000)
            }
        } catch (e: Throwable) {
            AppMain.instance.logger.exception("ApiProxy: warnings ($request) ERROR: ", e)
            // An interrupt during the pacing sleep is kept for the caller to see.
            if (e is InterruptedException) Thread.currentThread().interrupt()
        }

        return response
    }


    /**
     * Makes a single attempt with no pacing pause. The success log includes the number of plans
     * received.
     */
    fun getDeliveries(request: DeliveryRequest): DeliveryResponse? {
        var stop: Long
        val start = Calendar.getInstance().timeInMillis
        var response: DeliveryResponse? = null
        try {
            ensurePlanApiInitialized()
            response = planApi.delivery(request).execute()?.body()


            if (response != null) {
                stop = Calendar.getInstance().timeInMillis
                AppMain.instance.logger.info("ApiProxy: download deliveries (${response.plans.size}) SUCCESS in: " + (stop - start) + " ms")
            } else {
                AppMain.instance.logger.warn("ApiProxy: download deliveries ERROR:  response is null")
            }
        } catch (e: Throwable) {
            AppMain.instance.logger.exception("ApiProxy: download deliveries ERROR: ", e)
        }
        return response
    }

    /**
     * Lazily builds the plans service used by getDeliveries and refreshLocationDate.
     */
    private fun ensurePlanApiInitialized() {
        if (!this::planApi.isInitialized) {
            val autentificator =
                    SmarterApiServiceFactory.getAuthenticator(AppMain.instance, apiSelector.getSelectedApiUrl(AppMain.instance))
            planApi = SmarterApiServiceFactory.buildForTokenAuth(
                    apiSelector.getSelectedApiUrl(AppMain.instance),
                    IPlansApiService::class.java,
                    AppMain.instance,
                    autentificator
            )
        }
    }

    /**
     * Makes up to four attempts with retryCount 1 to 4. An IOException is logged and rethrown at
     * once; other exceptions leave response null and lead to another try.
     */
    fun sendLocationSync(request: LocationRequest): LocationResponse? {
        var response: LocationResponse? = null
        val start = Calendar.getInstance().timeInMillis
        var retryCount = 0
        do {
            retryCount++
            try {
                ensureMainApiInitialized()

                response = mainApi.sendLocationSync(request).execute().body()
            } catch (e: IOException) {
                AppMain.instance.logger.exception("ApiProxy: send location ($request) sync ERROR: ", e)
                throw e
            } catch (e: Throwable) {
                AppMain.instance.logger.exception("ApiProxy: send location ($request) sync ERROR: ", e)
            }
            if (response != null) {
                val stop = Calendar.getInstance().timeInMillis
                AppMain.instance.logger.info("ApiProxy: send location ($request) sync SUCCESS in: " + (stop - start) + " ms (tries: " + retryCount + ")")
                // After a body the method still sleeps 5000 * (retryCount + 1) ms before
                // returning, for example 10 s on a first-try success and 15 s on the second. A
                // null body waits 2 s before the next try.
                Thread.sleep((5000 * (retryCount + 1)).toLong())
            } else {
                AppMain.instance.logger.warn("ApiProxy: send location ($request) sync ERROR:  response is null")
                Thread.sleep(2000)
            }
        } while (response == null && retryCount <= 3)

        return response
    }

    /**
     * Makes up to four attempts and mirrors progress into msg.status. The status ends as SENDED on
     * success or TO_SEND after the last failure.
     */
    fun sendMessage(request: MessageRequest, msg: MessageModel): MessageResponse? {
        var retryCount: Int = 0
        val start = Calendar.getInstance().timeInMillis
        var response: MessageResponse? = null
        do {
            // Set at the start of every attempt, so anything reading msg sees SENDING during each
            // retry.
            msg.status = MessageStatusEnum.SENDING
            try {
                ensureMainApiInitialized()

                response = mainApi.sendMessageSync(request).execute().body()
            } catch (e: Throwable) {
                AppMain.instance.logger.exception("ApiProxy: send message ($request) ERROR: ", e)
            }
            if (response == null) {
                retryCount++
                AppMain.instance.logger.warn("ApiProxy: send message ($request) ERROR:  response is null")
                // retryCount is raised before the sleep, so failures 1 to 4 wait 10, 15, 20 and 25
                // s, about 70 s in all, and the fourth failure ends the loop. A success waits 2 s
                // instead.
                Thread.sleep((5000 * (retryCount + 1)).toLong())
            } else {
                val stop = Calendar.getInstance().timeInMillis
                AppMain.instance.logger.info("ApiProxy: send message ($request) SUCCESS in: " + (stop - start) + " ms (tries: " + retryCount + ")")
                Thread.sleep(2000)
            }
        } while (response == null && retryCount <= 3)

        if (response != null)
            msg.status = MessageStatusEnum.SENDED
        else
            msg.status = MessageStatusEnum.TO_SEND

        return response
    }

    /**
     * Makes a single attempt, passing all four arguments unchanged to downloadMessagesSync. Any
     * failure gives null.
     */
    fun downloadMessages(userId: Int, type: Int, sendDate: Long, lastMessageId: Long): MessageResponse? {
        var stop: Long
        val start = Calendar.getInstance().timeInMillis
        var response: MessageResponse? = null
        try {
            ensureMainApiInitialized()
            response = mainApi.downloadMessagesSync(userId, type, sendDate, lastMessageId).execute().body()

            if (response != null) {
                stop = Calendar.getInstance().timeInMillis
                AppMain.instance.logger.info(
                        "ApiProxy: download messages (${response.messages.size} messages) SUCCESS in: " + (stop - start) + " ms"
                )
            } else {
                AppMain.instance.logger.warn("ApiProxy: download messages ERROR:  response is null")
            }
        } catch (e: Throwable) {
            AppMain.instance.logger.exception("ApiProxy: download messages ERROR: ", e)
        }

        return response
    }


    /**
     * Makes a single attempt through downloadFilesSync with userId and lastDateLong, logged as a
     * guides download. Any failure gives null.
     */
    fun downloadGuides(userId: Int, lastDateLong: Long): FilesResponse? {
        var stop: Long
        val start = Calendar.getInstance().timeInMillis
        var response: FilesResponse? = null
        try {
            ensureMainApiInitialized()

            response = mainApi.downloadFilesSync(userId, lastDateLong).execute().body()
            if (response != null) {
                stop = Calendar.getInstance().timeInMillis
                AppMain.instance.logger.info("ApiProxy: download guides SUCCESS in: " + (stop - start) + " ms")
            } else {
                AppMain.instance.logger.warn("ApiProxy: download guides ERROR:  response is null")
            }
        } catch (e: Throwable) {
            AppMain.instance.logger.exception("ApiProxy: download guides ERROR: ", e)
        }

        return response
    }

    /**
     * Unlike the other download methods, this one is lazy: nothing is sent until the Single is
     * subscribed. Both the request and the callbacks run on AppMain.serviceScheduler.
     */
    fun downloadFile(userId: Int, storeFileId: Int, type: Int, sid: String): Single<FileResponse> {
        // Taken when the Single is built, so the logged time also counts any delay before
        // subscription.
        val start = Calendar.getInstance().timeInMillis
        // Runs eagerly, so a service build failure is thrown to the caller rather than delivered
        // as a Single error.
        ensureMainApiInitialized()

        // singleOrError turns an empty stream into a NoSuchElementException and more than one item
        // into an error. Both are logged by doOnError and passed on to the subscriber.
        return mainApi.downloadFile(userId, storeFileId, type, sid)
                .singleOrError()
                .subscribeOn(AppMain.serviceScheduler)
                .observeOn(AppMain.serviceScheduler)
                .doOnSuccess {
                    val stop = Calendar.getInstance().timeInMillis
                    AppMain.instance.logger.info("ApiProxy: download file (fileId ${storeFileId}) SUCCESS in: " + (stop - start) + " ms")
                }.doOnError {
                    AppMain.instance.logger.exception("ApiProxy: download file (fileId ${storeFileId}) ERROR: ", it)
                }
    }

    fun downloadContacts(userId: Int, lastDateLong: Long): ContactRespone? {
        var stop: Long
        val start = Calendar.getInstance().timeInMillis
        var response: ContactRespone? = null
        try {
            ensureMainApiInitialized()

            response = mainApi.downloadContactsSync(userId, lastDateLong).execute().body()
            if (response != null) {
                stop = Calendar.getInstance().timeInMillis
                AppMain.instance.logger.info("ApiProxy: download contacts (${response.contacts.size} contacts) SUCCESS in: " + (stop - start) + " ms")
            } else {
                AppMain.instance.logger.warn("ApiProxy: download contacts ERROR:  response is null")
            }
        } catch (e: Throwable) {
            AppMain.instance.logger.exception("ApiProxy: download contacts ERROR: ", e)
        }

        return response
    }

    /**
     * Returns at once with the Job from CoroutineHelper.byIO, which subscribes to the Observable
     * /authv3 call. The outcome is only logged and never returned.
     */
    fun logOut(request: AuthRequest): Job {
        return CoroutineHelper.byIO {
            val start = Calendar.getInstance().timeInMillis
            // With authApi unset, setApiUrl rebuilds all four services, not only authApi.
            if (!this@ApiProxy::authApi.isInitialized)
                setApiUrl()
            authApi.auth(request).subscribe(
                    {
                        val stop = Calendar.getInstance().timeInMillis
                        AppMain.instance.logger.info("ApiProxy: log out (user ${request.userName}) SUCCESS in: " + (stop - start) + " ms")
                    },
                    {
                        AppMain.instance.logger.exception("ApiProxy: log out (user ${request.userName}) ERROR: ", it)
                    }
            )
        }
    }

    /**
     * Performs a blocking login over the plain auth client, building all services through
     * setApiUrl on first use. Returns null on any exception or non-2xx reply.
     */
    fun logIn(request: AuthRequest): AuthResponse? {
        var stop: Long
        val start = Calendar.getInstance().timeInMillis
        var response: AuthResponse? = null
        try {
            if (!this::authApi.isInitialized)
                setApiUrl()
            response = authApi.authSync(request).execute().body()
            if (response != null) {
                stop = Calendar.getInstance().timeInMillis
                AppMain.instance.logger.info("ApiProxy: log in (user ${request.userName}) SUCCESS in: " + (stop - start) + " ms")
            } else {
                AppMain.instance.logger.warn("ApiProxy: log in (user ${request.userName}) ERROR:  response is null")
            }
        } catch (e: Throwable) {
            AppMain.instance.logger.exception("ApiProxy: log in (user ${request.userName}) ERROR: ", e)
        }

        return response
    }

    /**
     * Makes up to four attempts with retryCount 1 to 4 and a 5 s wait after each null body. The
     * last failure also waits 5 s before null is returned.
     */
    fun sendDeliveryConfirmation(request: DeliveryConfirmationRequest): DeliveryConfiramtionResponse? {
        var response: DeliveryConfiramtionResponse? = null
        var retryCount = 0
        val start = Calendar.getInstance().timeInMillis

        do {
            retryCount++

            try {
                ensureMainApiInitialized()

                response = mainApi.deliveryConfirmationSync(request).execute().body()
            } catch (e: IOException) {
                // An IOException reaches the caller without being logged and ends the retries at
                // once.
                throw e
            } catch (e: Throwable) {
                AppMain.instance.logger.exception("ApiProxy: delivery confirmation (id ${request.id}) ERROR: ", e)
            }
            if (response != null) {
                val stop = Calendar.getInstance().timeInMillis
                AppMain.instance.logger.info("ApiProxy: delivery confirmation (id ${response?.id}) SUCCESS in: " + (stop - start) + " ms (tries: " + retryCount + ")")
            } else {
                AppMain.instance.logger.warn("ApiProxy: delivery confirmation (id ${request.id}) ERROR:  response is null")
                Thread.sleep(5000)
            }
        } while (response == null && retryCount <= 3)

        return response
    }

    /**
     * Resolves the driver, then retries the plans refresh call until a body arrives. That is up to
     * 1001 attempts 5 s apart, about 83 minutes, blocking the thread the whole time.
     */
    fun refreshLocationDate(taskId: ArrayList<Long>): LocationChangedResponse? {
        var response: LocationChangedResponse? = null
        val start = Calendar.getInstance().timeInMillis
        val user = AppMain.instance.userDbBase.items.firstOrNull()
        // The session user is used only when no stored user exists, so a stored user with driverId
        // 0 still wins. A driverId of 0 returns null without any request.
        val driverId = user?.driverId ?: AppLogic.instance.sessionLogic.user.driverId

        if (driverId != 0L) {
            val request = LocationChangedRequest(driverId, taskId)

            var retryCount = 0

            do {
                retryCount++

                try {
                    ensurePlanApiInitialized()

                    response = planApi.refreshLocation(request.driverId, request.taskIds)
                            .execute()
                            .body()
                } catch (e: Throwable) {
                    // Every exception here, including IOException, is logged and retried, unlike
                    // in sendLocationSync and sendDeliveryConfirmation.
                    AppMain.instance.logger.exception("ApiProxy: refreshLocation (${taskId}) ERROR: ", e)
                }

                if (response != null) {
                    val stop = Calendar.getInstance().timeInMillis
                    AppMain.instance.logger.info("ApiProxy: refreshLocation (id ${taskId}) SUCCESS in: " + (stop - start) + " ms (tries: " + retryCount + ")")

                } else {
                    AppMain.instance.logger.warn("ApiProxy: refreshLocation (id ${taskId}) ERROR:  response is null")
                    Thread.sleep(5000)
                }
            } while (response == null && retryCount <= 1000)
        }

        return response
    }

    /**
     * Reads authApi without the setApiUrl check that logIn uses. Before any setApiUrl, the
     * lateinit access throws inside the try and the method returns null.
     */
    fun logInForToken(request: AuthRequest): AuthTokenResponse? {
        var stop: Long
        val start = Calendar.getInstance().timeInMillis
        var response: AuthTokenResponse? = null
        try {
            response = authApi.loginForToken(request).execute().body()
            if (response != null) {
                stop = Calendar.getInstance().timeInMillis
                AppMain.instance.logger.info("ApiProxy: token log in (user ${request.userName}) SUCCESS in: " + (stop - start) + " ms")
            } else {
                AppMain.instance.logger.warn("ApiProxy: token log in (user ${request.userName}) ERROR:  response is null")
            }
        } catch (e: Throwable) {
            AppMain.instance.logger.exception("ApiProxy: token log in (user ${request.userName}) ERROR: ", e)
        }

        return response
    }

    /**
     * Likewise reads mainApi directly. If neither setApiUrl nor an ensure* helper has run yet, the
     * result is null.
     */
    fun getUserData(request: GetUserDataRequest): AuthResponse? {
        var stop: Long
        val start = Calendar.getInstance().timeInMillis
        var response: AuthResponse? = null
        try {
            response = mainApi.getUserData(request).execute().body()
            if (response != null) {
                stop = Calendar.getInstance().timeInMillis
                AppMain.instance.logger.info("ApiProxy: get user data SUCCESS in: " + (stop - start) + " ms")
            } else {
                AppMain.instance.logger.warn("ApiProxy: get user data ERROR:  response is null")
            }
        } catch (e: Throwable) {
            AppMain.instance.logger.exception("ApiProxy: get user data ERROR: ", e)
        }

        return response
    }
}
