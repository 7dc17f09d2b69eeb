/*
 * Cancel-path twin of the question removal: it dismisses the dialog, removes the notification
 * under the arrived-to-point id, and calls removeFromQuestionDialogQue with the same id.
 */
package pro.dorlevia.ftl.euvic.activities

import pro.dorlevia.ftl.euvic.core.helpers.dialogs.SmarterCancelDialog
import pro.dorlevia.ftl.euvic.core.logic.ARRIVED_TO_POINT_ID
import pro.dorlevia.ftl.euvic.core.logic.NotificationLogic

internal class ContactDialogRemoveQuestionOnCancel(private val id: String, private val activity: ActivityBase) : Function1<SmarterCancelDialog, Unit> {
    override fun invoke(alert: SmarterCancelDialog) {
        alert.dismiss()
        NotificationLogic.instance.removeNotification(id, ARRIVED_TO_POINT_ID)
        activity.removeFromQuestionDialogQue(id)
    }
}
