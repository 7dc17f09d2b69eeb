/*
 * Records a complaint for the selected address and pack, reading every input from the shared
 * AppLogic selection state. processComplaint hands control to the base class's showNoteDialog, and
 * processNextSteps opens the documents screen. saveComplaint stamps the stored complaint for the
 * address and builds a new complaint item, which it leaves in AppLogic.complaintToAcceptByLeader
 * rather than adding to the complaint. The selection, including the pack and complaint data, must
 * be set before saving.
 */
package pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.deliveryLogics

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.UUID

import pro.dorlevia.ftl.euvic.R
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

class DamagedComplaintLogic : NewComplaintLogicBase(), INewComplaintLogic {
    /**
     * The passed note is ignored here; control goes straight to the inherited showNoteDialog.
     */
    override fun processComplaint(activity: ActivityBase, note: String) {
        showNoteDialog(activity)
    }

    override fun processNextSteps(activity: ActivityBase) {
        activity.switchScreen(ComplaintDocumentsActivity::class.java)
    }

    /**
     * Returns silently when no address is selected. When the address has no stored complaint or no
     * pack is selected, it shows an error dialog instead. On success it updates the stored
     * complaint in place and replaces complaintToAcceptByLeader and selectedComplaint.number.
     */
    override fun saveComplaint(activity: ActivityBase, note: String) {
        val selectedPack = AppLogic.instance.selectedPack
        val selectedAdr = AppLogic.instance.selectedAdress ?: return
        val complaint = DeliveryLogic.instance.getComplaintByAdr(selectedAdr, selectedPack)
        if (complaint != null && selectedPack != null) {
            // A non-empty SID is kept, so saving the same complaint again keeps its identity.
            if(complaint.SID == "")
                complaint.SID = UUID.randomUUID().toString()
            // Pickup addresses bind the complaint to the pack's pickup task, and all other
            // addresses to its delivery task.
            complaint.taskId  = if(DeliveryLogic.instance.isAddressPickupType(selectedAdr)) selectedPack.pickUpTaskId else selectedPack.deliveryTaskId
            complaint.userId = AppLogic.instance.sessionLogic.user.userId.toLong()

            // Only file names are copied into new DTOs; no other fields of the selected
            // complaint's files are carried over.
            var complaintsFiles = ArrayList<DeliveryComplaintFileDto>()
            for (item in AppLogic.instance.selectedComplaint.files) {
                complaintsFiles.add(DeliveryComplaintFileDto().apply {
                    fileName = item.fileName
                })
            }

            // Sub-complaint code when set, otherwise the main complaint code
            val documentNumber =  (AppLogic.instance.selectedSubComplaintData?.code?.takeIf { AppLogic.instance.selectedSubComplaintData?.code != "" } ?: AppLogic.instance.selectedComplaintData?.code) + "/" + AppLogic.instance.sessionLogic.user.userId + "/" + note + "/" + DateHelper.convertCalendarToComplaintString(DateHelper.utcCalendar())

            // documentNumber has the form code/userId/note/date, where an empty sub code falls
            // back to the main code. For example, sub code "S2", user 14 and note "torn" give
            // "S2/14/torn/" followed by the UTC date string.
            AppLogic.instance.complaintToAcceptByLeader = DeliveryComplaintExItemDto().apply {
                packId = selectedPack.id
                isPackDamaged = AppLogic.instance.selectedComplaint.isPackDamaged
                isPacAccessible = AppLogic.instance.selectedComplaint.isPacAccessible
                uwagi = note
                // typeDictId is 0 when no complaint data is selected. subType1DictId repeats the
                // main id when the sub code is empty or absent, so the two ids can be equal.
                typeDictId = AppLogic.instance.selectedComplaintData?.dictKeyId ?: 0
                // The sub-type id follows the code used for the number.
                subType1DictId = AppLogic.instance.selectedSubComplaintData?.takeIf { it.code != "" }?.dictKeyId ?: AppLogic.instance.selectedComplaintData?.dictKeyId ?: 0
                sizePInt = AppLogic.instance.selectedComplaint.sizePInt
                files = complaintsFiles
                taskId = complaint.taskId
                // This item sid is a fresh UUID on every save and is independent of complaint.SID.
                sid = UUID.randomUUID().toString()
                // createDate is the current time in the API's UTC format, while both display
                // strings come from the device's default calendar.
                createDate = Date().toApiUtcFormat()
                createDateStr = DateHelper.convertCalendarToEuString(Calendar.getInstance())
                createdDateStr = DateHelper.convertCalendarToEuString(Calendar.getInstance())
                number = documentNumber
            }
            // Keeps selectedComplaint's number in step with the pending item.
            AppLogic.instance.selectedComplaint.number = documentNumber
        } else {
            // Reached when the address has no stored complaint or no pack is selected; dismissing
            // only closes the dialog, and nothing is stored.
            activity.showErrorDialog(
                    activity.getString(R.string.uwaga),
                    activity.getString(R.string.blad_dodawania_anomalii_info),
                    onDismissListener = {
                        it.dismiss()
                    }
            )
        }
    }
}
