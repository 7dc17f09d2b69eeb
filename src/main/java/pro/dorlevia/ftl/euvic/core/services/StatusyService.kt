package pro.dorlevia.ftl.euvic.core.services

import android.content.Intent

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.core.logic.StatusLogic

/**
 * Action AppMain registers for this service's alarm ("setvices" as spelled there).
 */
const val ACTION_SYNC_STATUS = "pro.dorlevia.ftl.euvic.core.setvices.action.sync.status"

/**
 * A [ServiceBase] subclass that sends the queued statuses when it receives an
 * [ACTION_SYNC_STATUS] intent.
 */
class StatusyService : ServiceBase("StatusyService", "") {
	override fun onHandleIntent(intent: Intent?) {
		// A null intent or any other action does nothing, and the service then stops.
		when (intent?.action) {
			ACTION_SYNC_STATUS -> {
				handleActionSyncStatus()
			}
		}
	}

	private fun handleActionSyncStatus() {
		try {
			// Statuses wait in statusDb until a user is signed in.
			if (!AppMain.instance.sessionLogic.user.isAuth) {
				return
			}

			StatusLogic.sendStatusesSync()
		} catch (e: Throwable) {
			AppMain.instance.logger.exception("StatusyService error: ", e)
		}
	}
}
