/*
 * Records a delivery status for a plan, writes it onto the stored plan and every shipment under
 * its addresses, and saves the database. It then optionally swaps the selected plan for the
 * updated copy and refreshes the current screen before calling onSuccess.
 */
package pro.dorlevia.ftl.euvic.core.logic

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.core.models.DeliveryPlan
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryStatus

// Registers the plan status and applies it to the stored plan and all its shipments
internal suspend fun DeliveryLogic.applyPlanAndTasksStatus(
        plan: DeliveryPlan,
        deliveryStatus: DeliveryStatus,
        refreshCurrentPlan: Boolean,
        onSuccess: (() -> Unit)? = null
) {
    StatusLogic.registerStatus(
            StatusLogic.buildPlanStatus(plan.planId, plan.planNumber, deliveryStatus)
    )

    // If the plan is missing from the store, the status stays registered but nothing is saved or
    // refreshed and onSuccess is not called.
    val currentPlan = getPlanById(plan.planId) ?: return
    currentPlan.status = deliveryStatus.status
    currentPlan.addresses.forEach { address ->
        address.shipments.forEach { shipment ->
            shipment.status = deliveryStatus.status
        }
    }
    AppMain.instance.deliveryDb.saveDb()

    if (refreshCurrentPlan && (AppLogic.instance.selectedPlan?.planId ?: 0) == currentPlan.planId) {
        AppLogic.instance.selectedPlan = currentPlan
    }

    AppMain.instance.currentActivity?.runOnUiThread {
        AppMain.instance.currentActivity?.refreshLayout()
        AppMain.instance.currentActivity?.hideProgressDialog()
    }

    onSuccess?.invoke()
}
