/*
 * Pairs one plan id with the ids of its tasks; both start as zero or empty.
 */
package pro.dorlevia.ftl.euvic.core.models.pushModels

class DeliveryTaskLocationPlanPushMsg {
    var PlanId:Long = 0
    var TaskId = arrayListOf<Long>()
}
