/*
 * Handles complaints about delivery to a warehouse. It lists the session user's complaints of that
 * type, and on submit picks one of two logics by complaint code before passing the note and
 * activity.
 */
package pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic

import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.complaintsLogic.INewComplaintLogic
import pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.basicLogics.DamagedComplaintLogic
import pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.basicLogics.NotFoundComplaintLogic
import pro.dorlevia.ftl.euvic.core.models.ComplaintData
import pro.dorlevia.ftl.euvic.core.models.enums.NewComplaintTypeEnum

class DeliveryToWarehouseComplaintManager(val activity: ActivityBase) :
    NewComplaintLogicBase(), IComplaintManager {

    override fun loadComplaintItems(): List<ComplaintData> {
        // Reads the user's complaints each time it is called, so changes in the session show up on
        // the next load.
        return AppLogic.instance.sessionLogic.user.complaint
            .filter { it.type == NewComplaintTypeEnum.DELIVERY_WAREHOUSE.type }
    }

    override fun processComplaint(complaintCode: String, note: String) {
        resolveComplaintLogic(complaintCode)
                .processComplaint(activity, note)
    }

    override fun resolveComplaintLogic(complaintCode: String): INewComplaintLogic {
       // Exact, case-sensitive match. Only this one code gets the not-found logic.
       return if(complaintCode == "BR_WY"){
            NotFoundComplaintLogic()
        }else{
            // Every other code, including an empty string, falls through to the basicLogics
            // damaged logic.
            DamagedComplaintLogic()
        }
    }

}
