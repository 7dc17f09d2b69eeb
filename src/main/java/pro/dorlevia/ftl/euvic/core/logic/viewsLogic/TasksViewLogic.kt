/*
 * Controls the tasks screen's confirm button, showing it only while the selected plan's status is
 * CREATED or DOWNLOADED.
 */
package pro.dorlevia.ftl.euvic.core.logic.viewsLogic

import android.view.View
import android.widget.Button
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.LogicBase
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryStatus

class TasksViewLogic(val view: View) : LogicBase() {

    /**
     * With no selected plan nothing is changed, so the button keeps its previous visibility.
     */
    fun updatePanel() {
        AppLogic.instance.selectedPlan?.apply {
            if (status == DeliveryStatus.CREATED.status || status == DeliveryStatus.DOWNLOADED.status) {
                view.findViewById<Button>(R.id.activity_tasks_confirm_button)?.visibility = View.VISIBLE
            } else {
                view.findViewById<Button>(R.id.activity_tasks_confirm_button)?.visibility = View.GONE
            }
        }
    }
}
