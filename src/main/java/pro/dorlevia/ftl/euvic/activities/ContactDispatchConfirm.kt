/*
 * Positive action of a contact dialog. It dismisses the dialog and clears the dispatcher
 * notification for this id, in that order. It then calls showContactDispatcherDialog with the
 * stored phone number, so a second dialog follows the first.
 */
package pro.dorlevia.ftl.euvic.activities

import pro.dorlevia.ftl.euvic.core.helpers.dialogs.SmarterCancelDialog
import pro.dorlevia.ftl.euvic.core.logic.CONTACT_DISPATCHER_ID
import pro.dorlevia.ftl.euvic.core.logic.NotificationLogic

/**
 * Clears contact notification kind 2 before opening the dispatcher dialog with the same number.
 */
internal class ContactDispatchConfirm(private val id: String, private val activity: ActivityBase, private val phoneNumber: String) : Function1<SmarterCancelDialog, Unit> {
    override fun invoke(alert: SmarterCancelDialog) {
        alert.dismiss()
        NotificationLogic.instance.removeNotification(id, CONTACT_DISPATCHER_ID)
        activity.showContactDispatcherDialog(phoneNumber)
    }
}
