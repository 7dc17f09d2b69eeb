/*
 * Handles the documents complaint flow: processing saves at once, and the next step returns to the
 * previous screen. Saving picks the user's DOC-type complaint definition and stamps the address
 * complaint with an SID, a task and a user. It appends a new entry whose files have fresh
 * identifiers. Finally it registers a status built from the whole complaint as JSON, together with
 * its task and plan ids.
 */
package pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.basicLogics

import com.google.gson.Gson
import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.core.extensions.toApiUtcFormat
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.logic.StatusLogic
import pro.dorlevia.ftl.euvic.core.logic.complaintsLogic.INewComplaintLogic
import pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.NewComplaintLogicBase
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintExItemDto
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintFileDto
import pro.dorlevia.ftl.euvic.core.models.enums.NewComplaintTypeEnum
import java.util.Calendar
import java.util.Date
import java.util.UUID

class DocumentsComplaintLogic : NewComplaintLogicBase(), INewComplaintLogic {

    override fun processComplaint(activity: ActivityBase, note: String) {
        saveComplaint(activity, note)
    }

    override fun processNextSteps(activity: ActivityBase) {
        activity.onBackPressed()
    }

    override fun saveComplaint(activity: ActivityBase, note: String) {
        // With no DOC-type definition, the Elvis return runs before the assignment, so
        // selectedComplaintData keeps its old value and nothing is saved.
        AppLogic.instance.selectedComplaintData = AppLogic.instance.sessionLogic.user.complaint
                .find { complaint -> complaint.type == NewComplaintTypeEnum.DOC.type } ?: return
        // The plan is needed only for the plan id in the status registered at the end.
        val deliveryPlan = AppLogic.instance.selectedPlan ?: return
        val selectedPacket = AppLogic.instance.selectedPack ?: return
        val selectedAddress = AppLogic.instance.selectedAdress ?: return
        val complaint = DeliveryLogic.instance.getComplaintByAdr(selectedAddress, selectedPacket) ?: return

        if (complaint.SID == "")
            complaint.SID = UUID.randomUUID().toString()

        // Pickup addresses use the packet's pickup task, and all others use its delivery task.
        val taskId = if (DeliveryLogic.instance.isAddressPickupType(selectedAddress))
            selectedPacket.pickUpTaskId else selectedPacket.deliveryTaskId
        complaint.taskId = taskId
        complaint.userId = AppLogic.instance.sessionLogic.user.userId.toLong()

        // Unlike in the damaged flow, each file DTO here also gets its own random SID.
        val files = AppLogic.instance.selectedComplaint.files.map {
            DeliveryComplaintFileDto().apply {
                fileName = it.fileName
                SID = UUID.randomUUID().toString()
            }
        }.toCollection(ArrayList())

        // Keep only the entries belonging to the current task
        complaint.complaintsEx.removeAll(complaint.complaintsEx.filter { it.taskId != complaint.taskId })
        // The sub-type code is used only when a sub-type is selected and its code is non-empty;
        // otherwise the DOC definition's code is used.
        val complaintCode = if (AppLogic.instance.selectedSubComplaintData != null &&
                AppLogic.instance.selectedSubComplaintData?.code != "") {
            AppLogic.instance.selectedSubComplaintData?.code
        } else {
            AppLogic.instance.selectedComplaintData?.code
        }

        // Entries for other tasks were removed just above, so the complaint now holds only
        // current-task entries plus this one.
        complaint.complaintsEx.add(
                DeliveryComplaintExItemDto().apply {
                    createDate = Date().toApiUtcFormat()
                    createDateStr = DateHelper.convertCalendarToEuString(Calendar.getInstance())
                    createdDateStr = DateHelper.convertCalendarToEuString(Calendar.getInstance())
                    uwagi = note
                    number = complaintCode + "/" + AppLogic.instance.sessionLogic.user.userId +
                            "/" + note + "/" + DateHelper.convertCalendarToComplaintString(DateHelper.utcCalendar())
                    typeDictId = AppLogic.instance.selectedComplaintData?.dictKeyId ?: 0
                    // This id does not follow the code choice: a selected sub-type with an empty
                    // code still gives its dictKeyId, and no sub-type gives 0.
                    subType1DictId = AppLogic.instance.selectedSubComplaintData?.dictKeyId ?: 0
                    this.taskId = complaint.taskId
                    this.files = files
                    this.taskId = complaint.taskId
                    sid = UUID.randomUUID().toString()
                })

        // The status carries the complaint as JSON, so every field set above, including the
        // appended entry, must be in place before this call.
        StatusLogic.registerStatus(StatusLogic.buildComplaintStatus(
                Gson().toJson(complaint),
                complaint.taskId,
                deliveryPlan.planId))
    }
}
