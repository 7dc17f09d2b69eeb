/*
 * Contract with two steps for handling a complaint from a screen, where each call receives the
 * ActivityBase.
 */
package pro.dorlevia.ftl.euvic.core.logic.complaintsLogic

import pro.dorlevia.ftl.euvic.activities.ActivityBase

interface IComplaintLogic {
    fun processComplaint(activity: ActivityBase)
    fun processNextSteps(activity: ActivityBase)
}
