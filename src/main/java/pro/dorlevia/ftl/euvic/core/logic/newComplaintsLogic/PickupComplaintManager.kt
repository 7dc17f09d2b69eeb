/*
 * Handles pickup-warehouse complaints for the activity given to the constructor.
 * loadComplaintItems keeps the entries in the session user's complaint list whose type matches
 * PICKUP_WAREHOUSE. processComplaint picks a logic object by complaint code and passes it the
 * activity and note.
 */
package pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic

import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.complaintsLogic.INewComplaintLogic
import pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.basicLogics.DamagedComplaintLogic
import pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.basicLogics.NotFoundComplaintLogic
import pro.dorlevia.ftl.euvic.core.models.ComplaintData
import pro.dorlevia.ftl.euvic.core.models.enums.NewComplaintTypeEnum

class PickupComplaintManager(val activity: ActivityBase) : NewComplaintLogicBase(), IComplaintManager {
    public override fun loadComplaintItems(): List<ComplaintData> {
        return AppLogic.instance.sessionLogic.user.complaint.filter { complaint ->
            complaint.type == NewComplaintTypeEnum.PICKUP_WAREHOUSE.type
        }
    }

    override fun processComplaint(complaintCode: String, note: String) {
        val logic = resolveComplaintLogic(complaintCode)
        logic.processComplaint(activity, note)
    }

    override fun resolveComplaintLogic(complaintCode: String): INewComplaintLogic {
        // Only the exact code "BR_ZA" gets NotFoundComplaintLogic; any other code, empty included,
        // gets DamagedComplaintLogic, with a new instance on each call.
        return if (complaintCode == "BR_ZA") NotFoundComplaintLogic() else DamagedComplaintLogic()
    }
}
