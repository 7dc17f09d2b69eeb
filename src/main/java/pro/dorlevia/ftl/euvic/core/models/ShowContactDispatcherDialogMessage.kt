/*
 * Immutable data class that wraps one DeliveryPlan and compares by that value.
 */
package pro.dorlevia.ftl.euvic.core.models

data class ShowContactDispatcherDialogMessage(val plan: DeliveryPlan)
