/*
 * Data class wrapping a list of delivery plans; equality and hashCode follow that list.
 */
package pro.dorlevia.ftl.euvic.core.models

data class CancelledPlanEvent(val plans: List<DeliveryPlan>)
