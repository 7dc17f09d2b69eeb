/*
 * Handles the not-found complaint flow. processComplaint only opens the note dialog and does not
 * use its note argument. saveComplaint reads the shared AppLogic selection (pack, address,
 * complaint and sub-complaint data, selectedComplaint) and builds a complaint entry. That entry is
 * stored on AppLogic.complaintToAcceptByLeader rather than added to the complaint's complaintsEx
 * list. processNextSteps then moves to the tasks screen.
 */
package pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.basicLogics

import java.util.Calendar
import java.util.Date
import java.util.UUID

import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.activities.TasksActivity
import pro.dorlevia.ftl.euvic.core.extensions.toApiUtcFormat
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.logic.complaintsLogic.INewComplaintLogic
import pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.NewComplaintLogicBase
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintExItemDto
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintFileDto

/**
 * Reklamacja - nie znaleziono. Idzie do akceptacji przez lidera
 */
class NotFoundComplaintLogic : NewComplaintLogicBase(), INewComplaintLogic {

    /**
     * The note parameter is ignored; opening the base class dialog is the only action here.
     */
    override fun processComplaint(activity: ActivityBase, note: String) {
        showNoteDialog(activity)
    }

    /**
     * switchScreen is posted through runOnUiThread, so this may be called from a background
     * thread.
     */
    override fun processNextSteps(activity: ActivityBase) {
        activity.runOnUiThread { activity.switchScreen(TasksActivity::class.java) }
    }

    /**
     * Zapisanie reklamacji
     */
    override fun saveComplaint(activity: ActivityBase, note: String) {
        // Any missing selection or complaint ends the save silently, with no entry built and
        // selectedComplaint.number left unchanged.
        val pack = AppLogic.instance.selectedPack ?: return
        val address = AppLogic.instance.selectedAdress ?: return
        val complaint = DeliveryLogic.instance.getComplaintByAdr(address, pack) ?: return
        // An existing SID is kept, and only an empty one gets a fresh random UUID.
        if (complaint.SID == "") {
            complaint.SID = UUID.randomUUID().toString()
        }


        // A pickup address ties the complaint to the pack's pickup task, and any other address to
        // its delivery task. This taskId drives both the filter and the new entry below.
        if (DeliveryLogic.instance.isAddressPickupType(address)) {
            complaint.taskId = pack.pickUpTaskId
        } else {

            complaint.taskId = pack.deliveryTaskId
        }

        complaint.userId = AppLogic.instance.sessionLogic.user.userId.toLong()
        // Kopie plikow reklamacji z sama nazwa pliku
        val copiedFiles = ArrayList<DeliveryComplaintFileDto>()
        // Only fileName is carried into the copies, so no other file field of the selected
        // complaint reaches the new entry.
        for (file in AppLogic.instance.selectedComplaint.files) {
            val copy = DeliveryComplaintFileDto()
            copy.fileName = file.fileName
            copiedFiles.add(copy)
        }
        // The sub-complaint code is used only when a sub-complaint is selected and its code is
        // non-empty; otherwise the main complaint code is used.
        val complaintCode: String?
        if (AppLogic.instance.selectedSubComplaintData != null && AppLogic.instance.selectedSubComplaintData?.code != "") {
            complaintCode = AppLogic.instance.selectedSubComplaintData?.code
        } else {
            complaintCode = AppLogic.instance.selectedComplaintData?.code
        }
        // Example: code AB, user id 12 and note x give AB/12/x/ followed by the UTC date text from
        // DateHelper.
        val complaintNumber = "$complaintCode/" +
            AppLogic.instance.sessionLogic.user.userId +
            "/$note" +
            "/" + DateHelper.convertCalendarToComplaintString(DateHelper.utcCalendar())

        // Usuniecie wpisow nalezacych do innych zadan
        var otherTaskEntries = complaint.complaintsEx
            .filter { entry -> entry.taskId != complaint.taskId }
        // This must run after taskId is set so that only entries of the current task stay. For a
        // pickup address, entries of the delivery task are dropped.
        complaint.complaintsEx.removeAll(otherTaskEntries)

        // createDate uses the UTC API format, while both Str date fields come from
        // Calendar.getInstance in the device's local time zone.
        AppLogic.instance.complaintToAcceptByLeader = DeliveryComplaintExItemDto().apply {
            packId = pack.id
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
        }

        // The same number is written back to the shared selectedComplaint as well as into the
        // parked entry.
        AppLogic.instance.selectedComplaint.number = complaintNumber
    }
}
