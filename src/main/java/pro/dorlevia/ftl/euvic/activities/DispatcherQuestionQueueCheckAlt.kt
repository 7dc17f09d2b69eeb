package pro.dorlevia.ftl.euvic.activities

import pro.dorlevia.ftl.euvic.core.helpers.dialogs.SmarterCancelDialog

internal class DispatcherQuestionQueueCheckAlt(private val activity: ActivityBase) : (SmarterCancelDialog) -> Unit {
    override fun invoke(s: SmarterCancelDialog) {
        // Passes an empty tag and zero, the neutral arguments for a queue check.
        s.dismiss()
        activity.checkQueuedNotifications("", 0)
    }
}
