/*
 * Holds the data of one shipment within a delivery task: ids and codes, status, dates, cargo
 * measures, contacts, an extra service and a complaint. Every field has a default, so a new
 * instance is complete before any value is set. The sent and delayed flags and both start times
 * begin as null instead.
 */
package pro.dorlevia.ftl.euvic.core.models

class DeliveryShipment {

    var taskId: Long = 0
    var shipmentId: Long = 0
    var status: Int = 0
    var title: String = ""
    var subTitle: String = ""
    var waybill: String = ""
    var code: String = ""
    var extCode: String = ""
    var secondaryReference: String = ""
    var transportInstruction: String = ""
    var duty: DeliveryAdditionalService = DeliveryAdditionalService()
    var realDate: String = ""
    var realDateShort: String = ""
    var readTimeShort: String = ""
    var locationDataStartTimeChangedFromNull: Boolean = false
    /**
     * Nullable, unlike most numbers here, so an unset time stays distinct from zero.
     */
    var locationDataStartTimeManual: Long? = null
    /**
     * Starts as its own empty complaint object, so it is non-null from creation.
     */
    var complaint: DeliveryComplaintDto = DeliveryComplaintDto()
    var cloAdr: String = ""
    var cloName: String = ""

    var startDate: String = ""
    var endDate: String = ""
    var lastModyficationDate: String = ""
    var money = 0.0
    var additionalInformations = ""
    var gateScanned = false
    var sent: Boolean? = null
    var delayed: Boolean? = null

    var weight = 0.0
    var volume = 0.0
    var coli = 0.0
    var palletSize = 0.0
    var palletSizeDone = 0.0
    var arrivedToPoint = false
    var additionalContactsData = arrayListOf<AdditionalContact>()
    var goodsDescription = ""

    var adr = 0
    var driverNote = ""
    var locationDataStartTime: Long? = null
    var refTaskId: Long = 0
}
