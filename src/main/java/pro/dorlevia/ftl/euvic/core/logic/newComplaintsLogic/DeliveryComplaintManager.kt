/*
 * Covers delivery complaints. It lists the session user's complaints of the delivery type and
 * routes each submitted note, with the activity, to the damaged-goods logic from the
 * deliveryLogics package.
 */
package pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic

import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.complaintsLogic.INewComplaintLogic
import pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.deliveryLogics.DamagedComplaintLogic
import pro.dorlevia.ftl.euvic.core.models.ComplaintData
import pro.dorlevia.ftl.euvic.core.models.enums.NewComplaintTypeEnum

class DeliveryComplaintManager(val activity: ActivityBase) :
    NewComplaintLogicBase(), IComplaintManager {

    override fun processComplaint(complaintCode: String, note: String) {
            resolveComplaintLogic(complaintCode)
                .processComplaint(activity, note)
    }

    override fun resolveComplaintLogic(complaintCode: String): INewComplaintLogic {
        // This DamagedComplaintLogic is the deliveryLogics one, not the same-named basicLogics
        // class used for warehouse delivery. A new instance is made for any code.
        return  DamagedComplaintLogic()
    }

    override fun loadComplaintItems(): List<ComplaintData> {
        // An empty result means the user has no complaint with the DELIVERY type.
        return AppLogic.instance.sessionLogic.user.complaint
            .filter { it.type == NewComplaintTypeEnum.DELIVERY.type }
    }


}
