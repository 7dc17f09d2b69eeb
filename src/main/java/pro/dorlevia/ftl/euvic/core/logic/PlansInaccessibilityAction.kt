/*
 * Shows an info dialog with the uwaga title and plans_proccessing_in_progress text, closed via
 * DismissInaccessibilityDialog; its () -> Unit shape fits the onSyncInaccessible parameter of
 * downloadPlans.
 */
package pro.dorlevia.ftl.euvic.core.logic

import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.activities.ActivityBase

class PlansInaccessibilityAction(private val activity: ActivityBase) : () -> Unit {
    override fun invoke() {
        val title = activity.getString(R.string.uwaga)
        val info = activity.getString(R.string.plans_proccessing_in_progress)
        activity.showInfoDialog(title, info, DismissInaccessibilityDialog)
    }
}
