@file:JvmName("NewSyncServiceKt")

package pro.dorlevia.ftl.euvic.core.services

/**
 * Intents must carry exactly this action string; any other action is ignored by the service.
 */
const val ACTION_SYNC_ALL = "pro.dorlevia.ftl.euvic.core.services.action.sync.all"
