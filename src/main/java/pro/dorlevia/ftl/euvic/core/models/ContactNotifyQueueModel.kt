/*
 * Mutable notification queue entry: address type, plan, text, notify id and phone number.
 */
package pro.dorlevia.ftl.euvic.core.models

class ContactNotifyQueueModel {
    var addressType: Int = 0
    var notifyPlan: Int = 0
    var text: String = ""
    var notifyId: String = ""
    var phoneNumber: String = ""
}
