/*
 * Builds and posts the app's Android notifications: an arrival confirmation at a delivery point, a
 * prompt to contact the dispatcher, plain text notices, and a persistent count of plans not yet
 * started. Callers reach it through the lazily created singleton. On Android O and later,
 * createNotificationChannel must run before posting, because every builder targets
 * NOTIFICATION_CHANNEL_ID or BADGE_CHANNEL_ID. Each notification is keyed by a tag and id pair.
 * Its body and action buttons fire PendingIntents that either open an activity or broadcast to
 * NotificationsActionReceiver with TAG and NOTIFY_ID extras, so the same pair can later be
 * cancelled through removeNotification.
 */
package pro.dorlevia.ftl.euvic.core.logic

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import java.util.Calendar
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.activities.DeliveryTaskActivity
import pro.dorlevia.ftl.euvic.activities.MessagesActivity
import pro.dorlevia.ftl.euvic.activities.OtherTaskActivity
import pro.dorlevia.ftl.euvic.activities.PalletsActivity
import pro.dorlevia.ftl.euvic.core.models.DeliveryAdress
import pro.dorlevia.ftl.euvic.core.models.DeliveryPlan
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryStatus
import pro.dorlevia.ftl.euvic.core.receivers.NotificationsActionReceiver

private const val NOTIFICATION_CHANNEL_ID = "RH_FTL_NOTIFICATIONS"
private const val BADGE_CHANNEL_ID = "BADGES"
private const val NOTIFICATION_IMPORTANCE = NotificationManager.IMPORTANCE_HIGH
/**
 * Notification id, posted without a tag, of the not-started plans notification;
 * setNotStartedPlansInfo replaces it with each new count and cancels it at zero.
 */
private const val PLAN_GROUP = 64646
const val CANCELLED_PLAN_CHANNEL = 6666
/**
 * Fallback id used by showBasicNotification when optionalId is null; it is both the posted id and
 * the "id" extra of the DEFAULT broadcast.
 */
private const val DEFAULT_NOTIFICATION = 47342
/**
 * Serves as the dispatcher prompt's notification id and as the leading part of its tag.
 */
const val CONTACT_DISPATCHER_ID = 2
const val PLAN_CANCELLED = "PLAN_CANCELLED"
/**
 * Shared id of every arrival notification; the tag alone tells apart plans, addresses and task
 * types.
 */
const val ARRIVED_TO_POINT_ID = 1

class NotificationLogic : LogicBase() {

    private val notificationManager: NotificationManager

    init {
        // Runs once, when Holder first builds the singleton, so AppMain.instance must already be
        // set up before NotificationLogic.instance is first read.
        val context = AppMain.instance.applicationContext
        // Get a notification manager to send notifications
        notificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    companion object {

        /**
         * The lazy delegate defers creation to the first read, and Holder's object initialisation
         * runs only once, so all callers share one instance and one NotificationManager.
         */
        val instance: NotificationLogic by lazy {
            Holder.INSTANCE
        }
    }

    private object Holder {
        val INSTANCE = NotificationLogic()
    }

    /**
     * Below Android O channels do not exist and nothing happens. On O and later the ids must match
     * the ones passed to the builders below, or the system drops the notifications.
     */
    fun createNotificationChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                NOTIFICATION_CHANNEL_ID,
                NOTIFICATION_IMPORTANCE
            )
            notificationChannel.description = "RH_FTL notification channel"
            // Badges are off here, so the launcher count comes only from notifications on the
            // badge channel.
            notificationChannel.setShowBadge(false)
            notificationManager.createNotificationChannel(notificationChannel)

            // Low importance keeps the plan count notification quiet and out of heads-up display.
            val badgeChannel = NotificationChannel(BADGE_CHANNEL_ID, "EUVIC-FTL Plan Info", NotificationManager.IMPORTANCE_LOW)
            badgeChannel.description =
                "RH_FTL plan notification channel"
            badgeChannel.setShowBadge(true)

            notificationManager.createNotificationChannel(notificationChannel)
            notificationManager.createNotificationChannel(badgeChannel)

        }
    }

    /**
     * Despite the parameter name, the second argument is the notification id. It must match the id
     * a notification was posted under, such as ARRIVED_TO_POINT_ID together with that
     * notification's tag.
     */
    fun removeNotification(tag: String, channel: Int) {
        notificationManager.cancel(tag, channel)
    }

    fun showArrivedToPointNotification(currentAdr: DeliveryAdress, plan: DeliveryPlan) {
        // Sets the shared AppMain flag before anything is built. This method never clears it
        // again.
        AppMain.confirmationDialogShown = true
        // A plan 12, address 5 and type X give "12_5_X". Posting again for the same triple
        // replaces the earlier notification rather than stacking a second one.
        val TAG = plan.planId.toString() + "_" + currentAdr.adressId + "_" + currentAdr.adressType
        // The Long milliseconds are cut to their low 32 bits by toInt, so the request code may be
        // negative.
        val requestCode = Calendar.getInstance().timeInMillis
        val currentActivity = AppMain.instance.currentActivity

        // This is null when no activity is in the foreground, and the notification then shows no
        // text.
        val notytext =
            currentActivity?.getString(R.string.wjazd_do_pkt)?.replace(
                "{PKT}",
                currentAdr.deliveryName+" "+currentAdr.adress + " " + currentAdr.postalCode + " "
                        + currentAdr.city
            )

        var pending: PendingIntent


        // This is the body tap target: an activity chosen by delivery kind, carrying
        // RUN_CONF_DIALOG.
        val arrivedToIntent = getArrivedToPointIntent(currentAdr, plan, TAG)


        // The confirm button broadcasts to the receiver instead of opening a screen. It carries
        // the address, plan, tag and task type.
        val intentYes = Intent(appMain.applicationContext, NotificationsActionReceiver::class.java)
            .apply {
                action = "ACTION_ARRIVED_TO_POINT"
            }
        intentYes.putExtra("ADR_ID", currentAdr.adressId)
        intentYes.putExtra("PLAN_ID", plan.planId)
        intentYes.putExtra("TAG", TAG)
        intentYes.putExtra("TASK_TYPE", currentAdr.adressType)

        val intentcancel = Intent(appMain.applicationContext, NotificationsActionReceiver::class.java)
            .apply {
                action = "CANCEL"
            }
        // NOTIFY_ID is ARRIVED_TO_POINT_ID, so that the receiver
        // cancels the same (TAG, id) pair that was posted.
        intentcancel.putExtra("NOTIFY_ID", ARRIVED_TO_POINT_ID)
        intentcancel.putExtra("TAG", TAG)
        intentcancel.putExtra("TASK_TYPE", currentAdr.adressType)

        // All three PendingIntents share one request code. They stay distinct because their
        // Intents differ in action or target component, and activity and broadcast PendingIntents
        // are separate kinds. FLAG_IMMUTABLE exists only from API 23, hence the version check.
        val pendingYes =  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PendingIntent.getBroadcast(appMain.applicationContext, requestCode.toInt(),intentYes, PendingIntent.FLAG_IMMUTABLE)
        else PendingIntent.getBroadcast(appMain.applicationContext, requestCode.toInt(),intentYes, 0)

        pending= if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            PendingIntent.getActivity(appMain.applicationContext, requestCode.toInt(),arrivedToIntent, PendingIntent.FLAG_IMMUTABLE)
        } else PendingIntent.getActivity(appMain.applicationContext, requestCode.toInt(),arrivedToIntent, 0)

        // The dismiss action sends the CANCEL broadcast on every API level.
        val pendingCancel:PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            PendingIntent.getBroadcast(appMain.applicationContext, requestCode.toInt(),intentcancel, PendingIntent.FLAG_IMMUTABLE)
        }else {
            PendingIntent.getBroadcast(appMain.applicationContext, requestCode.toInt(),intentcancel, 0)
        }

        // The button labels come from the current activity and are null when none is shown.
        val actionImYes = NotificationCompat.Action.Builder(R.drawable.ic_check,currentActivity?.getString(R.string.potwierdz), pendingYes).build()
        val actionImCancel = NotificationCompat.Action.Builder(R.drawable.ic_close, currentActivity?.getString(R.string.odrzuc),pendingCancel).build()

        // Auto-cancel removes the notification when its body is tapped. The ARRIVALS group bundles
        // several arrivals together.
        val notification = NotificationCompat.Builder(appMain.applicationContext, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_location_on)
            .setContentTitle("EUVIC-FTL")
            .setContentIntent(pending)
            .setContentText(notytext)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(notytext)
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .addAction(actionImYes)
            .addAction(actionImCancel)
            .setAutoCancel(true)
            .setGroup("ARRIVALS")
            .build()

        NotificationManagerCompat.from(appMain.applicationContext).notify(TAG, ARRIVED_TO_POINT_ID, notification)
    }

    /**
     * Both branches put the same extras and the "NO_SHOW" action; only the target activity
     * differs. Line deliveries open DeliveryTaskActivity, duty or harbor addresses open
     * OtherTaskActivity, and every other address opens PalletsActivity.
     */
    private fun getArrivedToPointIntent(currentAdr: DeliveryAdress, plan: DeliveryPlan, tag: String): Intent {
        val arrivedToIntent: Intent
        if (DeliveryLogic.instance.isLineDelivery(plan.planType, currentAdr)) {
            arrivedToIntent = Intent(appMain.applicationContext, DeliveryTaskActivity::class.java).apply {
                action = "NO_SHOW"
            }
            arrivedToIntent.putExtra("ADR_ID", currentAdr.adressId)
            arrivedToIntent.putExtra("PLAN_ID", plan.planId)
            arrivedToIntent.putExtra("RUN_CONF_DIALOG", true)
            arrivedToIntent.putExtra("TAG", tag)
            arrivedToIntent.putExtra("TASK_TYPE", currentAdr.adressType)
        } else {
            val activityToStart =
                if (currentAdr.isDutyOrHarbor()) OtherTaskActivity::class.java else PalletsActivity::class.java
            arrivedToIntent = Intent(appMain.applicationContext, activityToStart).apply {
                action = "NO_SHOW"
            }
            arrivedToIntent.putExtra("ADR_ID", currentAdr.adressId)
            arrivedToIntent.putExtra("PLAN_ID", plan.planId)
            arrivedToIntent.putExtra("RUN_CONF_DIALOG", true)
            arrivedToIntent.putExtra("TAG", tag)
            arrivedToIntent.putExtra("TASK_TYPE", currentAdr.adressType)
        }
        return arrivedToIntent
    }

    /**
     * Posts a yes/no prompt only while the address status is ACCEPTED or WAIT_TO_START. For any
     * other status it does nothing, including playing no sound.
     */
    fun showAskAboutContactWithDispatcher(adr: DeliveryAdress, plan: DeliveryPlan,  dispatcherPhone: String) {
        // A plan 12, address 5 and type X give "2_12_5_X". The leading id keeps this tag apart
        // from the arrival tag for the same address.
        val TAG = "${CONTACT_DISPATCHER_ID}_${plan.planId}_${adr.adressId}_${adr.adressType}"
        val requestCode = Calendar.getInstance().timeInMillis

        if (DeliveryLogic.instance.getAdrStatus(adr, plan) == DeliveryStatus.ACCEPTED
            || DeliveryLogic.instance.getAdrStatus(adr, plan) == DeliveryStatus.WAIT_TO_START) {

            // Unlike the arrival notification, this one needs a foreground activity and is skipped
            // entirely without one.
            val activity = AppMain.instance.currentActivity ?: return
            val question = activity.getString(R.string.adr_question).replace("{adr}", adr.adress)

            val intentDefaultAction = Intent(
                appMain.applicationContext,
                NotificationsActionReceiver::class.java
            ).apply {
                action = "SHOW_CONTACT_DIALOG_DEFAULT"
            }
            // Only the body-tap broadcast carries the address text; the yes button sends just the
            // phone, tag and plan.
            intentDefaultAction.putExtra("ADR", adr.adress)
            intentDefaultAction.putExtra("PHONE", dispatcherPhone)
            intentDefaultAction.putExtra("TAG", TAG)
            intentDefaultAction.putExtra("PLAN_ID", plan.planId)

            val intentYes = Intent(appMain.applicationContext, NotificationsActionReceiver::class.java)
                .apply {
                    action = "SHOW_CONTACT_DIALOG"
                }
            intentYes.putExtra("PHONE", dispatcherPhone)
            intentYes.putExtra("TAG", TAG)
            intentYes.putExtra("PLAN_ID", plan.planId)

            val intentcancel = Intent(appMain.applicationContext, NotificationsActionReceiver::class.java)
                .apply {
                    action = "CANCEL"
                }
            intentcancel.putExtra("NOTIFY_ID", CONTACT_DISPATCHER_ID)
            intentcancel.putExtra("TAG", TAG)

            val pendingDefaultAction = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                PendingIntent.getBroadcast(appMain.applicationContext, requestCode.toInt(),intentDefaultAction, PendingIntent.FLAG_IMMUTABLE)
            else PendingIntent.getBroadcast(appMain.applicationContext, requestCode.toInt(),intentDefaultAction, 0)

            val pendingYes = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                PendingIntent.getBroadcast(appMain.applicationContext, requestCode.toInt(),intentYes, PendingIntent.FLAG_IMMUTABLE)
            else PendingIntent.getBroadcast(appMain.applicationContext, requestCode.toInt(),intentYes, 0)

            val pendingCancel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                PendingIntent.getBroadcast(appMain.applicationContext, requestCode.toInt(),intentcancel, PendingIntent.FLAG_IMMUTABLE)
            else PendingIntent.getBroadcast(appMain.applicationContext, requestCode.toInt(),intentcancel, 0)

            val actionImYes = NotificationCompat.Action.Builder(R.drawable.ic_reply,activity.getString(R.string.tak), pendingYes).build()
            val actionImCancel = NotificationCompat.Action.Builder(R.drawable.ic_close,
                activity.getString(R.string.nie),pendingCancel).build()

            // No auto-cancel is set, so tapping the body leaves the prompt posted until something
            // cancels it by tag and CONTACT_DISPATCHER_ID.
            val builder = NotificationCompat.Builder(appMain.applicationContext, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_watch_later)
                .setContentTitle("EUVIC-FTL")
                .setContentIntent(pendingDefaultAction)
                .setContentText(question)
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(question)
                )
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .addAction(actionImYes)
                .addAction(actionImCancel)
                .setGroup("DEMURRAGE")

            // When AppMain.appContext is null nothing is posted, yet the sound on the next step
            // still plays.
            AppMain.appContext?.let {
                NotificationManagerCompat
                    .from(it)
                    .notify(TAG, CONTACT_DISPATCHER_ID, builder.build())
            }

            SignalsLogic.instance.playArrivedToPoint()
        }
    }

    /**
     * Posts plain text under the given tag and id, so a repeat with the same pair replaces the
     * previous notice. With optionalId null, every call sharing a tag shares DEFAULT_NOTIFICATION.
     */
    fun showBasicNotification(text: String, resource: Int, tag: String, optionalId: Int? = null) {

        val notytext = text

        // The "MSG" tag makes the body open MessagesActivity. Any other tag sends a DEFAULT
        // broadcast that carries the id it was posted under.
        val pending: PendingIntent = if (tag == "MSG"){
            val intent = Intent(appMain.applicationContext, MessagesActivity::class.java)
            val requestCode = Calendar.getInstance().timeInMillis
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)  PendingIntent.getActivity(appMain.applicationContext,  requestCode.toInt(),intent, PendingIntent.FLAG_IMMUTABLE)
            else PendingIntent.getActivity(appMain.applicationContext,  requestCode.toInt(),intent, 0)
        }else{
            val intent = Intent(appMain.applicationContext, NotificationsActionReceiver::class.java)
            intent.action = "DEFAULT"
            intent.putExtra("id", optionalId ?: DEFAULT_NOTIFICATION)
            val requestCode = Calendar.getInstance().timeInMillis
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)  PendingIntent.getBroadcast(appMain.applicationContext,  requestCode.toInt(),intent, PendingIntent.FLAG_IMMUTABLE)
            else PendingIntent.getBroadcast(appMain.applicationContext,  requestCode.toInt(),intent, 0)
        }

        // Nothing is posted when AppMain.appContext is null.
        AppMain.appContext?.let {
            val notification = NotificationCompat.Builder(it, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(resource)
                .setContentTitle("EUVIC-FTL")
                .setContentIntent(pending)
                .setContentText(notytext)
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(
                            notytext
                        )
                )
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setGroup("DEFAULT")
                .build()

            NotificationManagerCompat.from(appMain.applicationContext).notify(
                tag,
                optionalId ?: DEFAULT_NOTIFICATION,
                notification
            )
        }
    }

    /**
     * Keeps one ongoing notification whose text and badge number show how many plans are new. Each
     * call either replaces it with the current count or removes it.
     */
    fun setNotStartedPlansInfo() {
        val toBeStarted = DeliveryLogic.instance.countOfNewPlans

        val context = appMain.applicationContext
        // Without a foreground activity a count of zero still removes the notification; a new
        // count is posted only while an activity is shown.
        val activity = AppMain.instance.currentActivity
        // cancel with only an id removes the notification posted without a tag, matching the
        // notify call below.
        if (toBeStarted == 0) notificationManager.cancel(PLAN_GROUP)
        else if (activity != null) {
            val defaultIntent = Intent(context, NotificationsActionReceiver::class.java).apply {
                action = "DEFAULT"
            }
            val pending = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.getBroadcast(context, Calendar.getInstance().timeInMillis.toInt(), defaultIntent, PendingIntent.FLAG_IMMUTABLE)
                else PendingIntent.getBroadcast(context, Calendar.getInstance().timeInMillis.toInt(), defaultIntent, 0)
            // The badge channel is created with IMPORTANCE_LOW and badges enabled, and setNumber
            // feeds the launcher badge count.
            val notification = NotificationCompat.Builder(context, BADGE_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_error_outline_black_72dp)
                .setContentText(activity.getString(R.string.not_started_orders) + ":  " + toBeStarted)
                .setContentTitle("EUVIC-FTL")
                .setNumber(toBeStarted)
                .setSound(null)
                .setContentIntent(pending)
                .setOngoing(true)
                .build()

            // The fixed id means each call overwrites the previous count instead of adding a
            // second notification.
            NotificationManagerCompat.from(context).notify(PLAN_GROUP, notification)
        }
    }

    /**
     * Removes every notification this app has posted, including the ongoing plan count and any
     * pending arrival or dispatcher prompts.
     */
    fun cancelAllNotifications() {
        notificationManager.cancelAll()
    }
}
