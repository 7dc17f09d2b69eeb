package pro.dorlevia.ftl.euvic.activities

import pro.dorlevia.ftl.euvic.core.helpers.dialogs.SmarterCancelDialog

internal class DispatcherQuestionQueueCheck(private val activity: ActivityBase) : (SmarterCancelDialog) -> Unit {
    override fun invoke(dialog: SmarterCancelDialog) {
        // Passes an empty tag and zero, the neutral arguments for a queue check.
        dialog.dismiss()
        activity.checkQueuedNotifications("", 0)
    }
}
