/*
 * Positive action of the cancelled-plan dialog; it does the same work as the cancel action: it
 * closes the dialog and removes the notification by tag.
 */
package pro.dorlevia.ftl.euvic.activities

import pro.dorlevia.ftl.euvic.core.helpers.dialogs.SmarterCancelDialog
import pro.dorlevia.ftl.euvic.core.logic.CANCELLED_PLAN_CHANNEL
import pro.dorlevia.ftl.euvic.core.logic.NotificationLogic

internal class CancelledPlanConfirm(private val tag: String) : Function1<SmarterCancelDialog, Unit> {
    override fun invoke(alert: SmarterCancelDialog) {
        alert.dismiss()
        NotificationLogic.instance.removeNotification(tag, CANCELLED_PLAN_CHANNEL)
    }
}
