/*
 * Collects a complaint note through a text dialog. Accepting the dialog saves the complaint
 * through the inherited saveComplaint and then opens the documents screen, while processNextSteps
 * leads to the pallets screen.
 */
package pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.deliveryLogics

import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.activities.ComplaintDocumentsActivity
import pro.dorlevia.ftl.euvic.activities.PalletsActivity
import pro.dorlevia.ftl.euvic.core.helpers.ContextHelper
import pro.dorlevia.ftl.euvic.core.logic.complaintsLogic.INewComplaintLogic
import pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.NewComplaintLogicBase

class NotFoundComplaintLogic : NewComplaintLogicBase(), INewComplaintLogic {
    /**
     * The note argument is ignored; the saved note is whatever the user enters in the dialog.
     */
    override fun processComplaint(activity: ActivityBase, note: String) {
        val hint = activity.getString(R.string.wprowadz_uwagi)
        ContextHelper.displayEditTextDialog(activity, hint, {
            saveComplaint(activity, it)
            activity.switchScreen(ComplaintDocumentsActivity::class.java)
        }, acceptCancelBtn = false)
    }

    override fun processNextSteps(activity: ActivityBase) {
        // runOnUiThread lets this be called from a background thread, since the screen switch must
        // happen on the UI thread.
        activity.runOnUiThread {
            activity.switchScreen(PalletsActivity::class.java)
        }
    }
}
