/*
 * Handles collection-shipment complaints. It filters the session user's complaints by that type,
 * and on submit sends the note and the activity to an address-and-message complaint logic from
 * resolveComplaintLogic.
 */
package pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic

import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.complaintsLogic.INewComplaintLogic
import pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.basicLogics.AdressMessageComplaintLogic
import pro.dorlevia.ftl.euvic.core.models.ComplaintData
import pro.dorlevia.ftl.euvic.core.models.enums.NewComplaintTypeEnum

class CollectionShipmentManager(val activity: ActivityBase) :
    NewComplaintLogicBase(), IComplaintManager {

    override fun processComplaint(complaintCode: String, note: String) {
        resolveComplaintLogic(complaintCode).processComplaint(activity, note)
    }

    override fun resolveComplaintLogic(complaintCode: String): INewComplaintLogic {
        // Any complaint code, empty included, yields a new AdressMessageComplaintLogic.
        return AdressMessageComplaintLogic()
    }

    override fun loadComplaintItems(): List<ComplaintData> {
        // Reads the user's complaint list at call time and keeps only entries whose type matches
        // COLLECTION_SHIPMENT.
        return AppLogic.instance.sessionLogic.user.complaint
            .filter { it.type == NewComplaintTypeEnum.COLLECTION_SHIPMENT.type }
    }
}
