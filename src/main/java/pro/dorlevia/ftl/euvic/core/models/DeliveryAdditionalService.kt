/*
 * Open, mutable additional-service record with name, value, note and planned data, plus accepted,
 * done and exist flags that start false.
 */
package pro.dorlevia.ftl.euvic.core.models

open class DeliveryAdditionalService {
    var id: Int = 0
    var name: String = ""
    var value: String = ""
    var accepted: Boolean = false
    var done: Boolean = false
    var exist: Boolean = false
    var planned: String = ""
    var objectId: Int = 0
    var plannedValue: Int = 0
    var note: String = ""
}
