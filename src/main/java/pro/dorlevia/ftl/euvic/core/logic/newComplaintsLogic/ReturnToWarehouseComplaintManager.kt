/*
 * Handles back-to-warehouse complaints for the activity given to the constructor.
 * loadComplaintItems keeps the entries in the session user's complaint list whose type matches
 * BACK_TO_WAREHOUSE, and processComplaint passes the activity and note to
 * ReturnToWarehouseComplaintLogic.
 */
package pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic

import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.complaintsLogic.INewComplaintLogic
import pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.deliveryLogics.ReturnToWarehouseComplaintLogic
import pro.dorlevia.ftl.euvic.core.models.ComplaintData
import pro.dorlevia.ftl.euvic.core.models.enums.NewComplaintTypeEnum

class ReturnToWarehouseComplaintManager(val activity: ActivityBase) : NewComplaintLogicBase(), IComplaintManager {

    /**
     * This overload, taking a code and a note, comes from IComplaintManager; the processComplaint
     * inherited from the base class, which takes an activity, is a separate method.
     */
    override fun processComplaint(complaintCode: String, note: String) {
        val logic = resolveComplaintLogic(complaintCode)
        logic.processComplaint(activity, note)
    }

    /**
     * Every code, empty included, maps to a new ReturnToWarehouseComplaintLogic.
     */
    override fun resolveComplaintLogic(complaintCode: String): INewComplaintLogic {
        return ReturnToWarehouseComplaintLogic()
    }

    public override fun loadComplaintItems(): List<ComplaintData> {
        return AppLogic.instance.sessionLogic.user.complaint.filter { complaint ->
            complaint.type == NewComplaintTypeEnum.BACK_TO_WAREHOUSE.type
        }
    }
}
