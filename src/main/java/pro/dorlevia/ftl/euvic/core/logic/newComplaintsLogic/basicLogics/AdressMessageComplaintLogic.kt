/*
 * Saves the same per-shipment complaint items as AdressBasicComplaintLogic, but ends with an info
 * dialog instead of a direct screen switch. processComplaint is inherited, so saveComplaint runs
 * first and processNextSteps second. This saveComplaint schedules no screen switch of its own,
 * which leaves the dialog in processNextSteps to decide when TasksActivity opens. All input comes
 * from the selections held in AppLogic.instance.
 */
package pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.basicLogics

import com.google.gson.Gson
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.activities.TasksActivity
import pro.dorlevia.ftl.euvic.core.extensions.toApiUtcFormat
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.logic.StatusLogic
import pro.dorlevia.ftl.euvic.core.logic.complaintsLogic.INewComplaintLogic
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintExItemDto
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintFileDto
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryStatus
import java.util.Calendar
import java.util.Date
import java.util.UUID

class AdressMessageComplaintLogic : AdressBasicComplaintLogic(), INewComplaintLogic {
    override fun processNextSteps(activity: ActivityBase) {
        // runOnUiThread puts the dialog on the UI thread whatever thread executeOnTimeout runs
        // this block on.
        AppLogic.instance.executeOnTimeout {
            activity.runOnUiThread {
                activity.showInfoDialog(
                    activity.getString(R.string.uwaga),
                    activity.getString(R.string.wymagany_kontakt_dyspozytor)
                ) {
                    // The task list opens only after the user confirms the dialog, which is
                    // dismissed first.
                    it.dismiss()
                    activity.switchScreen(TasksActivity::class.java)
                }
            }
        }
    }

    /**
     * This overrides the parent save without calling it, so the item-building steps here must be
     * kept in line with AdressBasicComplaintLogic by hand.
     */
    override fun saveComplaint(activity: ActivityBase, note: String) {
        val plan = AppLogic.instance.selectedPlan ?: return
        val adress = AppLogic.instance.selectedAdress ?: return

        // Sub-type code when one is set, otherwise the main complaint type code
        val complaintCode: String? = if (AppLogic.instance.selectedSubComplaintData != null && AppLogic.instance.selectedSubComplaintData?.code != "") {
            AppLogic.instance.selectedSubComplaintData?.code
        } else {
            AppLogic.instance.selectedComplaintData?.code
        }

        // One extended item is built per shipment; an address with no shipments gets nothing saved
        // and no status sent.
        for (shipment in adress.shipments) {
            shipment.complaint.taskId = shipment.taskId
            shipment.complaint.userId = AppLogic.instance.sessionLogic.user.userId.toLong()
            shipment.complaint.SID = UUID.randomUUID().toString()
            val cex = shipment.complaint.complaintsEx

            val ex = DeliveryComplaintExItemDto()
            ex.createDate = Date().toApiUtcFormat()
            ex.createDateStr = DateHelper.convertCalendarToEuString(Calendar.getInstance())
            ex.createdDateStr = DateHelper.convertCalendarToEuString(Calendar.getInstance())
            ex.uwagi = note
            ex.number = "$complaintCode/${AppLogic.instance.sessionLogic.user.userId}/${DateHelper.convertCalendarToComplaintString(DateHelper.utcCalendar())}"
            ex.typeDictId = AppLogic.instance.selectedComplaintData?.dictKeyId ?: 0
            ex.subType1DictId = AppLogic.instance.selectedSubComplaintData?.dictKeyId ?: 0
            ex.isPacAccessible = AppLogic.instance.selectedComplaint.isPacAccessible
            ex.isPackDamaged = AppLogic.instance.selectedComplaint.isPackDamaged
            ex.files = AppLogic.instance.selectedComplaint.files.map { DeliveryComplaintFileDto().apply { fileName = it.fileName } }.toCollection(ArrayList())
            ex.sizePInt = AppLogic.instance.selectedComplaint.sizePInt
            ex.taskId = shipment.taskId
            ex.sid = UUID.randomUUID().toString()

            cex.add(ex)
            // Only setting CANCELED depends on planId being non-null; the complaint status below
            // is registered for every shipment regardless, using plan.planId.
            AppLogic.instance.selectedPlan?.planId?.let {
                DeliveryLogic.instance.setAdrStatus(
                    activity,
                    it,
                    adress,
                    DeliveryStatus.CANCELED,
                    true
                )
            }
            StatusLogic.registerStatus(StatusLogic.buildComplaintStatus(
                Gson().toJson(shipment.complaint),
                shipment.taskId,
                plan.planId
            ))
        }
    }


}
