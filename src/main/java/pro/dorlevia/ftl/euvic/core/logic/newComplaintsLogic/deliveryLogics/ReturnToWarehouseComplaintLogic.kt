/*
 * Cancels the selected address by attaching a new complaint item to each of its shipments. For
 * each shipment, saveComplaint stamps the shipment's complaint, appends an item and registers a
 * status that carries the complaint as JSON together with the plan id. Afterwards it flags the
 * plan for update, sets the address status to CANCELED and opens the pallets screen. Both the
 * selected address and the selected plan must be set, otherwise nothing happens.
 */
package pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.deliveryLogics

import com.google.gson.Gson

import java.util.Calendar
import java.util.Date
import java.util.UUID

import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.activities.PalletsActivity
import pro.dorlevia.ftl.euvic.core.extensions.toApiUtcFormat
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.logic.StatusLogic
import pro.dorlevia.ftl.euvic.core.logic.complaintsLogic.INewComplaintLogic
import pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.basicLogics.AdressBasicComplaintLogic
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintExItemDto
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintFileDto
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryStatus

class ReturnToWarehouseComplaintLogic : AdressBasicComplaintLogic(), INewComplaintLogic {
    /**
     * Numbers built here have the form code/userId/date, without the note. For example, code "R1"
     * and user 14 give "R1/14/" followed by the UTC date string, and the date helper is called
     * anew for each shipment.
     */
    override fun saveComplaint(activity: ActivityBase, note: String) {
        val selectedAdress = AppLogic.instance.selectedAdress ?: return
        val selectedPlan = AppLogic.instance.selectedPlan ?: return

        // Sub-complaint code when set, otherwise the main complaint code
        val complaintCode =  AppLogic.instance.selectedSubComplaintData?.code?.takeIf { AppLogic.instance.selectedSubComplaintData?.code != "" } ?: AppLogic.instance.selectedComplaintData?.code

        selectedAdress.shipments.forEach { shipment ->
            shipment.complaint.taskId = shipment.taskId
            shipment.complaint.userId = AppLogic.instance.sessionLogic.user.userId.toLong()
            // A new SID is generated on every call, replacing any SID the shipment's complaint
            // already had.
            shipment.complaint.SID = UUID.randomUUID().toString()

            // complaints refers to the shipment's own list, so the add below changes
            // shipment.complaint directly.
            var complaints = shipment.complaint.complaintsEx

            var complaintItem = DeliveryComplaintExItemDto().apply {
                createDate = Date().toApiUtcFormat()
                createDateStr = DateHelper.convertCalendarToEuString(Calendar.getInstance())
                createdDateStr = DateHelper.convertCalendarToEuString(Calendar.getInstance())
                uwagi = note
                number = complaintCode + "/" + AppLogic.instance.sessionLogic.user.userId + "/" + DateHelper.convertCalendarToComplaintString(DateHelper.utcCalendar())
                typeDictId = AppLogic.instance.selectedComplaintData?.dictKeyId ?: 0
                // Unlike the code choice above, the sub-type id is taken from the sub-complaint
                // data whenever it exists, even when its code is empty; it is 0 when none is
                // selected.
                subType1DictId = AppLogic.instance.selectedSubComplaintData?.dictKeyId ?: 0
                isPacAccessible = AppLogic.instance.selectedComplaint.isPacAccessible
                isPackDamaged = AppLogic.instance.selectedComplaint.isPackDamaged
                files = AppLogic.instance.selectedComplaint.files.map { DeliveryComplaintFileDto().apply { fileName = it.fileName } }.toCollection(ArrayList())
                sizePInt = AppLogic.instance.selectedComplaint.sizePInt
                taskId = shipment.taskId
                sid = UUID.randomUUID().toString()
            }

            complaints.add(complaintItem)
            // The item is added before serialization so that the status JSON includes it. One
            // status is registered per shipment, tied to that shipment's task id.
            StatusLogic.registerStatus(StatusLogic.buildComplaintStatus(Gson().toJson(shipment.complaint), shipment.taskId, selectedPlan.planId))
        }

        AppLogic.instance.selectedPlan?.shouldUpdate = true
        // The cancel status is requested only after the complaint statuses of all shipments have
        // been registered.
        DeliveryLogic.instance.setAdrStatus(activity, selectedPlan.planId, selectedAdress, DeliveryStatus.CANCELED, true, generatePositionLog = true)
        activity.runOnUiThread {
            activity.switchScreen(PalletsActivity::class.java)
        }
    }
}
