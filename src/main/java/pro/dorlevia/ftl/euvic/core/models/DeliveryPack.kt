/*
 * Carries one pack of a delivery plan: the tasks that pick it up and deliver it, load and delivery
 * counts, size, weight, both parties and a complaint for each end.
 */
package pro.dorlevia.ftl.euvic.core.models

class DeliveryPack {

    var deliveryTaskId: Long = 0
    var id: Long = 0
    var loaded: Int = 0
    var delivered: Int = 0
    var pickUpTaskId: Long = 0
    var refShipmentId: Long = 0
    var status: Int = 0

    // Rozmiar paczki. Przesyłane jako Stringi ale co z tego pan zrobisz ...
    var sizeX: String  = ""
    var sizeY: String  = ""
    var sizeZ: String  = ""

    var weight: String = ""

    var deliveryDate: String = ""
    var senderAdr: String = ""
    var recipmentAdr: String = ""
    var planId: Int = 0

    var packNumber: String = ""
    var packNumber2: String = ""
    var senderName: String = ""
    var recipmentName: String = ""

    /**
     * Each pack gets its own empty complaint objects, so these start non-null.
     */
    var pickUpComplaint = DeliveryComplaintDto()
    var deliveryComplaint = DeliveryComplaintDto()

    /**
     * Prints the pack number then the referenced shipment id, e.g. "P1 refShipment: 45".
     */
    override fun toString(): String {
        return "${packNumber} refShipment: ${refShipmentId}"
    }

}
