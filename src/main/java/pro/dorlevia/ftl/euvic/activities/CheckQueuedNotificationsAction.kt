/*
 * Replays dialogs held in three global AppMain lists, then empties each list. For the
 * arrived-to-point and contact lists, the entry whose notifyId matches the notification that
 * launched the activity is dropped first, and its system notification is removed, so only the
 * other entries are shown again. The plan list is replayed with no filtering. Each list is checked
 * with any(), so an empty list is skipped entirely.
 */
package pro.dorlevia.ftl.euvic.activities

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.core.logic.ARRIVED_TO_POINT_ID
import pro.dorlevia.ftl.euvic.core.logic.CONTACT_DISPATCHER_ID
import pro.dorlevia.ftl.euvic.core.logic.NotificationLogic

internal class CheckQueuedNotificationsAction(private val notificationMode: Int, private val notificationId: String, private val activity: ActivityBase) : Function0<Unit> {
    override fun invoke() {
        if (AppMain.dialogsToShowAfterResume.any()) {
            // Mode 1 goes with the arrived-to-point channel and mode 2 with the dispatcher
            // channel; any other mode, or an empty id, skips the filtering.
            if (notificationMode == 1 && notificationId.isNotEmpty()) {
                NotificationLogic.instance.removeNotification(notificationId, ARRIVED_TO_POINT_ID)
                // The notification that opened the activity is not shown again from the queue
                val overridenNotification = AppMain.dialogsToShowAfterResume.firstOrNull { it.notifyId == notificationId }
                if (overridenNotification != null)
                    // Only the first matching entry is removed, so a second entry with the same
                    // notifyId would still be shown.
                    AppMain.dialogsToShowAfterResume.remove(overridenNotification)
            }

            for (dialog in AppMain.dialogsToShowAfterResume) {
                activity.showArrivedToPointDialogQueue(dialog.address, dialog.notifyPlan, dialog.addressType)
            }
            // The list is cleared after the loop, not inside it, so it is never changed while
            // being iterated and each queued dialog is shown once.
            AppMain.dialogsToShowAfterResume.clear()
        }

        if (AppMain.contactDialogsToShowAfterResume.any()) {
            if (notificationMode == 2 && notificationId.isNotEmpty()) {
                NotificationLogic.instance.removeNotification(notificationId, CONTACT_DISPATCHER_ID)
                val overridenNotification =
                        AppMain.contactDialogsToShowAfterResume.firstOrNull { it.notifyId == notificationId }
                if (overridenNotification != null)
                    AppMain.contactDialogsToShowAfterResume.remove(overridenNotification)
            }

            for (dialog in AppMain.contactDialogsToShowAfterResume) {
                activity.showContactDialog(dialog.text,
                        dialog.notifyId,
                        dialog.phoneNumber)
            }
            AppMain.contactDialogsToShowAfterResume.clear()
        }


        if (AppMain.planDialogToShowAfterResume.any()) {

            for (dialog in AppMain.planDialogToShowAfterResume) {
                activity.showPlanDialog(dialog.text, dialog.type)
            }
            AppMain.planDialogToShowAfterResume.clear()
        }
    }
}
