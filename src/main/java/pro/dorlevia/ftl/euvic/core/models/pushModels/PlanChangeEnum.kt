/*
 * Lists the kinds of change a plan push reports, collected in PlanChangedPushModel.changeType.
 */
package pro.dorlevia.ftl.euvic.core.models.pushModels

enum class PlanChangeEnum{
    UPDATE,
    PLAN_CANCELED,
    DRIVER_CHANGED,
    SHIPMENT_ATTACHED,
    SHIPMENT_DETACHED
}
