/*
 * Builds StatusModel records for driver actions, queues them in the local statusDb store, and
 * later sends the queue to the server, removing each entry the server confirms. Every builder
 * reads the session user through the user getter, so any builder can log the session out and throw
 * UserNotAuthenticatedException; buildFastAlert is the only builder that returns a StatusRequest
 * instead of a StatusModel. Callers build a status, add it with registerStatus or
 * registerStatusWithSync, and sendStatusesSync then drains the store on an IO coroutine, with the
 * inProgress flag allowing one pass at a time. A confirmed response is matched to queued entries
 * by uuid, and certain completion codes trigger a plan download. trySendSingleDocument uploads one
 * document's photo on its own path and records the result in the document's status.
 */
package pro.dorlevia.ftl.euvic.core.logic

import android.location.Location

import com.google.gson.Gson

import java.io.IOException
import java.util.Calendar

import kotlinx.coroutines.Job

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.core.api.TooManyCallsException
import pro.dorlevia.ftl.euvic.core.api.builders.RequestBuilder
import pro.dorlevia.ftl.euvic.core.api.requestModels.DeliveryConfirmationRequest
import pro.dorlevia.ftl.euvic.core.api.requestModels.StatusRequest
import pro.dorlevia.ftl.euvic.core.api.responseModels.StatusResponse
import pro.dorlevia.ftl.euvic.core.exceptions.UserNotAuthenticatedException
import pro.dorlevia.ftl.euvic.core.helpers.CoroutineHelper
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper
import pro.dorlevia.ftl.euvic.core.logic.documentsLogic.ShipmentDocumentLogic
import pro.dorlevia.ftl.euvic.core.models.DocumentModel
import pro.dorlevia.ftl.euvic.core.models.StatusModel
import pro.dorlevia.ftl.euvic.core.models.UserModel
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryStatus
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentStatus
import pro.dorlevia.ftl.euvic.core.models.enums.OperationType
import pro.dorlevia.ftl.euvic.core.models.enums.StatusType

object StatusLogic : LogicBase() {
    // Logs out and throws when the session user has no user or driver id
    private val user: UserModel
        get() = sessionLogic.user.takeIf { it.userId != 0 && it.driverId != 0L }
            ?: sessionLogic.onLogout().let {
                throw UserNotAuthenticatedException()
            }
    /**
     * True while a send pass runs. It is set under the object's lock and cleared in the finally
     * block, so a failed pass still lets the next call through.
     */
    private var inProgress = false


    /**
     * Adds the status to statusDb exactly as registerStatus does, but without the debug log.
     * Nothing is sent here; the entry goes out on the next sendStatusesSync pass.
     */
    fun registerStatusWithSync(status: StatusModel) {
        AppMain.instance.statusDb.add(status)
    }

    /**
     * The warning id is stored three ways: as a Long in value, and cut to Int in count and
     * statusValue. For example, 5_000_000_000 becomes 705032704 in both Int fields but stays whole
     * in value.
     */
    fun buildWarningReaded(warningId: Long): StatusModel {
        return user.let { u ->
            StatusModel().apply {
                operationType = OperationType.WARNING_SYNC.operation
                statusType = StatusType.STATUS_SYNC.status

                // USER
                userId = u.userId
                driverId = u.driverId

                // PROPERTIES
                count = warningId.toInt()
                statusValue = warningId.toInt()
                value = warningId
                dataApp = DateHelper.utcCalendar()
            }
        }
    }

    /**
     * Fills a StatusRequest directly, so this code never queues it through statusDb. code holds
     * the driver id as text and value holds the user id. lat and lon stay null when no last
     * location is known, unlike buildTaskStatus, which falls back to 0.0.
     */
    fun buildFastAlert(type : Int): StatusRequest {
        val now = DateHelper.convertCalendarToString(DateHelper.utcCalendar())
        val currentLocation = AppLogic.instance.lastLocation
        return user.let { u ->
            StatusRequest().apply {
                dataAppStr = now
                operationType = OperationType.QUICK_ALERT.operation
                statusType = StatusType.STATUS_SYNC.status
                code = u.driverId.toString()
                value = u.userId.toLong()
                driverId = u.driverId
                statusValue = type
                userId = AppMain.instance.sessionLogic.user.userId
                lat = currentLocation?.lat
                lon = currentLocation?.lon
            }
        }
    }


    /**
     * Stamps the time as a string in dataAppStr rather than as a Calendar in dataApp. The note
     * text goes in code and the task id in value.
     */
    fun buildDriverNoteStatus(note: String, taskId: Long): StatusModel {
        return user.let { u ->
            StatusModel().apply {
                dataAppStr = DateHelper.convertCalendarToString(DateHelper.utcCalendar())
                operationType = OperationType.DRIVER_NOTE.operation
                statusType = StatusType.STATUS_SYNC.status
                code = note
                driverId = u.driverId
                userId = u.userId
                value = taskId
            }
        }
    }

    /**
     * code2 holds the ids as a JSON array, e.g. listOf(12L, 34L) gives "[12,34]", and the empty
     * default gives "[]".
     */
    fun buildArrivalToPointStatus(taskId: Long, ids: List<Long> = mutableListOf()): StatusModel {
        return user.let { u ->
            StatusModel().apply {
                operationType = OperationType.ARRIVAL_TO_POINT.operation
                statusType = StatusType.STATUS_SYNC.status
                // USER
                userId = u.userId
                driverId = u.driverId
                // PROPERTIES
                value = taskId
                statusValue = DeliveryStatus.ACCEPTED.status
                dataApp = DateHelper.utcCalendar()
                count = 0
                code2 = Gson().toJson(ids)
            }
        }
    }


    /**
     * The history type is widened into extraLong. The status value is passed in by the caller
     * rather than fixed to ACCEPTED, as it is in buildArrivalToPointStatus.
     */
    fun buildShipmentStatus(
        taskId: Long,
        ids: List<Long> = mutableListOf(),
        statusValue: Int,
        historyType: Int
    ): StatusModel {


        return user.let { u ->
            StatusModel().apply {
                operationType = OperationType.SHIPMENT_STATUS.operation
                statusType = StatusType.STATUS_SYNC.status
                // USER
                userId = u.userId
                driverId = u.driverId
                // PROPERTIES
                value = taskId
                this.statusValue = statusValue
                this.extraLong = historyType.toLong()
                dataApp = DateHelper.utcCalendar()
                count = 0
                code2 = Gson().toJson(ids)

            }
        }
    }

    /**
     * An overload that differs by a leading planId and a trailing comment. planId is stored as
     * text and the comment goes in code3. Unlike the shorter overload, it sets no dataApp.
     */
    fun buildShipmentStatus(
        planId: Int,
        taskId: Long,
        ids: List<Long> = mutableListOf(),
        statusValue: Int,
        historyType: Int,
        comment: String
    ): StatusModel {
        return user.let { u ->
            StatusModel().apply {
                this.planId = planId.toString()
                operationType = OperationType.SHIPMENT_STATUS.operation

                statusType = StatusType.STATUS_SYNC.status
                // USER
                userId = u.userId
                driverId = u.driverId
                // PROPERTIES

                value = taskId
                this.statusValue = statusValue
                this.extraLong = historyType.toLong()

                count = 0
                code2 = Gson().toJson(ids)
                code3 = comment
            }
        }
    }

    /**
     * Returns at once when a pass is already running, so concurrent calls never send the same
     * queued statuses twice. The flag is checked and set under the object's lock, so two IO
     * threads can't both pass.
     */
    fun sendStatusesSync(): Job = CoroutineHelper.byIO {
        synchronized(this@StatusLogic) {
            if (inProgress) {
                // Returns before the try block, so the finally block does not clear the flag that
                // the running pass still holds.
                return@byIO
            }
            inProgress = true
        }

        // The try block starts only after the flag is set, so every path out of it resets
        // inProgress.
        try {


            // Copies the non-null items into a new list, so onSingleStatusSuccess can remove
            // entries from statusDb while this list is being walked.
            val statuses = AppMain.instance.statusDb.items.filterNotNull().toList()

            if (statuses.isNotEmpty()) {
                sendStatuses(statuses)
            }
        } catch (e: Exception) {
            // The IOException that sendStatuses rethrows ends up here and stops the pass. Every
            // status not yet confirmed stays in statusDb for the next call.
            AppMain.instance.logger.exception("err in sending statuses", e)
        } finally {
            inProgress = false
        }
    }


    @Throws(IOException::class)
    private fun sendStatuses(statuses: List<StatusModel>) {
        // Errors are handled per status. TooManyCallsException and other non-IO errors are logged
        // and the loop moves on to the next status, while an IOException stops the whole loop. A
        // status is removed only when the server confirms it.
        statuses.forEach {
            try {
                val request = RequestBuilder.buildStatusRequest(it)
                // A null response leaves the status queued, and the entry is retried on a later
                // pass.
                handleStatusChangeResponse(
                    AppMain.api.sendStatusChangeSync(request),
                    request.toString()
                )
            } catch (e: TooManyCallsException) {
                AppMain.instance.logger.info("to many calls in statuses")
            } catch (e: IOException) {
                AppMain.instance.logger.exception("connection error", e)
                throw e
            } catch (e: Throwable) {
                AppMain.instance.logger.exception("err in sendStatusesSync", e)
            }
        }
    }

    fun trySendSingleDocument(
        shipLogic: ShipmentDocumentLogic,
        doc: DocumentModel,
        addHistoryStatus: Boolean
    ) {
        try {
            val photoStr = shipLogic.getBlob(doc)
            // An empty blob marks the document SENT without any upload, and the early return also
            // skips docsDb.saveDb.
            if (photoStr.isEmpty()) {
                doc.status = DocumentStatus.SENT
                return
            }

            val request = DeliveryConfirmationRequest().apply {
                blob = photoStr

                deliverPlanTaskId = doc.objId
                // Uses Calendar.getInstance() in the device's time zone, while the status builders
                // stamp their times with DateHelper.utcCalendar().
                fileDate = DateHelper.convertCalendarToString(Calendar.getInstance())
                id = doc.imageName
                name = doc.comment
                path = shipLogic.getMainPath(doc)
                type = doc.documentType.value
                userAuthId = AppMain.instance.sessionLogic.user.userId
                packId = doc.additionalId

                // The document's own coordinate wins. If it is null, the last known location is
                // used, and if that is also missing, 0.0 is sent.
                lon = if (doc.lon == null) {
                    AppLogic.instance.lastLocation?.lon ?: 0.0
                } else doc.lon!!

                lat = if (doc.lat == null) {
                    AppLogic.instance.lastLocation?.lat ?: 0.0
                } else doc.lat!!
                comment = doc.comment
                complaintSid = doc.complaintSid
                confirmationAttemptId = doc.confirmationAttemptId
                typeId = doc.typeId
            }
            val imageResponse = AppMain.api.sendDeliveryConfirmation(request)
            // A non-null response marks the document SENT and a null one marks it TO_SEND; in both
            // cases saveDb then persists the new status.
            if (imageResponse != null) {
                doc.status = DocumentStatus.SENT
                AppMain.instance.logger.info("Doc send succes document file name: ${doc.imageName}, object id : ${doc.objId}, additional id: ${doc.additionalId}, shouldAddStatus:$addHistoryStatus")
            } else {
                doc.status = DocumentStatus.TO_SEND
                AppMain.instance.logger.info("Doc send fail because network error document file name: ${doc.imageName}, object id : ${doc.objId}, additional id: ${doc.additionalId}")
            }
            AppMain.instance.docsDb.saveDb()
        } catch (e: Throwable) {
            AppMain.instance.logger.exception(
                "Document sending failed, mark as TO_SEND in query",
                e
            )
        }
    }

    /**
     * Sets no dataApp. The message id goes in statusValue.
     */
    fun buildMessageReaded(messageId: Int): StatusModel {
        return user.let { u ->
            StatusModel().apply {
                statusValue = messageId
                userId = u.userId
                statusType = StatusType.STATUS_SYNC.status
                operationType = OperationType.MESSAGE_READED.operation
                driverId = u.driverId
            }
        }
    }

    private fun handleStatusChangeResponse(
        statusResponse: StatusResponse?,
        requestLogString: String
    ) {
        // Only a non-null response leads to removing the status from the queue.
        if (statusResponse != null) {
            AppMain.instance.logger.info("Status sent (SUCCESS): $requestLogString")
            onSingleStatusSuccess(statusResponse)
        } else {
            AppMain.instance.logger.info("Status sent (NULL RESPONSE) $requestLogString")
        }
    }

    private fun onSingleStatusSuccess(response: StatusResponse?) {
        // remove from statusDb
        if (response == null) {
            return
        }

        // Matches queued entries whose uuid equals the response SID, ignoring case. Every match is
        // removed, including duplicates with the same uuid.
        val toRemove = AppMain.instance.statusDb.items
            .filterNotNull()
            .filter {it.uuid.equals(response.SID, true)}
        toRemove.forEach { AppMain.instance.statusDb.remove(it) }


        // completion codes 98 and 97 require the plans to be downloaded again
        if (toRemove.any { it.completeCode == 98 || it.completeCode == 97 }) {
            // The callback copies currentActivity into a local val, so the null check and the
            // refreshLayout call on the UI thread use the same activity.
            DeliveryLogic.instance.downloadPlans({
                val act = AppMain.instance.currentActivity
                act?.runOnUiThread {
                    act.refreshLayout()
                }
            }, callFrom = "onSingleStatusSuccess")
        }


    }


    /**
     * Logs the status and adds it to statusDb. Sending happens only on the next sendStatusesSync
     * pass.
     */
    fun registerStatus(status: StatusModel) {
        AppMain.instance.logger.debug(status.toString())
        AppMain.instance.statusDb.add(status)
    }


    /**
     * The fields here are swapped compared with most builders: value holds the delivery status
     * code, and statusValue holds the task id cut to Int. With no location passed and no last
     * location known, lat and lon are both 0.0.
     */
    fun buildTaskStatus(
        taskId: Long,
        status: DeliveryStatus,
        palletDone: Int = 0,
        location: Location?
    ): StatusModel {
        return user.let { u ->
            StatusModel().apply {

                operationType = OperationType.DELIVERY_TASK_SYNC.operation
                statusType = StatusType.STATUS_SYNC.status
                // USER
                userId = u.userId
                driverId = u.driverId
                // PROPERTIES
                value = status.status.toLong()
                statusValue = taskId.toInt()
                dataApp = DateHelper.utcCalendar()
                count = palletDone
                code = "TRUE"
                lat = if (location != null) {
                    location.latitude
                } else {
                    AppLogic.instance.lastLocation?.lat ?: 0.0
                }
                lon = if (location != null) {
                    location.longitude
                } else {
                    AppLogic.instance.lastLocation?.lon ?: 0.0
                }
            }
        }
    }

    /**
     * The planned photo count goes in count, the task id in value, and statusValue is fixed to
     * ACCEPTED.
     */
    fun buildPhotoCountStatus(taskId: Long, photoCount: Int): StatusModel {
        return user.let { u ->
            StatusModel().apply {
                operationType = OperationType.SET_TASK_PLANNED_PHOTO_COUNT.operation
                statusType = StatusType.STATUS_SYNC.status

                // USER
                userId = u.userId
                driverId = u.driverId

                // PROPERTIES
                value = taskId
                statusValue = DeliveryStatus.ACCEPTED.status
                dataApp = DateHelper.utcCalendar()
                count = photoCount
            }
        }
    }

    /**
     * Uses the FCM_TOKEN status type instead of STATUS_SYNC. The token itself is stored in code.
     */
    fun buildFccTokenStatus(token: String): StatusModel {
        return user.let { u ->
            StatusModel().apply {
                operationType = OperationType.FCM_TOKEN.operation
                statusType = StatusType.FCM_TOKEN.status
                // token
                code = token
                // USER
                userId = u.userId
                driverId = u.driverId
                // PROPERTIES
                dataApp = DateHelper.utcCalendar()
            }
        }
    }

    /**
     * planNumber goes in code, planId in statusValue, and the delivery status code in value; code2
     * is the literal "TRUE".
     */
    fun buildPlanStatus(
        planId: Int,
        planNumber: String,
        status: DeliveryStatus
    ): StatusModel {
        return user.let { u ->
            StatusModel().apply {
                operationType = OperationType.DELIVERY_PLAN_SYNC.operation
                statusType = StatusType.STATUS_SYNC.status
                // USER
                userId = u.userId
                driverId = u.driverId
                code = planNumber
                statusValue = planId
                value = status.status.toLong()
                dataApp = DateHelper.utcCalendar()
                code2 = "TRUE"
            }
        }
    }

    /**
     * The complaint arrives already serialized as JSON in code. The task id is cut to Int in
     * statusValue, and planId is widened into value.
     */
    fun buildComplaintStatus(
        complaintJson: String,
        taskId: Long,
        planId: Int
    ): StatusModel {
        return user.let { u ->
            StatusModel().apply {
                operationType = OperationType.REKLAMACJE_SYNC.operation
                statusType = StatusType.STATUS_SYNC.status
                // USER
                userId = u.userId
                driverId = u.driverId
                code = complaintJson
                statusValue = taskId.toInt()
                value = planId.toLong()
                dataApp = DateHelper.utcCalendar()
            }
        }
    }

    /**
     * The complaint code goes in code, the task id as Int in statusValue, and packId in value.
     */
    fun buildRemoveComplaintStatus(
        taskId: Long,
        packId: Long,
        complaintCode: String
    ): StatusModel {
        return user.let { u ->
            StatusModel().apply {
                operationType = OperationType.RH_REMOVE_COMPLAINT.operation
                statusType = StatusType.STATUS_SYNC.status
                // USER
                userId = u.userId
                driverId = u.driverId
                code = complaintCode
                statusValue = taskId.toInt()
                value = packId
                dataApp = DateHelper.utcCalendar()
            }
        }
    }

    /**
     * Only the document name and the task id as Int are set; value is left at its default.
     */
    fun buildRemoveFileStatus(
        taskId: Long,
        docName: String
    ): StatusModel {
        return user.let { u ->
            StatusModel().apply {
                operationType = OperationType.REMOVE_FILE.operation
                statusType = StatusType.STATUS_SYNC.status
                // USER
                userId = u.userId
                driverId = u.driverId
                code = docName
                statusValue = taskId.toInt()
                dataApp = DateHelper.utcCalendar()
            }
        }
    }
}
