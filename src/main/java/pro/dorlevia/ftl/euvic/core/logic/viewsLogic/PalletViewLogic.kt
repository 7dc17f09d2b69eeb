/*
 * Shows, hides and labels the two action buttons for the address and plan selected in AppLogic,
 * and moves that address through its delivery statuses when a button is pressed. updateButton
 * reads DeliveryLogic's status for the address, and whether it is a pickup, to choose a start
 * label, a finish label or hidden buttons. onBtnClick reads the same selection. While the first
 * shipment has not arrived, a click records only the arrival. Otherwise it advances ACCEPTED or
 * WAIT_TO_START to STARTED and anything else to COMPLETED_CONFIRMED, sending the user to signing
 * first when a signature is still owed. Both methods do nothing further when no address or plan is
 * selected.
 */
package pro.dorlevia.ftl.euvic.core.logic.viewsLogic

import android.view.View
import android.widget.Button
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.activities.DeliveryTaskActivity
import pro.dorlevia.ftl.euvic.activities.PalletsActivity
import pro.dorlevia.ftl.euvic.activities.SignatureActivity
import pro.dorlevia.ftl.euvic.activities.TasksActivity
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.logic.LogicBase
import pro.dorlevia.ftl.euvic.core.logic.ARRIVED_TO_POINT_ID
import pro.dorlevia.ftl.euvic.core.logic.NotificationLogic
import pro.dorlevia.ftl.euvic.core.logic.StatusLogic
import pro.dorlevia.ftl.euvic.core.logic.cancelTimerForTasks
import pro.dorlevia.ftl.euvic.core.logic.setAlertForTask
import pro.dorlevia.ftl.euvic.core.models.DeliveryAdress
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryStatus

class PalletViewLogic(val view: View) : LogicBase() {

    /**
     * Each branch gives both button ids the same visibility and text, so whichever of them the
     * layout holds is updated; a missing view is skipped by the safe calls.
     */
    fun updateButton(activity: ActivityBase) {
        val adr = AppLogic.instance.selectedAdress ?: return
        val plan = AppLogic.instance.selectedPlan ?: return
        // Only the first shipment's id is used to find the pickups that belong with this address.
        val shipmentId = adr.shipments.firstOrNull()?.shipmentId
        val currentStatus = DeliveryLogic.instance.getAdrStatus(adr, plan)
        // A delivery can be started only when no matching pickup exists or one of them is already completed
        val possibleToFinishDelivery: Boolean =
                if (DeliveryLogic.instance.isAddressPickupType(adr)) {
                    // A pickup is never a finishable delivery; the pickup branch below decides its
                    // buttons on its own.
                    false
                } else {
                    val pickupAddresses = plan.addresses.filter {
                        it.shipments.any { it.shipmentId == shipmentId } && DeliveryLogic.instance.isAddressPickupType(it)
                    }
                    // Example: if a delivery shares its shipment id with two pickups and one of
                    // them is COMPLETED_CONFIRMED, this is true; if both are unfinished, it is
                    // false and the buttons are hidden.
                    pickupAddresses.isEmpty() ||
                            pickupAddresses.any { DeliveryLogic.instance.getAdrStatus(it, plan) == DeliveryStatus.COMPLETED_CONFIRMED }
                }
        when (currentStatus) {
            DeliveryStatus.ACCEPTED, DeliveryStatus.WAIT_TO_START -> {
                if (DeliveryLogic.instance.isAddressPickupType(adr)) {
                    if (DeliveryLogic.instance.getAdrStatus(adr, plan) == DeliveryStatus.COMPLETED_CONFIRMED) {
                        view.findViewById<Button>(R.id.activity_pickup_confirm_button)?.visibility = View.GONE
                        view.findViewById<Button>(R.id.activity_delivery_task_button)?.visibility = View.GONE
                    } else {
                        view.findViewById<Button>(R.id.activity_pickup_confirm_button)?.visibility = View.VISIBLE
                        view.findViewById<Button>(R.id.activity_pickup_confirm_button)?.text = getBtnStartTextByTaskType(adr, activity)
                        view.findViewById<Button>(R.id.activity_delivery_task_button)?.visibility = View.VISIBLE
                        view.findViewById<Button>(R.id.activity_delivery_task_button)?.text = getBtnStartTextByTaskType(adr, activity)
                    }
                } else if (adr.isDelivery() && possibleToFinishDelivery) {
                    view.findViewById<Button>(R.id.activity_pickup_confirm_button)?.visibility = View.VISIBLE
                    view.findViewById<Button>(R.id.activity_pickup_confirm_button)?.text = getBtnStartTextByTaskType(adr, activity)
                    view.findViewById<Button>(R.id.activity_delivery_task_button)?.visibility = View.VISIBLE
                    view.findViewById<Button>(R.id.activity_delivery_task_button)?.text = getBtnStartTextByTaskType(adr, activity)
                } else {
                    // This covers non-delivery addresses and deliveries still waiting on their
                    // pickup.
                    view.findViewById<Button>(R.id.activity_pickup_confirm_button)?.visibility = View.GONE
                    view.findViewById<Button>(R.id.activity_delivery_task_button)?.visibility = View.GONE
                }
            }
            // A started address offers the finish label whatever the state of its pickups.
            DeliveryStatus.STARTED -> {
                view.findViewById<Button>(R.id.activity_pickup_confirm_button)?.visibility = View.VISIBLE
                view.findViewById<Button>(R.id.activity_pickup_confirm_button)?.text = getBtnEndTextByTaskType(adr, activity)
                view.findViewById<Button>(R.id.activity_delivery_task_button)?.visibility = View.VISIBLE
                view.findViewById<Button>(R.id.activity_delivery_task_button)?.text = getBtnEndTextByTaskType(adr, activity)
            }
            else -> {
                // Any other status, such as COMPLETED_CONFIRMED, hides both buttons.
                view.findViewById<Button>(R.id.activity_pickup_confirm_button)?.visibility = View.GONE
                view.findViewById<Button>(R.id.activity_delivery_task_button)?.visibility = View.GONE
            }
        }
    }

    /**
     * Uses the same test as onlyArrival in onBtnClick, so the label matches what the click will
     * do. An arrival prompt wins over the start prompt, and an address with no shipments goes
     * straight to the pickup or delivery start text.
     */
    private fun getBtnStartTextByTaskType(adr: DeliveryAdress, activity: ActivityBase): String {
        val shipment = adr.shipments.firstOrNull()
        return when {
            shipment != null && !shipment.arrivedToPoint -> activity.getString(R.string.potwierdz_przyjazd)
            DeliveryLogic.instance.isAddressPickupType(adr) -> activity.getString(R.string.confirm_start_pickup)
            else -> activity.getString(R.string.confirm_start_delivery)
        }
    }

    /**
     * Joins R.string.zakoncz_czynnosc with a space and then R.string.zaladunku for pickups or
     * R.string.rozladunku for every other address.
     */
    private fun getBtnEndTextByTaskType(adr: DeliveryAdress, activity: ActivityBase): String {
        return when {
            DeliveryLogic.instance.isAddressPickupType(adr) -> activity.getString(R.string.zakoncz_czynnosc) + " " + activity.getString(R.string.zaladunku)
            else -> activity.getString(R.string.zakoncz_czynnosc) + " " + activity.getString(R.string.rozladunku)
        }
    }

    /**
     * With isDutyOrHarbor set, the status steps are skipped and the address is completed directly
     * through confirmActionForOthers.
     */
    fun onBtnClick(activity: ActivityBase, isDutyOrHarbor: Boolean = false) {
        // The loading dialog is shown before the null checks, which close it when they return.
        // The signature redirect leaves it open, because clearDialogs runs only at the end.
        activity.showLoadingDialog(activity.getString(R.string.prosze_czekac))
        val adr = AppLogic.instance.selectedAdress ?: return activity.clearDialogs()
        val plan = AppLogic.instance.selectedPlan ?: return activity.clearDialogs()
        if (isDutyOrHarbor) {
            confirmActionForOthers(activity, adr)
        } else {
            val currentStatus = DeliveryLogic.instance.getAdrStatus(adr, plan)
            // Example: WAIT_TO_START gives STARTED, while STARTED or any other status gives
            // COMPLETED_CONFIRMED.
            val nextStatus = if (currentStatus == DeliveryStatus.ACCEPTED || currentStatus == DeliveryStatus.WAIT_TO_START) {
                DeliveryStatus.STARTED
            } else {
                DeliveryStatus.COMPLETED_CONFIRMED
            }
            val shipment = adr.shipments.firstOrNull()
            // Computed before any status change, so it decides both this branch and the final
            // screen switch below.
            val onlyArrival = shipment != null && !shipment.arrivedToPoint
            if (onlyArrival) {
                val shipments = adr.shipments
                // The arrival status carries the task ids of every shipment at the address, not
                // just the first one.
                StatusLogic.registerStatus(
                        StatusLogic.buildArrivalToPointStatus(
                                -1L,
                                shipments.map { it.taskId }
                        )
                )
                // One UTC timestamp is taken once and written to every shipment, so they all share
                // the same manual start time.
                val calendar = DateHelper.utcCalendar()
                shipments.forEach {
                    it.locationDataStartTimeManual = calendar.timeInMillis
                    it.arrivedToPoint = true
                }
                // After arrival the address sits at WAIT_TO_START, so the next updateButton shows
                // the start label instead of the arrival label.
                DeliveryLogic.instance.setAdrStatus(
                        activity,
                        plan.planId,
                        adr,
                        DeliveryStatus.WAIT_TO_START,
                        false
                )
                if (shipments.any()) {
                    DeliveryLogic.instance.setAlertForTask(shipments.first(), adr, plan)
                }
                // Example: plan 12 and address 34 give a tag starting with "12_34_", followed by
                // the address type.
                val notificationTag = "${plan.planId}_${adr.adressId}_${adr.adressType}"
                NotificationLogic.instance.removeNotification(notificationTag, ARRIVED_TO_POINT_ID)
                AppMain.confirmationDialogShown = false
                AppMain.planToCheck = plan.planId
                AppMain.adrToCheck = adr.adressId

                // Only these two screens redraw right away; other activities keep their current
                // layout.
                if (activity is PalletsActivity || activity is DeliveryTaskActivity) {
                    activity.refreshLayout()
                }
            } else {
                // The status is left unchanged here; completion waits until signing is done.
                if (nextStatus == DeliveryStatus.COMPLETED_CONFIRMED && adr.sign.exist && !adr.sign.done && adr.isDelivery()) {
                    activity.switchScreen(SignatureActivity::class.java)
                    return
                }
                DeliveryLogic.instance.setAdrStatus(
                        activity,
                        plan.planId,
                        adr,
                        nextStatus,
                        true
                )
                // Starting cancels the timers of all the address's task ids, while completing
                // leaves them untouched.
                AppLogic.instance.selectedAdress?.apply {
                    if (nextStatus == DeliveryStatus.STARTED) {
                        DeliveryLogic.instance.cancelTimerForTasks(this.shipments.map { it.taskId })
                    }
                }
            }
            // Only a completion leaves for the tasks list; a click that just recorded the arrival
            // stays on this screen.
            if (nextStatus == DeliveryStatus.COMPLETED_CONFIRMED && !onlyArrival) {
                activity.switchScreen(TasksActivity::class.java)
            }
        }
        activity.clearDialogs()
    }

    /**
     * Completes the address without a start step, using the same signature check as the main path.
     * The signature redirect returns here, after which onBtnClick still clears the loading dialog.
     * With no selected plan, the method returns without switching screens. Any exception is logged
     * and swallowed, so the user stays on the current screen.
     */
    private fun confirmActionForOthers(activity: ActivityBase, selectedAdr: DeliveryAdress) {
        try {
            if (selectedAdr.sign.exist && !selectedAdr.sign.done && selectedAdr.isDelivery()) {
                activity.switchScreen(SignatureActivity::class.java)
                return
            }
            DeliveryLogic.instance.setAdrStatus(activity, AppLogic.instance.selectedPlan?.planId ?: return, selectedAdr, DeliveryStatus.COMPLETED_CONFIRMED)
            activity.switchScreen(TasksActivity::class.java)
        } catch (e: Exception) {
            AppMain.instance.logger.exception("err in display other tt dialog", e)
        }
    }


}
