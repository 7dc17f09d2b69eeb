/*
 * Handles notification action broadcasts, branching on the intent's action string. DEFAULT reopens
 * a screen. ARRIVED_TO_POINT records arrival at a point. The two contact actions relaunch the
 * current activity and post a dispatcher dialog event on EventBus. CANCEL dismisses a
 * notification. Branches read shared AppMain state (current activity, stored plans, session), and
 * some write its globals. removeFromQueue trims AppMain's pending-dialog lists by notification
 * tag.
 */
package pro.dorlevia.ftl.euvic.core.receivers

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler

import androidx.core.app.NotificationManagerCompat

import org.greenrobot.eventbus.EventBus

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.activities.LoginActivity
import pro.dorlevia.ftl.euvic.activities.MainActivity
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.logic.ARRIVED_TO_POINT_ID
import pro.dorlevia.ftl.euvic.core.logic.CONTACT_DISPATCHER_ID
import pro.dorlevia.ftl.euvic.core.logic.NotificationLogic
import pro.dorlevia.ftl.euvic.core.logic.SignalsLogic
import pro.dorlevia.ftl.euvic.core.models.ShowContactDispatcherDialogMessage
import pro.dorlevia.ftl.euvic.core.models.updaters.ShowContactDispatcherDialogMessageWithQuestion

class NotificationsActionReceiver :BroadcastReceiver(){
    override fun onReceive(context: Context?, intent: Intent?) {
        // A missing intent or action ends the call; unknown actions reach the empty else branch.
        if(intent == null) return
        if(intent.action == null) return
        when (intent.action){
            "DEFAULT" -> {

                // getIntExtra returns 0 when the extra is absent, so only a positive id cancels a
                // notification; otherwise id is just set to null.
                var id: Int? = intent.getIntExtra("id", 0)
                if  (id!= null && id > 0  ) {
                    val notifManager = NotificationManagerCompat.from(AppMain.instance.applicationContext)
                    notifManager.cancel(id)
                }
                else{
                    id = null
                }

                val currentCtx = AppMain.instance.currentActivity
                // The target is the current activity's class if there is one, else MainActivity
                // for an authenticated user, else LoginActivity.
                val className = when {
                    currentCtx != null ->  {
                        currentCtx.javaClass
                    }
                    AppMain.instance.sessionLogic.user.isAuth ->{
                        MainActivity::class.java
                    }
                    else -> {
                        LoginActivity::class.java
                    }
                }
                val newIntent = Intent(context, className)
                // From Android M the PendingIntent is created immutable; older versions pass no
                // flags. Every branch uses request code 0.
                val resultPendingIntent: PendingIntent = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    PendingIntent.getActivity(context,0,newIntent,PendingIntent.FLAG_IMMUTABLE)
                } else {
                    PendingIntent.getActivity(context,0,newIntent,0)
                }
                // send() starts the activity immediately from the receiver.
                resultPendingIntent.send()
            }
            "ACTION_ARRIVED_TO_POINT" -> {
                // Missing extras default to plan 0, address 0, an empty tag and task type -1, and
                // are passed on unchecked.
                val planId: Int = intent.getIntExtra("PLAN_ID",0)
                val adrId: Long = intent.getLongExtra("ADR_ID", 0)
                val tag: String = intent.getStringExtra("TAG")?:""
                val type: Int = intent.getIntExtra("TASK_TYPE", -1)
                // The status is set first, then open dialogs are cleared and the notification is
                // removed; channel 1 selects dialogsToShowAfterResume in removeFromQueue.
                DeliveryLogic.instance.setArrivedToPointStatus(adrId, planId, type)
                AppMain.instance.currentActivity?.clearDialogs()
                NotificationLogic.instance.removeNotification(tag, ARRIVED_TO_POINT_ID)
                removeFromQueue(tag,1)
            }
            "SHOW_CONTACT_DIALOG" -> {
                // Returns with no effect when no activity is current or no stored plan has this
                // planId; AppMain.phone and tag are written only after both checks pass.
                val currentCtx = AppMain.instance.currentActivity?:return
                val phone: String = intent.getStringExtra("PHONE")?:""
                val tag: String =  intent.getStringExtra("TAG")?:""
                val planId: Int = intent.getIntExtra("PLAN_ID", 0)
                val plan = AppMain.instance.deliveryDb.items.firstOrNull() {it.planId == planId}?:return
                AppMain.phone = phone
                AppMain.tag = tag

                // Starts the current activity's own class again, marked with the NO_SHOW action.
                val newIntent = Intent(context , currentCtx.javaClass).apply {
                    this.action = "NO_SHOW"
                }
                val resultPendingIntent= if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    PendingIntent.getActivity(context,0,newIntent,PendingIntent.FLAG_IMMUTABLE)
                } else {
                    PendingIntent.getActivity(context,0,newIntent,0)
                }
                resultPendingIntent.send()

                // Handler() uses the looper of the thread running onReceive. The dialog event is
                // posted 500 ms after the launch is sent, while the sound and notification removal
                // run at once.
                Handler().postDelayed({
                    EventBus.getDefault().post(ShowContactDispatcherDialogMessage(plan))
                }, 500)
                SignalsLogic.instance.playArrivedToPoint()
                NotificationLogic.instance.removeNotification(tag, CONTACT_DISPATCHER_ID)
            }
            "SHOW_CONTACT_DIALOG_DEFAULT" -> {
                val adr: String = intent.getStringExtra("ADR")?:""
                val phone: String = intent.getStringExtra("PHONE")?:""
                val tag: String =  intent.getStringExtra("TAG")?:""
                val planId: Int = intent.getIntExtra("PLAN_ID", 0)
                // Unlike SHOW_CONTACT_DIALOG, these globals are written before the plan and
                // activity checks, so they change even when the branch then returns early.
                AppMain.adrToShow = adr
                AppMain.phone = phone
                AppMain.tag = tag
                val plan = AppMain.instance.deliveryDb.items.firstOrNull() {it.planId == planId}?:return
                val currentCtx = AppMain.instance.currentActivity?:return

                val newIntent = Intent(context , currentCtx.javaClass).apply {
                    this.action = "NO_SHOW"
                }
                val resultPendingIntent= if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    PendingIntent.getActivity(context,0,newIntent,PendingIntent.FLAG_IMMUTABLE)
                } else {
                    PendingIntent.getActivity(context,0,newIntent,0)
                }
                resultPendingIntent.send()

                Handler().postDelayed({
                    // Posts the WithQuestion variant rather than
                    // ShowContactDispatcherDialogMessage.
                    EventBus.getDefault().post(ShowContactDispatcherDialogMessageWithQuestion(plan))
                }, 500)
                SignalsLogic.instance.playArrivedToPoint()
                NotificationLogic.instance.removeNotification(tag, CONTACT_DISPATCHER_ID)
            }
            "CANCEL" -> {
                val id: Int = intent.getIntExtra("NOTIFY_ID", 0)
                val tag: String = intent.getStringExtra("TAG")?:""
                // A NOTIFY_ID of 0, also the default when absent, does nothing. The id becomes
                // removeFromQueue's channel: 1 targets dialogsToShowAfterResume, and any other
                // value, such as 2, targets contactDialogsToShowAfterResume.
                if(id !=0) {
                    AppMain.instance.currentActivity?.clearDialogs()
                    NotificationLogic.instance.removeNotification(tag,id)
                    removeFromQueue(tag,id)
                }
            }
            else -> {

            }
        }

    }
    /**
     * Removes at most one entry, the first whose notifyId equals tag, from the list chosen by
     * channel; an empty list or no match leaves it unchanged.
     */
    private fun removeFromQueue(tag: String,channel : Int){
        if (channel == 1) {
            if (AppMain.dialogsToShowAfterResume.any()) {
                val model =
                    AppMain.dialogsToShowAfterResume.firstOrNull() { it.notifyId == tag }
                if (model != null) AppMain.dialogsToShowAfterResume.remove(model)
            }
        } else{
            if (AppMain.contactDialogsToShowAfterResume.any()) {
                val model = AppMain.contactDialogsToShowAfterResume.firstOrNull() { it.notifyId == tag }
                if (model != null) AppMain.contactDialogsToShowAfterResume.remove(model)
            }
        }
    }
}
