/*
 * Handles document complaints. It filters the session user's complaints to the DOC type, and on
 * submit passes the note and the held activity to a document-specific complaint logic.
 */
package pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic

import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.complaintsLogic.INewComplaintLogic
import pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.basicLogics.DocumentsComplaintLogic
import pro.dorlevia.ftl.euvic.core.models.ComplaintData
import pro.dorlevia.ftl.euvic.core.models.enums.NewComplaintTypeEnum

class DocumentsComplaintManager(val activity: ActivityBase) :
    NewComplaintLogicBase(), IComplaintManager {

    override fun processComplaint(complaintCode: String, note: String) {
        resolveComplaintLogic(complaintCode).processComplaint(activity, note)
    }

    override fun resolveComplaintLogic(complaintCode: String): INewComplaintLogic {
        // The code is ignored, so all document complaints share this handling through a fresh
        // instance.
        return DocumentsComplaintLogic()
    }

    override fun loadComplaintItems(): List<ComplaintData> {
        // Returns a new filtered list, empty if no complaint has the DOC type.
        return AppLogic.instance.sessionLogic.user.complaint.filter { it.type == NewComplaintTypeEnum.DOC.type }
    }
}
