/*
 * Queue form of the arrival confirmation. It saves the arrived status for the address and plan,
 * closes the dialog, clears the global confirmation flag and removes the notification under the
 * arrived-to-point channel.
 */
package pro.dorlevia.ftl.euvic.activities

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.core.helpers.dialogs.SmarterCancelDialog
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.logic.ARRIVED_TO_POINT_ID
import pro.dorlevia.ftl.euvic.core.logic.NotificationLogic
import pro.dorlevia.ftl.euvic.core.models.DeliveryAdress
import pro.dorlevia.ftl.euvic.core.models.DeliveryPlan

internal class ArrivedToPointQueueConfirm(private val currAdr: DeliveryAdress, private val plan: DeliveryPlan, private val activity: ActivityBase, private val id: String) : Function1<SmarterCancelDialog, Unit> {
    override fun invoke(alert: SmarterCancelDialog) {
        DeliveryLogic.instance.setArrivedToPointStatus(currAdr, plan)
        alert.dismiss()
        AppMain.confirmationDialogShown = false

        // The smart cast limits the refresh to PalletsActivity; any other ActivityBase host gets
        // no layout refresh here.
        if (activity is PalletsActivity) {
            activity.refreshLayout()
        }

        NotificationLogic.instance.removeNotification(id, ARRIVED_TO_POINT_ID)
    }
}
