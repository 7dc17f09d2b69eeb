package pro.dorlevia.ftl.euvic.core.logic

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.core.models.enums.PlanDownloadModeEnum

/**
 * Syncs plans when the given source is allowed to, otherwise calls [onSyncInaccessible].
 *
 * @param source Where method was called from
 * @param sid Session ID, only logged
 * @param onSuccess Callback passed on to the plan sync
 */
fun DeliveryLogic.downloadPlans(source: String, sid: String, onSuccess: OnSuccess, mode: PlanDownloadModeEnum, onSyncInaccessible: (() -> Unit)?) {
    AppMain.instance.logger.info("DeliveryLogic invoke delivery, source: $source $sid")
    // When syncing is not allowed and onSyncInaccessible is null, nothing else happens.
    if(canSyncPlans(source)) {
            syncPlans(onSuccess, mode)
    } else onSyncInaccessible?.invoke()
}
