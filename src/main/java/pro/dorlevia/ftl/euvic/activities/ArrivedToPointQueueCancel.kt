/*
 * Negative action for the queue form of the arrived-to-point dialog: it closes the dialog and
 * removes the notification for this id, leaving delivery status untouched.
 */
package pro.dorlevia.ftl.euvic.activities

import pro.dorlevia.ftl.euvic.core.helpers.dialogs.SmarterCancelDialog
import pro.dorlevia.ftl.euvic.core.logic.ARRIVED_TO_POINT_ID
import pro.dorlevia.ftl.euvic.core.logic.NotificationLogic

internal class ArrivedToPointQueueCancel(private val id: String) : Function1<SmarterCancelDialog, Unit> {
    override fun invoke(alert: SmarterCancelDialog) {
        alert.dismiss()
        NotificationLogic.instance.removeNotification(id, ARRIVED_TO_POINT_ID)
    }
}
