/*
 * Records complaints for the pack and address currently selected in AppLogic, and is the base
 * class of the per-type complaint managers. The note dialogs pass the entered text to onNoteCb or
 * onOptionalNoteCb. These store the text on AppLogic's selected complaint, call saveComplaint and
 * then processNextSteps. saveComplaint appends a new entry to the address's complaint, built from
 * the shared AppLogic selections, and registers the whole complaint with StatusLogic as a JSON
 * status. removeComplaint registers one remove status for each entry already on that complaint.
 */
package pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic

import com.google.gson.Gson
import java.util.Calendar
import java.util.Date
import java.util.UUID
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.core.extensions.toApiUtcFormat
import pro.dorlevia.ftl.euvic.core.helpers.ContextHelper
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.logic.LogicBase
import pro.dorlevia.ftl.euvic.core.logic.StatusLogic
import pro.dorlevia.ftl.euvic.core.logic.complaintsLogic.IComplaintLogic
import pro.dorlevia.ftl.euvic.core.models.ComplaintData
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintExItemDto
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintFileDto

open class NewComplaintLogicBase : LogicBase(), IComplaintLogic {

    /**
     * Returns an empty list here; each manager below overrides it to filter the session user's
     * complaint list by one type.
     */
    protected open fun loadComplaintItems(): List<ComplaintData> {
        return ArrayList()
    }

    /**
     * Differs from showOptionalNoteDialog only in the last flag it passes and in its callback,
     * which opens this dialog again while the note is blank.
     */
    protected open fun showNoteDialog(activity: ActivityBase) {
        AppLogic.instance.executeOnTimeout {
            val message = activity.getString(R.string.dodaj_komentarz) ?: ""
            ContextHelper.displayEditTextDialog(activity, message, { note -> onNoteCb(activity, note) }, false)
        }
    }

    protected open fun showOptionalNoteDialog(activity: ActivityBase) {
        AppLogic.instance.executeOnTimeout {
            val message = activity.getString(R.string.dodaj_komentarz) ?: ""
            ContextHelper.displayEditTextDialog(activity, message, { note -> onOptionalNoteCb(activity, note) }, true)
        }
    }

    protected open fun onNoteCb(activity: ActivityBase, note: String) {
        // A blank or whitespace-only note such as "  " saves nothing and shows the dialog again,
        // so the flow only goes on with non-blank text.
        if (!note.isBlank()) {
            AppLogic.instance.selectedComplaint.uwagi = note
            saveComplaint(activity, note)
            processNextSteps(activity)
        } else {
            showNoteDialog(activity)
        }
    }

    /**
     * Any text, empty included, is stored and saved without a check.
     */
    protected open fun onOptionalNoteCb(activity: ActivityBase, note: String) {
        AppLogic.instance.selectedComplaint.uwagi = note
        saveComplaint(activity, note)
        processNextSteps(activity)
    }

    /**
     * Each status is keyed by the complaint's taskId, the pack id and the entry's number; if the
     * pack, address or complaint is missing, the method returns before refreshing the layout.
     */
    fun removeComplaint(activity: ActivityBase) {
        val pack = AppLogic.instance.selectedPack ?: return
        val adr = AppLogic.instance.selectedAdress ?: return
        val complaint = DeliveryLogic.instance.getComplaintByAdr(adr, pack) ?: return
        for (item in complaint.complaintsEx) {
            val st = StatusLogic.buildRemoveComplaintStatus(complaint.taskId, pack.id, item.number)
            StatusLogic.registerStatus(st)
        }
        activity.refreshLayout()
    }

    /**
     * Does nothing unless a pack, address and plan are selected and the address has a complaint.
     * That complaint is changed in place: it keeps its SID across saves, has its task and user ids
     * set again, and gains one more entry on every call.
     */
    open fun saveComplaint(activity: ActivityBase, note: String) {
        val pack = AppLogic.instance.selectedPack ?: return
        val adr = AppLogic.instance.selectedAdress ?: return
        val plan = AppLogic.instance.selectedPlan ?: return
        val complaint = DeliveryLogic.instance.getComplaintByAdr(adr, pack) ?: return
        // Only an empty SID is replaced, so later saves of the same complaint reuse the first
        // generated SID.
        if (complaint.SID == "") {
            complaint.SID = UUID.randomUUID().toString()
        }
        // Pickup addresses use the pack's pickup task and all others use its delivery task; the
        // new entry below copies this taskId.
        complaint.taskId = if (DeliveryLogic.instance.isAddressPickupType(adr)) pack.pickUpTaskId else pack.deliveryTaskId
        complaint.userId = AppLogic.instance.sessionLogic.user.userId.toLong()
        // The files are rebuilt as new DTOs that carry only the fileName of each of the selected
        // complaint's files.
        val files = ArrayList<DeliveryComplaintFileDto>()
        for (item in AppLogic.instance.selectedComplaint.files) {
            val copy = DeliveryComplaintFileDto()
            copy.fileName = item.fileName
            files.add(copy)
        }

        // The sub-complaint code is used only when a sub-complaint is selected and its code is not
        // empty; for example, a sub-complaint with code "" falls back to the main complaint's
        // code. If neither is selected, code is null, and the string template writes "null".
        val code = if (AppLogic.instance.selectedSubComplaintData != null && AppLogic.instance.selectedSubComplaintData?.code != "")
            AppLogic.instance.selectedSubComplaintData?.code
        else
            AppLogic.instance.selectedComplaintData?.code

        // Complaint number: code/userId/note/UTC timestamp
        val generatedNumber = "${code}/${AppLogic.instance.sessionLogic.user.userId}/${note}/${DateHelper.convertCalendarToComplaintString(DateHelper.utcCalendar())}"
        val exList = complaint.complaintsEx
        exList.add(DeliveryComplaintExItemDto().apply {
            packId = pack.id
            // createDate uses the API UTC format, while the two display strings come from the
            // device's local calendar.
            createDate = Date().toApiUtcFormat()
            createDateStr = DateHelper.convertCalendarToEuString(Calendar.getInstance())
            createdDateStr = DateHelper.convertCalendarToEuString(Calendar.getInstance())
            uwagi = note
            number = generatedNumber
            // Falls back to 0 when no main complaint data is selected.
            typeDictId = AppLogic.instance.selectedComplaintData?.dictKeyId ?: 0
            // The sub-type id follows the code used for the number: the sub-complaint's when its
            // code was used, otherwise the main complaint's.
            subType1DictId = AppLogic.instance.selectedSubComplaintData?.takeIf { it.code != "" }?.dictKeyId ?: AppLogic.instance.selectedComplaintData?.dictKeyId ?: 0
            isPacAccessible = AppLogic.instance.selectedComplaint.isPacAccessible
            isPackDamaged = AppLogic.instance.selectedComplaint.isPackDamaged
            this.files = files
            sizePInt = AppLogic.instance.selectedComplaint.sizePInt
            taskId = complaint.taskId
            // Each entry gets its own UUID, separate from the complaint's SID.
            sid = UUID.randomUUID().toString()
        })
        // The generated number is also written back to the selected complaint.
        AppLogic.instance.selectedComplaint.number = generatedNumber
        // The JSON holds the whole complaint, so entries added by earlier saves are sent again
        // with the new one.
        val json = Gson().toJson(complaint)
        val st = StatusLogic.buildComplaintStatus(json, complaint.taskId, plan.planId)
        StatusLogic.registerStatus(st)
    }

    private fun leaderAuth() {

    }

    override fun processComplaint(activity: ActivityBase) {

    }

    /**
     * Both note callbacks call this after saving; it does nothing in this class.
     */
    override fun processNextSteps(activity: ActivityBase) {

    }
}
