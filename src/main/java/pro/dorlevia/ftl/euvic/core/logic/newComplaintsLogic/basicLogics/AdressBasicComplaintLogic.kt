/*
 * Records a complaint against every shipment of the selected address, then moves the app to
 * another screen. processComplaint calls saveComplaint first. saveComplaint reads the selected
 * address, plan, complaint and type from AppLogic.instance and appends one new extended item per
 * shipment. It also marks the address CANCELED, registers a complaint status per shipment and
 * schedules a switch to the delivery-task or pallets screen on the UI thread. processNextSteps
 * then switches to TasksActivity; the class is open so subclasses can replace either step.
 */
package pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.basicLogics

import com.google.gson.Gson
import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.activities.DeliveryTaskActivity
import pro.dorlevia.ftl.euvic.activities.PalletsActivity
import pro.dorlevia.ftl.euvic.activities.TasksActivity
import pro.dorlevia.ftl.euvic.core.extensions.toApiUtcFormat
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.logic.StatusLogic
import pro.dorlevia.ftl.euvic.core.logic.complaintsLogic.INewComplaintLogic
import pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.NewComplaintLogicBase
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintExItemDto
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintFileDto
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryStatus
import java.util.Calendar
import java.util.Date
import java.util.UUID

open class AdressBasicComplaintLogic : NewComplaintLogicBase(), INewComplaintLogic {
    override fun processComplaint(activity: ActivityBase, note: String) {
        // The note is passed on, so each saved item carries it in ex.uwagi.
        saveComplaint(activity, note)
        processNextSteps(activity)
    }

    override fun processNextSteps(activity: ActivityBase) {
        activity.switchScreen(TasksActivity::class.java)
    }

    override fun saveComplaint(activity: ActivityBase, note: String) {
        // Without a selected address and plan, nothing is saved, no status is sent and no switch
        // is scheduled here, but processComplaint still calls processNextSteps afterwards.
        val adress = AppLogic.instance.selectedAdress ?: return
        val plan = AppLogic.instance.selectedPlan ?: return

        // Sub-type code when one is set, otherwise the main complaint type code
        val complaintCode: String? = if (AppLogic.instance.selectedSubComplaintData != null && AppLogic.instance.selectedSubComplaintData?.code != "") {
            AppLogic.instance.selectedSubComplaintData?.code
        } else {
            AppLogic.instance.selectedComplaintData?.code
        }

        for (shipment in adress.shipments) {
            // Each shipment's complaint gets a fresh SID on every save, while its existing
            // complaintsEx list is kept and extended.
            shipment.complaint.taskId = shipment.taskId
            shipment.complaint.SID = UUID.randomUUID().toString()
            shipment.complaint.userId = AppLogic.instance.sessionLogic.user.userId.toLong()
            val cex = shipment.complaint.complaintsEx

            val ex = DeliveryComplaintExItemDto()
            ex.createDate = Date().toApiUtcFormat()
            ex.createDateStr = DateHelper.convertCalendarToEuString(Calendar.getInstance())
            ex.createdDateStr = DateHelper.convertCalendarToEuString(Calendar.getInstance())
            ex.uwagi = note
            // The number is code/userId/UTC time string; for example, code R1 and user 42 give
            // "R1/42/<time>".
            ex.number = "$complaintCode/${AppLogic.instance.sessionLogic.user.userId}/${DateHelper.convertCalendarToComplaintString(DateHelper.utcCalendar())}"
            // 0 is stored when no complaint type or sub-type is selected.
            ex.typeDictId = AppLogic.instance.selectedComplaintData?.dictKeyId ?: 0
            ex.subType1DictId = AppLogic.instance.selectedSubComplaintData?.dictKeyId ?: 0

            ex.isPacAccessible = AppLogic.instance.selectedComplaint.isPacAccessible
            ex.isPackDamaged = AppLogic.instance.selectedComplaint.isPackDamaged
            // Only the file names are copied, into new DeliveryComplaintFileDto objects.
            ex.files = AppLogic.instance.selectedComplaint.files.map { DeliveryComplaintFileDto().apply { fileName = it.fileName } }.toCollection(ArrayList())
            ex.sizePInt = AppLogic.instance.selectedComplaint.sizePInt
            ex.taskId = shipment.taskId
            ex.sid = UUID.randomUUID().toString()

            cex.add(ex)
            // This block sits inside the loop, so the CANCELED status and the complaint status are
            // sent once per shipment, and only when the selected plan has a planId.
            AppLogic.instance.selectedPlan?.planId?.let {
                DeliveryLogic.instance.setAdrStatus(
                    activity,
                    it,
                    adress,
                    DeliveryStatus.CANCELED,
                    true
                )
                StatusLogic.registerStatus(StatusLogic.buildComplaintStatus(
                    Gson().toJson(shipment.complaint),
                    shipment.taskId,
                    plan.planId
                ))
            }
        }

        // This is posted to the UI thread; if the plan or address is cleared before it runs, no
        // switch happens. Line deliveries go to DeliveryTaskActivity, all others to
        // PalletsActivity.
        activity.runOnUiThread {
            val planType = AppLogic.instance.selectedPlan?.planType ?: return@runOnUiThread
            if (DeliveryLogic.instance.isLineDelivery(planType, AppLogic.instance.selectedAdress ?: return@runOnUiThread)) {
                activity.switchScreen(DeliveryTaskActivity::class.java)
            } else {
                activity.switchScreen(PalletsActivity::class.java)
            }
        }
    }
}
