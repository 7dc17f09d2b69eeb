/*
 * Handles the pallet complaint flow in one pass: processComplaint saves immediately and then goes
 * back to the previous screen. Saving reads the shared AppLogic selection, including the selected
 * plan, and builds the complaint number. It appends a new entry to the complaint's complaintsEx
 * list. The whole complaint is then serialized to JSON and registered through StatusLogic as a
 * complaint status for its task and plan.
 */
package pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.basicLogics

import com.google.gson.Gson

import java.util.Calendar
import java.util.Date
import java.util.UUID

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

/**
 * Reklamacja paletowa - zapisywana od razu i rejestrowana jako status
 */
class PalletsComplaintLogic : NewComplaintLogicBase(), INewComplaintLogic {

    /*
    Zapisuje reklamacje i wraca do poprzedniego ekranu
     */
    override fun processComplaint(activity: ActivityBase, note: String) {
        // If any selection is missing, saveComplaint returns silently, but processNextSteps still
        // navigates back.
        saveComplaint(activity, note)
        processNextSteps(activity)
    }

    /**
     * Wraca do poprzedniego ekranu
     */
    override fun processNextSteps(activity: ActivityBase) {
        // Back navigation returns the user to whichever screen opened the complaint, not to a
        // fixed one.
        activity.onBackPressed()
    }

    override fun saveComplaint(activity: ActivityBase, note: String) {
        // A selected plan is also required, since its planId goes into the status. Any null ends
        // the save with nothing appended or registered.
        val pack = AppLogic.instance.selectedPack ?: return
        val address = AppLogic.instance.selectedAdress ?: return
        val plan = AppLogic.instance.selectedPlan ?: return
        val complaint = DeliveryLogic.instance.getComplaintByAdr(address, pack) ?: return
        // An existing SID is kept, and only an empty one gets a fresh random UUID.
        if (complaint.SID == "") {
            complaint.SID = UUID.randomUUID().toString()
        }


        // The chosen task id is reused by the new entry and by the status registration.
        if (DeliveryLogic.instance.isAddressPickupType(address)) {
            complaint.taskId = pack.pickUpTaskId
        } else {
            complaint.taskId = pack.deliveryTaskId
        }

        complaint.userId = AppLogic.instance.sessionLogic.user.userId.toLong()
        // Kopie plikow reklamacji z sama nazwa pliku
        val copiedFiles = ArrayList<DeliveryComplaintFileDto>()
        // Only fileName is copied, so no other file field of the selected complaint reaches the
        // new entry.
        for (file in AppLogic.instance.selectedComplaint.files) {
            val copy = DeliveryComplaintFileDto()
            copy.fileName = file.fileName
            copiedFiles.add(copy)
        }
        // The sub-complaint code wins only when a sub-complaint is selected and its code is
        // non-empty; otherwise the main complaint code is used.
        val complaintCode: String?
        if (AppLogic.instance.selectedSubComplaintData != null && AppLogic.instance.selectedSubComplaintData?.code != "") {
            complaintCode = AppLogic.instance.selectedSubComplaintData?.code
        } else {
            complaintCode = AppLogic.instance.selectedComplaintData?.code
        }
        // Example: code P1, user id 7 and note ok give P1/7/ok/ plus the UTC date text from
        // DateHelper.
        val complaintNumber = "$complaintCode/" +
            AppLogic.instance.sessionLogic.user.userId +
            "/$note" +
            "/" + DateHelper.convertCalendarToComplaintString(DateHelper.utcCalendar())

        // The entry is appended without removing entries of other tasks, and no packId is set on
        // it.
        complaint.complaintsEx.add(DeliveryComplaintExItemDto().apply {
            createDate = Date().toApiUtcFormat()
            createDateStr = DateHelper.convertCalendarToEuString(Calendar.getInstance())
            createdDateStr = DateHelper.convertCalendarToEuString(Calendar.getInstance())
            uwagi = note
            number = complaintNumber
            typeDictId = AppLogic.instance.selectedComplaintData?.dictKeyId ?: 0
            // The sub-type id follows the code used for the number.
            subType1DictId = AppLogic.instance.selectedSubComplaintData?.takeIf { it.code != "" }?.dictKeyId ?: AppLogic.instance.selectedComplaintData?.dictKeyId ?: 0
            isPacAccessible = AppLogic.instance.selectedComplaint.isPacAccessible
            isPackDamaged = AppLogic.instance.selectedComplaint.isPackDamaged
            files = copiedFiles
            sizePInt = AppLogic.instance.selectedComplaint.sizePInt
            taskId = complaint.taskId
            sid = UUID.randomUUID().toString()
        })
        AppLogic.instance.selectedComplaint.number = complaintNumber
        // Serialization happens after the append, so the JSON carries the new entry along with the
        // SID, taskId and userId set above.
        val json = Gson().toJson(complaint)
        // The status carries the same taskId as the new entry, together with the selected plan's
        // id.
        StatusLogic.registerStatus(
            StatusLogic.buildComplaintStatus(
                json,
                complaint.taskId,
                plan.planId
            )
        )
    }
}
