package pro.dorlevia.ftl.euvic.activities

import pro.dorlevia.ftl.euvic.core.helpers.dialogs.SmarterCancelDialog

internal class DispatcherQuestionRedial(private val activity: ActivityBase, private val phone: String) : (SmarterCancelDialog) -> Unit {
    override fun invoke(dialog: SmarterCancelDialog) {
        // Dismisses the question dialog before opening the contact dialog so the two never stack.
        dialog.dismiss()
        activity.showContactDispatcherDialog(phone)
    }
}
