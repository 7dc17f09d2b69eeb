package pro.dorlevia.ftl.euvic.core.logic

import pro.dorlevia.ftl.euvic.core.api.responseModels.DeliveryPlan

/**
 * Called with the downloaded plans once a plan sync has been merged into the local store.
 */
fun interface OnSuccess {
    /**
     * Receives the plans as the API returned them, not the stored models.
     */
    operator fun invoke(plans: List<DeliveryPlan>)
}
