/*
 * Handles the damaged-parcel complaint flow: processing opens the note dialog, and the next step
 * opens the complaint documents screen. Saving reads the selection held in AppLogic and stamps the
 * address complaint with an SID, a task and a user. It then builds a new complaint entry and keeps
 * it in AppLogic.complaintToAcceptByLeader; the entry is not appended to the complaint or sent
 * from here.
 */
package pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.basicLogics

import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.activities.ComplaintDocumentsActivity
import pro.dorlevia.ftl.euvic.core.extensions.toApiUtcFormat
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.logic.complaintsLogic.INewComplaintLogic
import pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.NewComplaintLogicBase
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintExItemDto
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintFileDto
import java.util.Calendar
import java.util.Date
import java.util.UUID

class DamagedComplaintLogic : NewComplaintLogicBase(), INewComplaintLogic {

    /**
     * The note argument is ignored here; only showNoteDialog runs.
     */
    override fun processComplaint(activity: ActivityBase, note: String) {
        showNoteDialog(activity)
    }

    override fun processNextSteps(activity: ActivityBase) {
        activity.switchScreen(ComplaintDocumentsActivity::class.java)
    }

    override fun saveComplaint(activity: ActivityBase, note: String) {
        // A missing pack, address or complaint ends the save silently and leaves everything
        // unchanged.
        val selectedPacket = AppLogic.instance.selectedPack ?: return
        val selectedAddress = AppLogic.instance.selectedAdress ?: return
        val complaint = DeliveryLogic.instance.getComplaintByAdr(selectedAddress, selectedPacket) ?: return

        // An SID is generated only when it is empty, so repeated saves keep the existing
        // identifier.
        if (complaint.SID == "")
            complaint.SID = UUID.randomUUID().toString()

        // Pickup addresses use the packet's pickup task and all others use its delivery task; the
        // new entry copies the same task id.
        val taskId = if (DeliveryLogic.instance.isAddressPickupType(selectedAddress))
            selectedPacket.pickUpTaskId else selectedPacket.deliveryTaskId
        complaint.taskId = taskId
        complaint.userId = AppLogic.instance.sessionLogic.user.userId.toLong()

        // Each attached file becomes a new DTO that carries only its file name.
        val files = AppLogic.instance.selectedComplaint.files.map {
            DeliveryComplaintFileDto().apply {
                fileName = it.fileName
            }
        }.toCollection(ArrayList())

        // Keep only the entries belonging to the current task
        complaint.complaintsEx.removeAll(complaint.complaintsEx.filter { it.taskId != complaint.taskId })
        // The sub-type code is used only when a sub-type is selected and its code is non-empty;
        // for example, a sub code of "" with main code X gives X.
        val complaintCode = if (AppLogic.instance.selectedSubComplaintData != null &&
                AppLogic.instance.selectedSubComplaintData?.code != "") {
            AppLogic.instance.selectedSubComplaintData?.code
        } else {
            AppLogic.instance.selectedComplaintData?.code
        }

        // The parts are joined with slashes: code D1, user 7 and note dent give D1/7/dent/
        // followed by the formatted UTC time.
        val complaintNumber = complaintCode + "/" +
                AppLogic.instance.sessionLogic.user.userId + "/" + note + "/" +
                DateHelper.convertCalendarToComplaintString(DateHelper.utcCalendar())


        // Any entry stored here earlier is replaced.
        AppLogic.instance.complaintToAcceptByLeader = DeliveryComplaintExItemDto().apply {
            packId = selectedPacket.id
            createDate = Date().toApiUtcFormat()
            // createDate goes through toApiUtcFormat, while both display strings use the device
            // calendar.
            createDateStr = DateHelper.convertCalendarToEuString(Calendar.getInstance())
            createdDateStr = DateHelper.convertCalendarToEuString(Calendar.getInstance())
            uwagi = note
            number = complaintNumber
            typeDictId = AppLogic.instance.selectedComplaintData?.dictKeyId ?: 0
            // The sub-type id follows the code used for the number.
            subType1DictId = AppLogic.instance.selectedSubComplaintData?.takeIf { it.code != "" }?.dictKeyId ?: AppLogic.instance.selectedComplaintData?.dictKeyId ?: 0
            isPacAccessible = AppLogic.instance.selectedComplaint.isPacAccessible
            isPackDamaged = AppLogic.instance.selectedComplaint.isPackDamaged
            this.files = files
            sizePInt = AppLogic.instance.selectedComplaint.sizePInt
            this.taskId = complaint.taskId
            sid = UUID.randomUUID().toString()
        }

        // The selected complaint and the stored entry share this number.
        AppLogic.instance.selectedComplaint.number = complaintNumber
    }
}
