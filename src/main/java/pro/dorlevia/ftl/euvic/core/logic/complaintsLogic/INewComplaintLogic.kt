/*
 * Contract for a new complaint: processComplaint also takes the note text, and processNextSteps
 * continues the flow.
 */
package pro.dorlevia.ftl.euvic.core.logic.complaintsLogic

import pro.dorlevia.ftl.euvic.activities.ActivityBase

interface INewComplaintLogic {
    fun processComplaint(activity: ActivityBase, note: String)
    fun processNextSteps(activity: ActivityBase)
}
