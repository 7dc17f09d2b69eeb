/*
 * Handles a pickup complaint for something not found: processComplaint ignores its note and opens
 * the note dialog, and processNextSteps returns the user to the task screen.
 */
package pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.pickupLogics

import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.activities.TasksActivity
import pro.dorlevia.ftl.euvic.core.logic.complaintsLogic.INewComplaintLogic
import pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.NewComplaintLogicBase

class NotFoundPickUpComplaintLogic: NewComplaintLogicBase(), INewComplaintLogic {
    override fun processComplaint(activity: ActivityBase, note: String) {
        showNoteDialog(activity = activity)
    }

    override fun processNextSteps(activity: ActivityBase) {
        // The screen switch is posted through runOnUiThread, so the caller does not need to be on
        // the UI thread.
        activity.runOnUiThread {
            activity.switchScreen(TasksActivity::class.java)
            }
    }
}
