package pro.dorlevia.ftl.euvic.activities

import pro.dorlevia.ftl.euvic.core.helpers.dialogs.SmarterCancelDialog
import pro.dorlevia.ftl.euvic.core.logic.NotificationLogic

internal class PlanDialogRemoveNotification(private val tag: String, private val infoType: Int) : (SmarterCancelDialog) -> Unit {
    override fun invoke(dialog: SmarterCancelDialog) {
        // Closed first, so the dialog goes even if removing the notification throws.
        dialog.dismiss()
        // Only infoType 0 maps to 3333.
        NotificationLogic.instance.removeNotification(tag, if (infoType == 0) 3333 else 2137)
    }
}
