package pro.dorlevia.ftl.euvic.core.logic

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager

import java.util.Timer
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

import org.greenrobot.eventbus.EventBus

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.core.api.builders.RequestBuilder
import pro.dorlevia.ftl.euvic.core.api.responseModels.DeliveryResponse
import pro.dorlevia.ftl.euvic.core.helpers.CoroutineHelper
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper
import pro.dorlevia.ftl.euvic.core.logic.swapLogic.TasksSwapLogic
import pro.dorlevia.ftl.euvic.core.models.CancelledPlanEvent
import pro.dorlevia.ftl.euvic.core.models.DeliveryAdress
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintDto
import pro.dorlevia.ftl.euvic.core.models.DeliveryPack
import pro.dorlevia.ftl.euvic.core.models.DeliveryPlan
import pro.dorlevia.ftl.euvic.core.models.DocumentModel
import pro.dorlevia.ftl.euvic.core.models.converters.DeliveryPlanConverter
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryAdressType
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryStatus
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentType
import pro.dorlevia.ftl.euvic.core.models.enums.PlanDownloadModeEnum
import pro.dorlevia.ftl.euvic.core.models.enums.PlanTypeEnum
import pro.dorlevia.ftl.euvic.core.models.events.AdditionalInformationsChangedEvent
import pro.dorlevia.ftl.euvic.core.models.updaters.DeliveryPlanUpdater
import pro.dorlevia.ftl.euvic.core.receivers.TaskStatusReceiver

/**
 * Plans and addresses: download and merge of plans, address and plan statuses, and the lookups
 * the screens use. The stored plans live in AppMain.deliveryDb.
 */
class DeliveryLogic private constructor() : LogicBase() {

    /**
     * Not private: DeliveryLogicProvider reads Holder.INSTANCE.
     */
    object Holder { val INSTANCE = DeliveryLogic() }

    companion object {
        /**
         * Same object as Holder.INSTANCE, created on first use of either.
         */
        val instance: DeliveryLogic by lazy { Holder.INSTANCE }
    }

    /**
     * Reminder timers keyed by task id; see setAlertForTask and cancelTimerForTasks.
     */
    val timerTasks: MutableList<Pair<Long, Timer>> = mutableListOf()

    // Set while a plan download and merge runs, so a second one is refused.
    private val plansSyncInProgress = AtomicBoolean(false)

    // Address statuses that end the work on an address.
    private val finishedStatuses = listOf(
            DeliveryStatus.COMPLETED,
            DeliveryStatus.COMPLETED_CONFIRMED,
            DeliveryStatus.CANCELED,
            DeliveryStatus.CANCELED_WWW
    )

    /**
     * Stored plans in display order: by the date of their first pickup.
     */
    val sortedPlans: List<DeliveryPlan>
        get() = ArrayList(AppMain.instance.deliveryDb.items.sortedWith(PlanSortComparator()))

    /**
     * Plans not yet accepted by the driver (CREATED or DOWNLOADED).
     */
    val countOfNewPlans: Int
        get() = AppMain.instance.deliveryDb.items.count {
            // Counted afresh on each read, over every stored plan.
            val status = getPlanStatus(it)
            status == DeliveryStatus.CREATED || status == DeliveryStatus.DOWNLOADED
        }

    fun logPlanNumbers(label: String, plans: List<DeliveryPlan>) {
        // Format "label (n): number/id, ...", e.g. "plans removed (2): A1/10, A2/11".
        AppMain.instance.logger.info("$label (${plans.size}): ${plans.joinToString { "${it.planNumber}/${it.planId}" }}")
    }

    fun cancelAllTimers() {
        timerTasks.forEach {
            it.second.cancel()
            // cancel stops future runs, and purge drops them from the timer's queue before the
            // list is cleared.
            it.second.purge()
        }
        timerTasks.clear()
    }

    /**
     * Plans can be synced unless a download is already being processed.
     */
    fun canSyncPlans(source: String): Boolean {
        // Only a hint: syncPlans checks the flag again atomically, so a race still lets just one
        // sync through.
        val inProgress = plansSyncInProgress.get()
        if (inProgress) {
            AppMain.instance.logger.info("DeliveryLogic plans sync refused, already in progress, source: $source")
        }
        return !inProgress
    }

    /**
     * Downloads the plans on the IO dispatcher and merges them into deliveryDb: known plans are
     * updated, new ones converted, plans neither sent nor kept by the server are dropped. A failed
     * download is only logged and onSuccess is not called.
     */
    fun syncPlans(onSuccess: OnSuccess, mode: PlanDownloadModeEnum) {
        // Only one caller can flip the flag; a refused sync returns silently, with no log and no
        // onSuccess.
        if (!plansSyncInProgress.compareAndSet(false, true)) {
            return
        }
        CoroutineHelper.byIO {
            try {
                val user = AppMain.instance.sessionLogic.user
                val request = RequestBuilder.buildDeliveryRequest(user.driverId, user.userId, mode)
                val response = AppMain.api.getDeliveries(request)
                // onSuccess is skipped; finally still clears the flag.
                if (response == null) {
                    AppMain.instance.logger.warn("DeliveryLogic plans sync failed, no response")
                    return@byIO
                }
                // Merged and saved before onSuccess, which runs here on the IO dispatcher, not the
                // main thread.
                mergePlans(response)
                NotificationLogic.instance.setNotStartedPlansInfo()
                onSuccess(response.plans)
            } catch (e: Throwable) {
                AppMain.instance.logger.exception("err in syncPlans", e)
            } finally {
                // Cleared on every path, or no sync could ever start again.
                plansSyncInProgress.set(false)
            }
        }
    }

    private fun mergePlans(response: DeliveryResponse) {
        val db = AppMain.instance.deliveryDb
        val stored = db.items
        val changedInformations = mutableListOf<Long>()

        for (plan in response.plans) {
            // Matched by planId; a known plan is updated in place.
            val dbPlan = stored.firstOrNull { it.planId == plan.planId }
            if (dbPlan == null) {
                db.add(DeliveryPlanConverter.convert(plan))
            } else {
                // Snapshot taken before the update, keyed by shipmentId; with duplicate ids the
                // last shipment's value wins.
                val informations = dbPlan.addresses.flatMap { it.shipments }
                        .associate { it.shipmentId to it.additionalInformations }
                DeliveryPlanUpdater.update(plan, dbPlan)
                // Shipments added by the update are not in the snapshot, so they never count as
                // changed.
                dbPlan.addresses.flatMap { it.shipments }
                        .filter { informations.containsKey(it.shipmentId) && informations[it.shipmentId] != it.additionalInformations }
                        .forEach { changedInformations.add(it.shipmentId) }
            }
        }

        // Plans the server neither sent nor asked to keep are removed.
        val planIdsToKeep = response.plans.map { it.planId.toLong() } + response.plansToKeep.map { it.planId }
        // Compared as Long. E.g. sent 10 and kept 12: a stored plan 11 is removed.
        val dropped = db.items.filter { !planIdsToKeep.contains(it.planId.toLong()) }
        if (dropped.isNotEmpty()) {
            db.removeRange(dropped.toTypedArray())
            logPlanNumbers("plans removed", dropped)
            // Only plans still to be done count as cancelled; finished ones simply expire.
            val cancelled = dropped.filter { !finishedStatuses.contains(getPlanStatus(it)) }
            if (cancelled.isNotEmpty()) {
                // One event carries every cancelled plan.
                EventBus.getDefault().post(CancelledPlanEvent(cancelled))
            }
        }

        // Runs after additions and removals, so it sees the final plan list.
        TasksSwapLogic.compareExistedSortsWithDownloadedPlans(db.items)
        // One save for the whole merge.
        db.saveDb()

        // Posted after the save, once per shipment; sticky, so a screen that registers later still
        // gets it.
        changedInformations.distinct().forEach { shipmentId ->
            EventBus.getDefault().postSticky(AdditionalInformationsChangedEvent(shipmentId))
        }
    }

    /**
     * Plan download with a plain callback, as the sync service and the status sender use it.
     */
    fun downloadPlans(onSuccess: () -> Unit, callFrom: String) {
        // A fresh random id per call, with the DEFAULT download mode.
        downloadPlans(callFrom, UUID.randomUUID().toString(), OnSuccess { onSuccess() }, PlanDownloadModeEnum.DEFAULT, null)
    }

    /**
     * The plans screen's reload: shows the loading dialog, then refreshes the plans; while another
     * download runs the dialog is hidden and a warning shown.
     */
    fun processPlansReload(activity: ActivityBase) {
        // Shown before the download starts.
        activity.showLoadingDialog(activity.getString(R.string.prosze_czekac))
        downloadPlans("processPlansReload", UUID.randomUUID().toString(), PlansSuccessAction(activity, this), PlanDownloadModeEnum.REFRESH) {
            // View work is posted to the main thread, whatever thread runs this block.
            activity.runOnUiThread {
                HideProgressOnReload(activity).invoke()
                PlansInaccessibilityAction(activity).invoke()
            }
        }
    }

    fun getPlanById(planId: Int): DeliveryPlan? {
        // Reads the stored plans only, not the selected plan object.
        return AppMain.instance.deliveryDb.items.firstOrNull { it.planId == planId }
    }

    fun getPlanStatus(plan: DeliveryPlan): DeliveryStatus {
        return DeliveryStatus.from(plan.status)
    }

    /**
     * Status of the address's own shipments (the first one's), UNKNOWN without shipments.
     */
    fun getPureDeliveryStatus(adr: DeliveryAdress): DeliveryStatus {
        // Only the first shipment's status is read.
        val shipment = adr.shipments.firstOrNull() ?: return DeliveryStatus.UNKNOWN
        return DeliveryStatus.from(shipment.status)
    }

    /**
     * Address status as seen in its plan: while the plan is not accepted the address shares the
     * plan's CREATED or DOWNLOADED; an address without shipments follows the plan.
     */
    fun getAdrStatus(adr: DeliveryAdress, plan: DeliveryPlan): DeliveryStatus {
        val planStatus = getPlanStatus(plan)
        // E.g. a DOWNLOADED plan reports its addresses as DOWNLOADED, whatever their shipments
        // say.
        if (planStatus == DeliveryStatus.CREATED || planStatus == DeliveryStatus.DOWNLOADED || adr.shipments.isEmpty()) {
            return planStatus
        }
        return getPureDeliveryStatus(adr)
    }

    /**
     * Sets the status on every shipment of the address and, unless sendStatus is false, queues a
     * task status for each. generatePositionLog also records the device's last known position
     * (read through the activity) and sends it with the statuses. The plan follows: its first
     * started address starts it, and it is completed once every address is finished. The activity
     * then redraws with the new status.
     */
    fun setAdrStatus(
            activity: ActivityBase?,
            planId: Int,
            adr: DeliveryAdress,
            status: DeliveryStatus,
            sendStatus: Boolean = true,
            generatePositionLog: Boolean = false
    ) {
        val plan = getPlanById(planId)
        // Null without an activity, without a fix, or on an error.
        val position = if (generatePositionLog) getLastKnownPosition(activity) else null
        if (position != null) {
            LocationLogic.instance.saveLocation(position)
        }

        // The stored plan may hold its own copy of the address.
        val dbAdr = plan?.let { findAdr(it, adr.adressId, adr.shipments.map { s -> s.taskId }) }
        // Both the given address and the stored copy change; distinct skips the copy when it
        // equals adr.
        listOfNotNull(adr, dbAdr).distinct().forEach { address ->
            address.shipments.forEach { it.status = status.status }
        }
        if (sendStatus) {
            adr.shipments.forEach {
                StatusLogic.registerStatus(StatusLogic.buildTaskStatus(it.taskId, status, it.palletSizeDone.toInt(), position))
            }
        }
        AppMain.instance.logger.info("Address ${adr.adressId} of plan $planId set to ${status.name}")

        if (plan != null) {
            // Runs after the shipment statuses change, so the completion check sees them.
            updatePlanStatus(plan, status)
            if (AppLogic.instance.selectedPlan?.planId == plan.planId) {
                // The selected plan is replaced by the stored object, so screens show the new
                // status.
                AppLogic.instance.selectedPlan = plan
            }
        }
        // Saved even when the plan is not found.
        AppMain.instance.deliveryDb.saveDb()
        activity?.refreshLayout()
    }

    private fun updatePlanStatus(plan: DeliveryPlan, adrStatus: DeliveryStatus) {
        val planStatus = getPlanStatus(plan)
        // all is true on empty lists, so a plan without addresses or shipments counts as finished.
        val allFinished = plan.addresses.all { address ->
            address.shipments.all { finishedStatuses.contains(DeliveryStatus.from(it.status)) }
        }
        // Completion wins over starting; any other address status leaves the plan alone.
        val newStatus = when {
            allFinished -> DeliveryStatus.COMPLETED
            adrStatus == DeliveryStatus.STARTED && planStatus != DeliveryStatus.STARTED -> DeliveryStatus.STARTED
            else -> return
        }
        // No plan status is queued when the status would not change.
        if (newStatus == planStatus) return
        plan.status = newStatus.status
        StatusLogic.registerStatus(StatusLogic.buildPlanStatus(plan.planId, plan.planNumber, newStatus))
    }

    private fun getLastKnownPosition(context: Context?): Location? {
        context ?: return null
        return try {
            // Without location permission this throws SecurityException, which is caught below and
            // gives null.
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Smallest accuracy radius wins, e.g. GPS at 5 m over network at 40 m; the age of the
            // fixes is not compared.
            listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                    .mapNotNull { locationManager.getLastKnownLocation(it) }
                    .minByOrNull { it.accuracy }
        } catch (e: Throwable) {
            AppMain.instance.logger.exception("err in getLastKnownPosition", e)
            null
        }
    }

    /**
     * Records the driver's arrival at the address: queues the arrival status, marks the shipments
     * arrived with a manual start time, moves the address to WAIT_TO_START, arms the dispatcher
     * reminder and removes the arrival notification.
     */
    fun setArrivedToPointStatus(adr: DeliveryAdress, plan: DeliveryPlan) {
        val shipments = adr.shipments
        // The arrival status is queued before the local changes.
        StatusLogic.registerStatus(StatusLogic.buildArrivalToPointStatus(-1L, shipments.map { it.taskId }))
        // One UTC timestamp shared by all the address's shipments.
        val now = DateHelper.utcCalendar().timeInMillis
        shipments.forEach {
            it.locationDataStartTimeManual = now
            it.arrivedToPoint = true
        }
        // WAIT_TO_START is set locally only; no task status is queued for it.
        setAdrStatus(AppMain.instance.currentActivity, plan.planId, adr, DeliveryStatus.WAIT_TO_START, false)
        // The reminder uses the first shipment; an address without shipments gets none.
        shipments.firstOrNull()?.let { setAlertForTask(it, adr, plan) }
        // Tag is planId_adressId_adressType, e.g. "10_55_1".
        NotificationLogic.instance.removeNotification("${plan.planId}_${adr.adressId}_${adr.adressType}", ARRIVED_TO_POINT_ID)
        AppMain.confirmationDialogShown = false
        AppMain.planToCheck = plan.planId
        AppMain.adrToCheck = adr.adressId
    }

    /**
     * Arrival confirmed from a notification, which carries only the ids.
     */
    fun setArrivedToPointStatus(adrId: Long, planId: Int, taskType: Int) {
        // The selected plan object is preferred, so its screen holds the changed data.
        val plan = AppLogic.instance.selectedPlan?.takeIf { it.planId == planId } ?: getPlanById(planId)
        if (plan == null) {
            AppMain.instance.logger.warn("Arrival to point: plan $planId not found")
            return
        }
        val adr = getTaskWithType(planId, adrId, taskType)
        if (adr == null) {
            AppMain.instance.logger.warn("Arrival to point: address $adrId of plan $planId not found")
            return
        }
        setArrivedToPointStatus(adr, plan)
    }

    /**
     * Address with the id (and type, unless taskType is -1) in the plan, an ACCEPTED one first.
     */
    fun getTaskWithType(planId: Int, adrId: Long, taskType: Int): DeliveryAdress? {
        val plan = AppLogic.instance.selectedPlan?.takeIf { it.planId == planId } ?: getPlanById(planId) ?: return null
        // taskType -1 accepts any address type.
        val addresses = plan.addresses.filter { it.adressId == adrId && (taskType == -1 || it.adressType == taskType) }
        // E.g. of two matches the ACCEPTED one wins; otherwise the first is used.
        return addresses.firstOrNull { getAdrStatus(it, plan) == DeliveryStatus.ACCEPTED } ?: addresses.firstOrNull()
    }

    /**
     * Stored address with this id sharing a task with the given task ids.
     */
    fun findAdr(plan: DeliveryPlan, adressId: Long, taskIds: List<Long>): DeliveryAdress? {
        // Needs both the id and a shared task; the id alone may match several addresses.
        return plan.addresses.firstOrNull { adr ->
            adr.adressId == adressId && adr.shipments.any { taskIds.contains(it.taskId) }
        }
    }

    fun setPlanAndTasksStatus(plan: DeliveryPlan, status: DeliveryStatus, refreshCurrentPlan: Boolean, onSuccess: (() -> Unit)? = null) {
        // Returns at once; the work runs on the IO dispatcher.
        CoroutineHelper.byIO {
            applyPlanAndTasksStatus(plan, status, refreshCurrentPlan, onSuccess)
        }
    }

    fun isAddressPickupType(adr: DeliveryAdress): Boolean = adr.isPickup()

    /**
     * A delivery address of a LINE plan, worked on the delivery task screen.
     */
    fun isLineDelivery(planType: Int, adr: DeliveryAdress): Boolean {
        return planType == PlanTypeEnum.LINE.type && adr.isDelivery()
    }

    /**
     * Number to call about the address: on a LINE plan the delivery point's phone (for a pickup,
     * that of the delivery with the same shipment), otherwise the plan's dispatcher phone.
     */
    fun getPhoneNumber(plan: DeliveryPlan?, adr: DeliveryAdress): String {
        plan ?: return ""
        if (plan.planType != PlanTypeEnum.LINE.type) {
            return plan.phoneNumber
        }
        // DELIVERY_TO_WAREHOUSE counts as a delivery here.
        if (adr.adressType == DeliveryAdressType.DELIVERY.type || adr.adressType == DeliveryAdressType.DELIVERY_TO_WAREHOUSE.type) {
            return adr.phone
        }
        // A pickup without shipments has no linked delivery, so there is no number.
        val shipment = adr.shipments.firstOrNull() ?: return ""
        val delivery = plan.addresses.find {
            (it.adressType == DeliveryAdressType.DELIVERY.type || it.adressType == DeliveryAdressType.DELIVERY_TO_WAREHOUSE.type)
                    && it.shipments.any { s -> s.shipmentId == shipment.shipmentId }
        }
        return delivery?.phone ?: ""
    }

    /**
     * The pack's pickup complaint at a pickup address, its delivery complaint elsewhere.
     */
    fun getComplaintByAdr(adr: DeliveryAdress, pack: DeliveryPack?): DeliveryComplaintDto? {
        return if (isAddressPickupType(adr)) pack?.pickUpComplaint else pack?.deliveryComplaint
    }

    fun getComplaintByAdrFtl(adr: DeliveryAdress): DeliveryComplaintDto? {
        return adr.shipments.firstOrNull()?.complaint
    }

    /**
     * Deliveries of the plan that carry this pickup's shipments.
     */
    fun getRefAdrs(plan: DeliveryPlan, adr: DeliveryAdress): List<DeliveryAdress> {
        // !== excludes only this very object, not an equal copy.
        return plan.addresses.filter { it !== adr && it.isDelivery() && isLinked(adr, it) }
    }

    fun hasDirectDeliveryAssigned(pickup: DeliveryAdress, directDeliveries: List<DeliveryAdress>): Boolean {
        return directDeliveries.any { isLinked(pickup, it) }
    }

    // Same shipment, or a shipment referring to one of the pickup's tasks.
    private fun isLinked(pickup: DeliveryAdress, other: DeliveryAdress): Boolean {
        // A refTaskId of 0 is skipped, so it never matches a task id of 0.
        return other.shipments.any { s ->
            pickup.shipments.any { p -> p.shipmentId == s.shipmentId || (s.refTaskId != 0L && s.refTaskId == p.taskId) }
        }
    }

    fun getPlanPickups(plan: DeliveryPlan): List<DeliveryAdress> = plan.addresses.filter { isAddressPickupType(it) }

    fun getPlanDeliveries(plan: DeliveryPlan): List<DeliveryAdress> = plan.addresses.filter { it.isDelivery() }

    /**
     * True for a finished delivery (or direct) address whose first shipment has no transport
     * document photo.
     */
    fun checkIfTransportDocumentMissing(adr: DeliveryAdress, transportDocuments: List<DocumentModel>, plan: DeliveryPlan): Boolean {
        // Only DELIVERY and DIRECT addresses need the photo.
        if (adr.adressType != DeliveryAdressType.DELIVERY.type && adr.adressType != DeliveryAdressType.DIRECT.type) {
            return false
        }
        if (getAdrStatus(adr, plan) != DeliveryStatus.COMPLETED_CONFIRMED) {
            return false
        }
        // No shipment means no photo can match, so it counts as missing.
        val shipment = adr.shipments.firstOrNull() ?: return true
        // A photo matches by the shipment's task id and the TRANSPORT_DOCUMENT type.
        return transportDocuments.none { it.objId == shipment.taskId && it.documentType == DocumentType.TRANSPORT_DOCUMENT }
    }

    /**
     * Colour resource of the status bar for a DeliveryStatus code.
     */
    fun convertStatusToBgColor(status: Int): Int {
        // Codes outside the listed statuses get st_black_light.
        return when (DeliveryStatus.from(status)) {
            DeliveryStatus.CREATED, DeliveryStatus.DOWNLOADED -> R.color.text_color_gray
            DeliveryStatus.ACCEPTED -> R.color.st_bblue
            DeliveryStatus.WAIT_TO_START -> R.color.st_yellow
            DeliveryStatus.STARTED -> R.color.st_orange
            DeliveryStatus.COMPLETED, DeliveryStatus.COMPLETED_CONFIRMED -> R.color.st_green
            DeliveryStatus.CANCELED, DeliveryStatus.CANCELED_WWW, DeliveryStatus.TO_DELETE,
            DeliveryStatus.NOT_PASSED, DeliveryStatus.RETURN -> R.color.st_red
            else -> R.color.st_black_light
        }
    }

    /**
     * Called when a dispatcher reminder fires: names the address for TaskStatusReceiver, which
     * asks the driver.
     */
    fun showContactDispatcher(address: DeliveryAdress, plan: DeliveryPlan) {
        AppMain.adrToCheck = address.adressId
        AppMain.planToCheck = plan.planId
        // Explicit intent, so only TaskStatusReceiver gets it.
        AppMain.instance.sendBroadcast(Intent(AppMain.instance, TaskStatusReceiver::class.java))
    }
}
