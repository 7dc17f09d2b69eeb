/*
 * Replaces BasicComplaintLogic's direct screen switch with an info dialog titled R.string.uwaga;
 * PalletsActivity opens only when the user confirms it, which also dismisses the dialog.
 */
package pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.basicLogics

import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.activities.PalletsActivity
import pro.dorlevia.ftl.euvic.core.logic.complaintsLogic.INewComplaintLogic

class BasicWithMessageComplaintLogic : BasicComplaintLogic(), INewComplaintLogic {
    override fun processNextSteps(activity: ActivityBase) {
        activity.showInfoDialog(
            activity.getString(R.string.uwaga),
            activity.getString(R.string.wymagany_kontakt_dyspozytor)
        ) {
            it.dismiss()
            activity.switchScreen(PalletsActivity::class.java)
        }
    }
}
