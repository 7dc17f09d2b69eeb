/*
 * Pairs a plan id with one delivery address, which starts as a newly built DeliveryAdress.
 */
package pro.dorlevia.ftl.euvic.core.models

class PlanAddressModel {
    var planId = 0
    var address = DeliveryAdress()
}
