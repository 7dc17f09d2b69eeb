/*
 * Base complaint flow: processComplaint saves through saveComplaint, whose body comes from
 * NewComplaintLogicBase or a subclass, then processNextSteps switches to TasksActivity.
 */
package pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.basicLogics

import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.activities.TasksActivity
import pro.dorlevia.ftl.euvic.core.logic.complaintsLogic.INewComplaintLogic
import pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.NewComplaintLogicBase

open class BasicComplaintLogic : NewComplaintLogicBase(), INewComplaintLogic {
    override fun processComplaint(activity: ActivityBase, note: String) {
        saveComplaint(activity, note)
        processNextSteps(activity)
    }

    override fun processNextSteps(activity: ActivityBase) {
        activity.switchScreen(TasksActivity::class.java)
    }
}
