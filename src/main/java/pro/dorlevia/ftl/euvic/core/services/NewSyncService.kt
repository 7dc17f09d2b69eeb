package pro.dorlevia.ftl.euvic.core.services

import android.content.Context
import android.content.Intent

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.core.helpers.LocaleHelper
import pro.dorlevia.ftl.euvic.core.logic.SyncLogic

/**
 * Intents must carry exactly this action string; any other action is ignored by the service.
 */
const val ACTION_SYNC_ALL = "pro.dorlevia.ftl.euvic.core.services.action.sync.all"

/**
 * A [ServiceBase] subclass that runs the synchronization when it receives
 * an [ACTION_SYNC_ALL] intent.
 */

class NewSyncService : ServiceBase("SyncService", "") {
	override fun onHandleIntent(intent: Intent?) {
		when (intent?.action) {
			ACTION_SYNC_ALL -> {
				handleActionSyncAll()
			}
		}
	}

	private fun handleActionSyncAll() {
		try {
			// A sync already running makes this request a no-op, so repeated intents never start
			// overlapping runs.
			if (SyncLogic.isInProgress) {
				return
			}

			SyncLogic.run()
		} catch (e: Throwable) {
			// Any failure, including errors, is logged here instead of propagating, so a failed
			// sync never crashes the service.
			AppMain.instance.logger.exception("SyncService error: ", e)
		}
	}

	override fun attachBaseContext(newBase: Context) {
		super.attachBaseContext(LocaleHelper.setLocale(newBase))
	}
}
