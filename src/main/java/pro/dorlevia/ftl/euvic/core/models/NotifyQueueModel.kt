/*
 * Mutable queue entry that links a notification id and a plan number to an address.
 */
package pro.dorlevia.ftl.euvic.core.models

class NotifyQueueModel {
    var address : Long = 0
    var addressType = 0
    var notifyId = ""
    var notifyPlan = 0
}
