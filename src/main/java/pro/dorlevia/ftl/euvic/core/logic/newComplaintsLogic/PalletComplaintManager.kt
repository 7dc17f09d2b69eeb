/*
 * Offers the pallet complaint types and hands each pallet complaint to PalletsComplaintLogic,
 * together with the activity given to the constructor. loadComplaintItems keeps only those entries
 * in the session user's complaint list whose type equals PALLETS's type. processComplaint resolves
 * a logic object and forwards the activity and note to it.
 */
package pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic

import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.complaintsLogic.INewComplaintLogic
import pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.basicLogics.PalletsComplaintLogic
import pro.dorlevia.ftl.euvic.core.models.ComplaintData
import pro.dorlevia.ftl.euvic.core.models.enums.NewComplaintTypeEnum

class PalletComplaintManager(val activity: ActivityBase) : NewComplaintLogicBase(), IComplaintManager {
    override fun processComplaint(complaintCode: String, note: String) {
        val logic = resolveComplaintLogic(complaintCode)
        logic.processComplaint(activity, note)
    }

    /**
     * The code is ignored, and a new PalletsComplaintLogic is created on every call.
     */
    override fun resolveComplaintLogic(complaintCode: String): INewComplaintLogic {
        return PalletsComplaintLogic()
    }

    public override fun loadComplaintItems(): List<ComplaintData> {
        return AppLogic.instance.sessionLogic.user.complaint.filter { complaint ->
            complaint.type == NewComplaintTypeEnum.PALLETS.type
        }
    }
}
