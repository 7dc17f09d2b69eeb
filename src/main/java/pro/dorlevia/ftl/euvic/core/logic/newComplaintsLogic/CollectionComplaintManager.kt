/*
 * Serves collection-pack complaints. It lists the session user's complaints of that type, and on
 * submit passes the note and the held activity to a message-based complaint logic chosen by
 * resolveComplaintLogic.
 */
package pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic

import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.complaintsLogic.INewComplaintLogic
import pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.basicLogics.BasicWithMessageComplaintLogic
import pro.dorlevia.ftl.euvic.core.models.ComplaintData
import pro.dorlevia.ftl.euvic.core.models.enums.NewComplaintTypeEnum

class CollectionComplaintManager(val activity: ActivityBase) :
    NewComplaintLogicBase(), IComplaintManager {

    override fun processComplaint(complaintCode: String, note: String) {
        resolveComplaintLogic(complaintCode)
            .processComplaint(activity, note)
    }

    override fun resolveComplaintLogic(complaintCode: String): INewComplaintLogic {
        // The code is not checked, so every call gets a new BasicWithMessageComplaintLogic.
        return BasicWithMessageComplaintLogic()
    }

    override fun loadComplaintItems(): List<ComplaintData> {
        // Gives a new list, empty when no complaint type equals COLLECTION_PACK's type.
        return AppLogic.instance.sessionLogic.user.complaint
            .filter { it.type == NewComplaintTypeEnum.COLLECTION_PACK.type }
    }
}
