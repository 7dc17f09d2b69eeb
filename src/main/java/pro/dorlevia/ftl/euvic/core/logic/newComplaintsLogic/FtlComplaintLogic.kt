/*
 * Drives the FTL anomaly flow: processComplaint asks the user to confirm, then either asks for a
 * note or saves at once, and onNoteCb saves once a non-blank note is given. saveComplaint reads
 * the selected complaint, sub-complaint, plan and address from AppLogic and builds a numbered item
 * in AppLogic.complaintToAcceptByLeader. For most codes it then adds that item to the address's
 * delivery complaint, registers a complaint status and opens the delivery task or pallets screen.
 * For USZ_TOW_FTL and the photo-note code the item stays pending, and the photo-note path goes on
 * to the complaint documents screen.
 */
package pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic

import android.content.Intent

import com.google.gson.Gson

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.activities.DeliveryTaskActivity
import pro.dorlevia.ftl.euvic.activities.FtlComplaintDocumentsActivity
import pro.dorlevia.ftl.euvic.activities.PalletsActivity
import pro.dorlevia.ftl.euvic.core.extensions.toApiUtcFormat
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.logic.StatusLogic
import pro.dorlevia.ftl.euvic.core.logic.complaintsLogic.INewComplaintLogic
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintExItemDto
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintFileDto
import pro.dorlevia.ftl.euvic.core.models.DeliveryShipment

class FtlComplaintLogic : NewComplaintLogicBase(), INewComplaintLogic {
    override fun processComplaint(activity: ActivityBase, note: String) {
        // The question shows the selected complaint's description. The negative button only
        // dismisses the dialog, so nothing is saved.
        activity.showQuestionDialog(activity.getString(R.string.uwaga), activity.getString(R.string.add_anomaly_question, AppLogic.instance.selectedComplaintData?.description), { d ->
            d.dismiss()
            // these anomaly types need a note before saving
            if (AppLogic.instance.selectedComplaintData?.code?.toUpperCase(Locale.getDefault()) == NOTE_ANOMALY_KEY || AppLogic.instance.selectedComplaintData?.code?.toUpperCase(Locale.getDefault()) == PHOTO_NOTE_ANOMALY_KEY) {
                showNoteDialog(activity)
            } else {
                // Every other code is saved with an empty note.
                saveComplaint(activity, "")
            }
        }, { d -> d.dismiss() })
    }

    override fun onNoteCb(activity: ActivityBase, note: String) {
        // A whitespace-only note such as "   " fails isBlank, so the note dialog is shown again
        // instead of saving.
        if (note.isNotEmpty() && !note.isBlank()) {
            AppLogic.instance.selectedComplaint.uwagi = note
            saveComplaint(activity, note)

            // saveComplaint does not register or navigate for this code, so the flow goes on to
            // the documents screen here instead.
            if (AppLogic.instance.selectedComplaintData?.code?.toUpperCase(Locale.getDefault()) == PHOTO_NOTE_ANOMALY_KEY) {
               processNextSteps(activity)
            }
        } else {
            showNoteDialog(activity)
        }
    }

    override fun processNextSteps(activity: ActivityBase) {
        activity.switchScreen(FtlComplaintDocumentsActivity::class.java)
    }

    override fun saveComplaint(activity: ActivityBase, note: String) {
        // Without a selected plan or address the method returns silently, with no error dialog.
        val plan = AppLogic.instance.selectedPlan ?: return
        val adr = AppLogic.instance.selectedAdress ?: return

        val deliveryComplaint = DeliveryLogic.instance.getComplaintByAdrFtl(adr)

        if (deliveryComplaint == null) {
            activity.showErrorDialog(activity.getString(R.string.uwaga), activity.getString(R.string.blad_dodawania_anomalii_info)) { d -> d.dismiss() }
            return
        }

        // A new SID is only generated while it is empty, so a delivery complaint that is saved
        // again keeps its first SID.
        if (deliveryComplaint.SID == "") {
            deliveryComplaint.SID = UUID.randomUUID().toString()
        }

        // An address with no shipments ends the save here. A SID set just above is kept.
        val shipment: DeliveryShipment = adr.shipments.firstOrNull() ?: return
        deliveryComplaint.taskId = shipment.taskId
        deliveryComplaint.userId = AppLogic.instance.sessionLogic.user.userId.toLong()

        val files = ArrayList<DeliveryComplaintFileDto>()

        // A non-empty sub-complaint code takes priority. With a sub-complaint whose code is "",
        // the main complaint code is used.
        val code = if (AppLogic.instance.selectedSubComplaintData != null && AppLogic.instance.selectedSubComplaintData?.code != "") {
            AppLogic.instance.selectedSubComplaintData?.code
        } else {
            AppLogic.instance.selectedComplaintData?.code
        }

        // The number is built as code/userId/epoch millis/UTC complaint-date string. The millis
        // part makes numbers differ between saves by the same user.
        val number = "$code/${AppLogic.instance.sessionLogic.user.userId}/${System.currentTimeMillis()}/${DateHelper.convertCalendarToComplaintString(DateHelper.utcCalendar())}"

        AppLogic.instance.complaintToAcceptByLeader = DeliveryComplaintExItemDto().apply {
            // createDate is taken from the current Date in API UTC format, while the two display
            // strings below use the local Calendar.
            createDate = Date().toApiUtcFormat()
            createDateStr = DateHelper.convertCalendarToEuString(Calendar.getInstance())
            createdDateStr = DateHelper.convertCalendarToEuString(Calendar.getInstance())
            uwagi = note
            this.number = number
            // The sub-type id follows the code used for the number: the sub-complaint's when its
            // code was used, otherwise the main complaint's.
            typeDictId = AppLogic.instance.selectedComplaintData?.dictKeyId ?: 0
            subType1DictId = AppLogic.instance.selectedSubComplaintData?.takeIf { it.code != "" }?.dictKeyId ?: AppLogic.instance.selectedComplaintData?.dictKeyId ?: 0
            isPacAccessible = AppLogic.instance.selectedComplaint.isPacAccessible
            isPackDamaged = AppLogic.instance.selectedComplaint.isPackDamaged
            this.files = files
            sizePInt = AppLogic.instance.selectedComplaint.sizePInt
            this.taskId = deliveryComplaint.taskId
            // This sid is a fresh UUID on every save and is separate from the delivery complaint's
            // SID.
            sid = UUID.randomUUID().toString()
        }

        // The same number is written back to the selected complaint so the two objects carry the
        // same identifier.
        AppLogic.instance.selectedComplaint.number = number

        // Both codes are compared after upper-casing, so lower-case codes match too. For these two
        // codes the item stays in complaintToAcceptByLeader.
        if (AppLogic.instance.selectedComplaintData?.code?.toUpperCase(Locale.getDefault()) != "USZ_TOW_FTL" && AppLogic.instance.selectedComplaintData?.code?.toUpperCase(Locale.getDefault()) != PHOTO_NOTE_ANOMALY_KEY) {
            AppLogic.instance.selectedAdress?.shipments?.firstOrNull()?.let {
                // attach the pending complaint to the delivery complaint
                AppLogic.instance.complaintToAcceptByLeader?.let { pendingItem -> deliveryComplaint.complaintsEx.add(pendingItem) }
                // Clearing the pending item after adding it keeps it from being added to the
                // delivery complaint twice.
                AppLogic.instance.complaintToAcceptByLeader = null

                // register status
                StatusLogic.registerStatus(StatusLogic.buildComplaintStatus(Gson().toJson(deliveryComplaint), it.taskId, plan.planId))

                AppLogic.instance.complaintToAcceptByLeader = null
                AppMain.isProcessingComplaint = false

                // go back to the delivery task or pallets screen
                val intent =
                        if (DeliveryLogic.instance.isLineDelivery(AppLogic.instance.selectedPlan?.planType
                                        ?: return, AppLogic.instance.selectedAdress ?: return)) {
                            // The elvis returns above leave saveComplaint itself, after the status
                            // is already registered, so navigation is skipped if the plan or
                            // address has gone.
                            Intent(AppMain.instance.currentActivity, DeliveryTaskActivity::class.java)
                        } else {
                            Intent(AppMain.instance.currentActivity, PalletsActivity::class.java)
                        }
                // The receiving activity gets showContactDialog set to true.
                intent.putExtra("showContactDialog", true)
                System.gc()
                AppMain.instance.currentActivity?.startActivity(intent)
            }
        }
    }

    companion object {
        /**
         * Codes are compared against these values after upper-casing.
         */
        private const val NOTE_ANOMALY_KEY = "AM27"
        private const val PHOTO_NOTE_ANOMALY_KEY = "AM28"
    }
}
