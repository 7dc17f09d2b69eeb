/*
 * Handles a broadcast about one delivery address, picked by the plan and address ids kept on
 * AppMain, and asks the driver whether to contact the dispatcher. The address and plan are looked
 * up first in the selection held by AppLogic and then in the delivery database. If either one is
 * missing, the receiver returns without showing anything. When the app is not stopped and the
 * address is accepted or waiting to start, an in-app question dialog is shown first. Either way, a
 * notification offering dispatcher contact follows.
 */
package pro.dorlevia.ftl.euvic.core.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.logic.NotificationLogic
import pro.dorlevia.ftl.euvic.core.models.DeliveryAdress
import pro.dorlevia.ftl.euvic.core.models.DeliveryPlan
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryStatus

class TaskStatusReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val activity = AppMain.instance.currentActivity

        // The lookup goes in three steps. First comes the selected address if its id matches. Next
        // comes the matching address inside the selected plan, when that plan's id matches. Last
        // comes the first database plan with that id, and the address inside it.
        val adr = if (AppLogic.instance.selectedAdress != null && AppLogic.instance.selectedAdress?.adressId == AppMain.adrToCheck)
            AppLogic.instance.selectedAdress
        else {
            if (AppLogic.instance.selectedPlan?.planId == AppMain.planToCheck)
                AppLogic.instance.selectedPlan?.addresses?.firstOrNull { it.adressId == AppMain.adrToCheck }
            else AppMain.instance.deliveryDb.items.firstOrNull { it.planId == AppMain.planToCheck }?.addresses?.firstOrNull { it.adressId == AppMain.adrToCheck }
        }

        // A matching selected address keeps the currently selected plan
        val plan = if (AppLogic.instance.selectedAdress != null && AppLogic.instance.selectedAdress?.adressId == AppMain.adrToCheck)
            AppLogic.instance.selectedPlan
        else if (AppLogic.instance.selectedPlan?.planId == AppMain.planToCheck)
            AppLogic.instance.selectedPlan
        else
            AppMain.instance.deliveryDb.items.firstOrNull { it.planId == AppMain.planToCheck }

        if (!AppMain.stopped) {
            // The plan null check returns from onReceive right here, so without a plan neither the
            // dialog nor the notification appears.
            if (adr != null && (DeliveryLogic.instance.getAdrStatus(adr, plan ?: return) == DeliveryStatus.ACCEPTED || DeliveryLogic.instance.getAdrStatus(adr, plan) == DeliveryStatus.WAIT_TO_START)) {
                val question = activity?.getString(R.string.adr_question)?.replace("{adr}", adr.adress)
                val dispatcherNumber = DeliveryLogic.instance.getPhoneNumber(plan, adr)
                activity?.showQuestionDialog(activity.getString(R.string.uwaga), question ?: ""
                        , {
                    // Answering yes closes the question and opens a second dialog with the
                    // dispatcher number taken from the plan and address.
                    it.dismiss()
                    activity.showContactDispatcherDialog(dispatcherNumber)
                }) { it.dismiss() }
            }

            // This notification is posted whether or not the dialog above was shown.
            val dispatcherNumber = DeliveryLogic.instance.getPhoneNumber(plan, adr ?: return)
            NotificationLogic.instance.showAskAboutContactWithDispatcher(adr, plan ?: return, dispatcherNumber)
        } else {
            val dispatcherNumber = DeliveryLogic.instance.getPhoneNumber(plan, adr ?: return)
            NotificationLogic.instance.showAskAboutContactWithDispatcher(adr, plan ?: return, dispatcherNumber)
        }
    }
}
