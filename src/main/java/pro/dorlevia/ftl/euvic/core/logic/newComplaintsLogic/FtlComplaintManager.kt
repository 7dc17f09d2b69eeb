/*
 * Supplies the FTL complaint types for the current user and hands processing of a chosen code to
 * FtlComplaintLogic, using the activity passed in. On line plans the BR_TOW_FTL type is left out
 * of the list.
 */
package pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic

import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.complaintsLogic.INewComplaintLogic
import pro.dorlevia.ftl.euvic.core.models.ComplaintData
import pro.dorlevia.ftl.euvic.core.models.enums.NewComplaintTypeEnum
import pro.dorlevia.ftl.euvic.core.models.enums.PlanTypeEnum

class FtlComplaintManager(val activity: ActivityBase) : NewComplaintLogicBase(), IComplaintManager {
    override fun processComplaint(complaintCode: String, note: String) {
        resolveComplaintLogic(complaintCode).processComplaint(activity, note)
    }

    override fun resolveComplaintLogic(complaintCode: String): INewComplaintLogic {
        // A new FtlComplaintLogic is returned for every code.
        return FtlComplaintLogic()
    }

    override fun loadComplaintItems(): List<ComplaintData> {
        val existingPlan = AppLogic.instance.selectedPlan

        // With a line plan, FTL items coded BR_TOW_FTL are dropped. With no plan or any other plan
        // type, every FTL-typed item is kept.
        val complaintDataList = if (existingPlan != null && existingPlan.planType == PlanTypeEnum.LINE.type) {
            AppLogic.instance.sessionLogic.user.complaint.filter { c -> c.type == NewComplaintTypeEnum.FTL.type }.filter { c -> c.code != "BR_TOW_FTL" }
        } else {
            AppLogic.instance.sessionLogic.user.complaint.filter { c -> c.type == NewComplaintTypeEnum.FTL.type }
        }

        return complaintDataList
    }
}
