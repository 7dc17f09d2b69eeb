package pro.dorlevia.ftl.euvic.activities

import pro.dorlevia.ftl.euvic.core.helpers.dialogs.SmarterCancelDialog
import pro.dorlevia.ftl.euvic.core.models.DeliveryPlan

internal class DispatcherQuestionRedialWithPlan(private val activity: ActivityBase, private val phone: String, private val plan: DeliveryPlan) : (SmarterCancelDialog) -> Unit {
    override fun invoke(dialog: SmarterCancelDialog) {
        // Dismisses first, then reopens the contact dialog tied to this plan.
        dialog.dismiss()
        activity.showContactDispatcherDialog(phone, plan)
    }

}
