/*
 * Acts on the plans callback by switching to the UI thread, counting stored plans and then showing
 * a no-plans dialog or refreshing the layout. The count is logic.countOfNewPlans when every stored
 * plan is CREATED or DOWNLOADED, and the stored list size otherwise. Every branch hides the
 * progress dialog.
 */
package pro.dorlevia.ftl.euvic.core.logic

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.core.api.responseModels.DeliveryPlan
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryStatus

class PlansSuccessAction(
    private val activity: ActivityBase,
    private val logic: DeliveryLogic
) : OnSuccess {

    override fun invoke(plans: List<DeliveryPlan>) {
        activity.runOnUiThread {
            try {
                val plansInDb = AppMain.instance.deliveryDb.items
                // when every stored plan is still new, ask the logic for the count instead
                val allCreatedOrDownloaded = plansInDb.all { logic.getPlanStatus(it) == DeliveryStatus.CREATED || logic.getPlanStatus(it) == DeliveryStatus.DOWNLOADED }
                // Example: three stored plans with one past DOWNLOADED give 3; an empty database
                // passes all() and so falls back to countOfNewPlans.
                val plansCreatedOrDownloadedAmount = if (allCreatedOrDownloaded) logic.countOfNewPlans else plansInDb.size
                if (plansCreatedOrDownloadedAmount == 0) {
                    activity.hideProgressDialog()
                    val title = activity.getString(R.string.uwaga)
                    val info = activity.getString(R.string.brak_planow_info)
                    activity.showInfoDialog(title, info, DismissNoPlansDialog)

                    AppMain.instance.logger.info("No plans")
                } else {
                    AppMain.instance.logger.info("PlanCount: $plansCreatedOrDownloadedAmount")
                    activity.hideProgressDialog()
                    activity.refreshLayout()
                }
            } catch (e: Exception) {
                activity.hideProgressDialog()
                AppMain.instance.logger.exception("plansChecking", e)
                AppMain.instance.logger.exception("err in plansChecking", e)
                activity.refreshLayout()
            }
        }
    }
}
