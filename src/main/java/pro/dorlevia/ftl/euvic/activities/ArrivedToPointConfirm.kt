/*
 * Confirms arrival at a delivery address from a dialog. It stores the arrived status for the
 * address and plan, closes the dialog, redraws the pallets screen when that is the host, and
 * removes the notification.
 */
package pro.dorlevia.ftl.euvic.activities

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.core.helpers.dialogs.SmarterCancelDialog
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.logic.ARRIVED_TO_POINT_ID
import pro.dorlevia.ftl.euvic.core.logic.NotificationLogic
import pro.dorlevia.ftl.euvic.core.models.DeliveryAdress
import pro.dorlevia.ftl.euvic.core.models.DeliveryPlan

internal class ArrivedToPointConfirm(private val currAdr: DeliveryAdress, private val plan: DeliveryPlan, private val activity: ActivityBase, private val id: String) : Function1<SmarterCancelDialog, Unit> {
    override fun invoke(alert: SmarterCancelDialog) {
        DeliveryLogic.instance.setArrivedToPointStatus(currAdr, plan)
        alert.dismiss()
        // Resets the global AppMain flag only after the status is saved, so the flag reads false
        // once this dialog is gone.
        AppMain.confirmationDialogShown = false

        if (activity is PalletsActivity) {
            activity.refreshLayout()
        }

        NotificationLogic.instance.removeNotification(id, ARRIVED_TO_POINT_ID)
    }
}
