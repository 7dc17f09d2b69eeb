/*
 * Pairs a push type string with a list of per-plan task entries, both empty by default.
 */
package pro.dorlevia.ftl.euvic.core.models.pushModels

class LocationChangedPushModel {
    var PushType = ""
    var Plans: List<DeliveryTaskLocationPlanPushMsg> = arrayListOf<DeliveryTaskLocationPlanPushMsg>()
}
