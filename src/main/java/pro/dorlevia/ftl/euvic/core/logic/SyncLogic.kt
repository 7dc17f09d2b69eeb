/*
 * Runs periodic background sync for a logged-in user. run() builds an ordered list of steps
 * (plans, locations, files, guides and contacts, messages, intervals) and executes them in
 * sequence. A step fires only when its timestamp, persisted through Hawk, is at least its interval
 * from the stored IntervalsConfig old; it then stores the current time. isInProgress stops runs
 * from overlapping and is cleared when executeActions finishes. syncFiles uploads documents
 * waiting to be sent and marks the accepted ones SENT.
 */
package pro.dorlevia.ftl.euvic.core.logic

import com.orhanobut.hawk.Hawk
import java.io.IOException
import java.util.Calendar
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.AppMain.Companion.api
import pro.dorlevia.ftl.euvic.AppMain.Companion.instance
import pro.dorlevia.ftl.euvic.core.api.requestModels.DeliveryConfirmationRequest
import pro.dorlevia.ftl.euvic.core.api.requestModels.IntervalsConfigRequest
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper
import pro.dorlevia.ftl.euvic.core.logic.documentsLogic.ShipmentDocumentLogic
import pro.dorlevia.ftl.euvic.core.models.IntervalsConfig
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentStatus
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentType
import pro.dorlevia.ftl.euvic.core.models.enums.OperationType

object SyncLogic {
    /**
     * run() sets this before the steps start and executeActions clears it in finally; while it is
     * true, further run() calls return at once.
     */
    var isInProgress: Boolean = false
    /**
     * Each *Last property holds epoch millis in Hawk with a default of 0, so a missing key makes
     * its step due on the next run. packsLast uses the key "syncBasketLast" and updateLast uses
     * "updateConfig".
     */
    private var downloadPlanLast: Long
        get() = Hawk.get("downloadPlanLast", 0L)
        set(value) { Hawk.put("downloadPlanLast", value) }
    private var locLast: Long
        get() = Hawk.get("locLast", 0L)
        set(value) { Hawk.put("locLast", value) }
    private var filesLast: Long
        get() = Hawk.get("filesLast", 0L)
        set(value) { Hawk.put("filesLast", value) }
    private var guidesLast: Long
        get() = Hawk.get("guidesLast", 0L)
        set(value) { Hawk.put("guidesLast", value) }
    private var messagesLast: Long
        get() = Hawk.get("messagesLast", 0L)
        set(value) { Hawk.put("messagesLast", value) }
    private var packsLast: Long
        get() = Hawk.get("syncBasketLast", 0L)
        set(value) { Hawk.put("syncBasketLast", value) }
    private var intervalsLast: Long
        get() = Hawk.get("intervalsLast", 0L)
        set(value) { Hawk.put("intervalsLast", value) }
    /**
     * Falls back to IntervalsConfig.getDefault() until syncIntervals stores a server
     * configuration.
     */
    private var intervalsConfig: IntervalsConfig
        get() = Hawk.get("intervalsConfig", IntervalsConfig.getDefault())
        set(value) { Hawk.put("intervalsConfig", value) }
    private var updateLast: Long
        get() = Hawk.get("updateConfig", 0L)
        set(value) { Hawk.put("updateConfig", value) }

    /**
     * Example: last at 10:00:00 with interval 300000 ms; at 10:04:59 only 299000 ms have passed,
     * so the step is skipped; at 10:05:00 it is due.
     */
    private fun shouldSync(last: Long, interval: Long) =
        (Calendar.getInstance().timeInMillis - last) >= interval

    /**
     * Zeroed timestamps make those steps due on the next run(). intervalsLast is not reset, so the
     * interval config keeps its own schedule.
     */
    fun resetIntervals() {
        downloadPlanLast = 0
        locLast = 0
        filesLast = 0
        guidesLast = 0
        messagesLast = 0
        packsLast = 0
        updateLast = 0
    }

    /**
     * Only the plans timestamp is cleared, so the next run() downloads plans whatever the
     * interval.
     */
    fun resetPlansAndStatus() {
        downloadPlanLast = 0
    }

    private fun syncPlans() {
        try {
            AppMain.instance.logger.debug(msg = "tryDownloadPlans start")
            // The callback posts refreshLayout through runOnUiThread because Android views may
            // only be touched on the main thread.
            DeliveryLogic.instance.downloadPlans({
                AppMain.instance.currentActivity?.let { activity ->
                    activity.runOnUiThread { activity.refreshLayout() }
                }
            }, callFrom = "syncPlans")
            AppMain.instance.logger.debug(msg = "tryDownloadPlans end")
        } catch (e: Throwable) {
            instance.logger.exception(msg = "err in download plans", e = e)
        }
    }

    private fun syncIntervals() {
        try {
            AppMain.instance.logger.debug(msg = "IntervalsSync start")
            val requestModel = IntervalsConfigRequest()
            requestModel.driverId = AppLogic.instance.sessionLogic.user.driverId
            requestModel.userId = AppLogic.instance.sessionLogic.user.userId
            // A null response leaves the stored config unchanged and skips the end log.
            val response = api.getInterval(requestModel) ?: return
            intervalsConfig = response.configuration
            AppMain.instance.logger.debug(msg = "IntervalsSync stop")
        } catch (e: Throwable) {
            instance.logger.exception(msg = "IntervalsSync error: ", e = e)
        }
    }

    fun run() {
        try {
            // Returns without doing anything when the user is logged out or a run is already
            // going.
            if (!instance.sessionLogic.user.isAuth || this.isInProgress) {
                return
            }
            AppMain.instance.logger.info(msg = "SA - SYNC RUN")
            this.isInProgress = true
            executeActions(getActionsToSync())
        } catch (e: Throwable) {
            instance.logger.exception(msg = "SyncLogic error: ", e = e)
            // Only reached if something fails before or outside executeActions, whose finally
            // would otherwise clear the flag.
            this.isInProgress = false
        }
    }

    private fun executeActions(actions:
                                ArrayList<() -> Unit>) {
        // The GPS check runs before any step, once per run.
        this.checkGPS()
        try {
            for (action in actions) {
                // tryExecuteAction returns true only when the user is no longer authenticated,
                // which skips the remaining steps. A step that throws is logged, and the loop
                // moves on.
                if (this.tryExecuteAction(action)) {
                    break
                }
            }
        } catch (e: Throwable) {
            instance.logger.exception(msg = "SyncLogic error: ", e = e)
        } finally {
            this.isInProgress = false
        }
    }

    private fun tryExecuteAction(action: () -> Unit): Boolean {
        try {
            if (!instance.sessionLogic.user.isAuth) return true
            action()
        } catch (e: Throwable) {
            instance.logger.exception(msg = "SyncLogic error: ", e = e)
        }
        return false
    }

    private fun getActionsToSync(): ArrayList<() -> Unit>
    {
        // Steps run in this order. Intervals come last, so a newly fetched config takes effect on
        // the next run.
        return arrayListOf(
            { onSyncPlans() },
            { onSyncLocations() },
            { onSyncFiles() },
            { onSyncGuides() },
            { onSyncMessages() },
            { onSyncIntervals() }
        )
    }

    internal fun onSyncIntervals() {
        if (shouldSync(intervalsLast, intervalsConfig.configIntervals)) {
            try {
                syncIntervals()
            } catch (e: Throwable) {
                instance.logger.exception(msg = "err in sync messages", e = e)
            }
            // The timestamp is stored even when the sync failed or returned null, so a retry waits
            // a full interval.
            intervalsLast = Calendar.getInstance().timeInMillis
        }
    }

    internal fun onSyncMessages() {
        if (shouldSync(messagesLast, intervalsConfig.messagesInterval)) {
            try {
                MessagesLogic.instance.sendMessages()
                WarrningsLogic.instance.downloadWarnings()
            } catch (e: Throwable) {
                instance.logger.exception(msg = "err in sync messages", e = e)
            }
            // Stored after failures as well, so a failed send is not retried until
            // messagesInterval has passed again.
            messagesLast = Calendar.getInstance().timeInMillis
        }
    }

    internal fun onSyncGuides() {
        if (shouldSync(guidesLast, intervalsConfig.guidesInterval)) {
            trySyncGuidesAndContacts()
            // syncGuides' helper catches its own errors, so guidesLast is always advanced once the
            // step is due.
            guidesLast = Calendar.getInstance().timeInMillis
        }
    }

    internal fun onSyncFiles() {
        if (shouldSync(filesLast, intervalsConfig.filesInterval)) {
            // syncFiles catches its own errors, so the timestamp advances even if some uploads
            // failed.
            this.syncFiles()
            filesLast = Calendar.getInstance().timeInMillis
        }
    }

    internal fun onSyncLocations() {
        if (shouldSync(locLast, intervalsConfig.locationInterval)) {
            // sendLocations is not wrapped here. If it throws, locLast is not updated and the step
            // is due again on the next run.
            LocationLogic.instance.sendLocations()
            locLast = Calendar.getInstance().timeInMillis
        }
    }

    internal fun onSyncPlans() {
        if (shouldSync(
                downloadPlanLast,
                intervalsConfig.plansInterval
            )
        ) {
            syncPlans()
            downloadPlanLast = Calendar.getInstance().timeInMillis
        }
    }

    private fun trySyncGuidesAndContacts() {
        try {
            AppMain.instance.logger.debug(msg = "trySyncFilesAndContacts start")
            FilesLogic.instance.downloadGuides()
            ContactsLogic.instance.downloadContacts()
            AppMain.instance.logger.debug(msg = "trySyncFilesAndContacts end")
        } catch (e: Throwable) {
            instance.logger.exception(msg = "err in proces files or contacts", e = e)
        }
    }

    /**
     * Locks on the SyncLogic object, so concurrent syncFiles calls run one at a time.
     */
    @Synchronized
    fun syncFiles() {
        try {
            // No uploads while a complaint is being synced or processed
            if (instance.statusDb.items.any { statusModel ->
                    statusModel.operationType == OperationType.REKLAMACJE_SYNC.operation
                }) {
                return
            }
            // Uploads are also skipped while a complaint is being processed in the app.
            if (AppMain.isProcessingComplaint) return
            val logic = ShipmentDocumentLogic()
            // photos excludes message attachments. It feeds both the upload list and
            // plannedPhotoCount.
            val photos = instance.docsDb.items.filter {
                it.documentType != DocumentType.MESSAGE_ATTACHMENT
            }
            val toSendQuery = photos.filter {
                it.status == DocumentStatus.TO_SEND
            }
            for (photo in toSendQuery) {
                try {
                    val blob = logic.getBlob(photo)
                    // An empty blob is skipped, and the document stays TO_SEND for a later run.
                    if (blob.isEmpty()) continue
                    val request = DeliveryConfirmationRequest()
                    request.blob = blob
                    request.deliverPlanTaskId = photo.objId
                    request.fileDate = DateHelper.convertCalendarToString(DateHelper.utcCalendar())
                    request.id = photo.imageName
                    request.name = photo.comment
                    request.path = logic.getMainPath(photo)
                    request.type = photo.documentType.value
                    request.userAuthId =  instance.sessionLogic.user.userId
                    request.packId = photo.additionalId
                    // Coordinates fall back to the last known location, then to 0.0.
                    request.lon = photo.lon ?: AppLogic.instance.lastLocation?.lon ?: 0.0
                    request.lat = photo.lat ?: AppLogic.instance.lastLocation?.lat ?: 0.0
                    request.confirmationAttemptId = photo.confirmationAttemptId
                    request.comment = photo.comment
                    request.complaintSid = photo.complaintSid
                    // Counts every non-attachment document for the same objId, whatever its
                    // status. For example, three photos for one task where one is already SENT
                    // still gives 3.
                    request.plannedPhotoCount = photos.count { it.objId == photo.objId }
                    val response = api.sendDeliveryConfirmation(request)
                    if (response != null) {
                        // Marks the stored entry with the same imageName as well as the iterated
                        // object, so the change reaches docsDb before saving.
                        instance.docsDb.items.find {
                            it.imageName == photo.imageName
                        }?.status = DocumentStatus.SENT
                        photo.status = DocumentStatus.SENT
                    }
                } catch (e: IOException) {
                    // An I/O failure is logged and the loop moves to the next document, leaving
                    // this one TO_SEND.
                    instance.logger.info(msg = "Err on send photo [IO, ${photo.imageName}")
                } catch (e: OutOfMemoryError) {
                    instance.logger.info(msg = "Err on send photo [OOM, ${photo.imageName}")
                    continue
                } catch (e: Exception) {
                    instance.logger.info(msg = "Err on send photo [OTHER, ${photo.imageName}")
                    continue
                }
            }
            // Saved once after the loop. An OutOfMemoryError caught by the outer handler skips
            // this save.
            instance.docsDb.saveDb()
        } catch (e: OutOfMemoryError) {
            instance.logger.exception("oom upload fs", e)
        }
    }

    private fun checkGPS() {
        try {
            val auth = instance.sessionLogic.user.isAuth
            val enabled = LocationLogic.instance.locationEnabled()
            // The dialog is shown only when the user is logged in, permissions are granted,
            // location is off and the dialog has not already been shown.
            if (auth && LocationLogic.instance.checkPermissions() && !enabled && !LocationLogic.dialogShowed) {
                LocationLogic.instance.displayGpsDialog()
            }
        } catch (e: Exception) {
            instance.logger.exception("err in action check gps", e)
        }
    }
}
