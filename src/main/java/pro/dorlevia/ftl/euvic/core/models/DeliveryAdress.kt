/*
 * Holds one stop on a route: its address, contact details and coordinates, its shipments, and a
 * set of additional-service entries. The three predicates classify the stop only by comparing the
 * integer adressType with DeliveryAdressType codes. toString builds a one-line log summary from
 * the shipments list.
 */
package pro.dorlevia.ftl.euvic.core.models

import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryAdressType
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryStatus
import java.util.Date

class DeliveryAdress {
    var adressId:Long=0
    /**
     * Raw type code read by isDelivery, isDutyOrHarbor and isPickup; nothing here checks it
     * against DeliveryAdressType when it is set.
     */
    var adressType:Int=0
    var haveCompaint:Boolean =false
    var haveDocs=false
    var nextNotificationTime:Date?=null
    var seqNum=0
    var taskTypeGroup=0
    var totalPalletSize=0
    var totalPalletSizeDone=0
    var deliveryName: String =""
    var adress: String =""
    var postalCode: String =""
    var date: String =""
    var city: String =""
    var country: String =""
    var countryCode: String=""
    var phone: String=""
    var shipments:ArrayList<DeliveryShipment> =ArrayList()
    var adr: DeliveryAdditionalService = DeliveryAdditionalService()
    var vehicleEquipment: ArrayList<DeliveryAdditionalService> =ArrayList()
    var sent: DeliveryAdditionalService = DeliveryAdditionalService()
    var lat: String=""
    var lon: String=""
    var collectionZone: String=""
    var docs: ArrayList<DeliveryAdditionalService> =ArrayList()

    var pallets: ArrayList<DeliveryAdditionalService> =ArrayList()
    var vip= DeliveryAdditionalService()
    var nk= DeliveryAdditionalService()
    var advice= DeliveryAdditionalService()
    var temp= DeliveryAdditionalService()
    var clo= DeliveryAdditionalService()
    var cod= DeliveryAdditionalService()
    var sign= DeliveryAdditionalService()
    override fun toString(): String {
        // Each shipment appears as its DeliveryStatus name followed by the raw code in
        // parentheses, joined with joinToString's default ", " separator.
        var shipmentStatuses=shipments.joinToString { DeliveryStatus.from(it.status).name + " (" + it.status + ")" }
        // Only the first shipment's taskId is printed, and "?" is used when the list is empty so
        // that first() is never called on an empty list.
        var taskIds=if(shipments.size>0) "${shipments.first().taskId}" else "?"
        var shipmentAdditionalInfo=shipments.joinToString { it.additionalInformations }
        var shipmentGoodsDescription=shipments.joinToString { it.goodsDescription }
        // The point name is cut to at most 10 characters, and coerceAtMost keeps substring in
        // range for shorter names, so a 6-character name prints whole.
        return "\n\t\tTask $taskIds: point: ${deliveryName.substring(0,deliveryName.length.coerceAtMost(10))}, status: $shipmentStatuses additionalInfos: $shipmentAdditionalInfo, goodsDescriptions: $shipmentGoodsDescription"
    }
    constructor(){
    }
    var partnerPhone=""

    /**
     * True for DELIVERY, DIRECT or DELIVERY_TO_WAREHOUSE codes.
     */
    fun isDelivery(): Boolean {
       return adressType==DeliveryAdressType.DELIVERY.type||adressType==DeliveryAdressType.DIRECT.type||adressType==DeliveryAdressType.DELIVERY_TO_WAREHOUSE.type
    }

    fun isDutyOrHarbor(): Boolean {
        return adressType==DeliveryAdressType.DUTY.type||adressType==DeliveryAdressType.HARBOR.type
    }

    /**
     * True for PICKUP, DIRECT_PICKUP or PICKUP_CLIENT codes.
     */
    fun isPickup(): Boolean {
        return adressType==DeliveryAdressType.PICKUP.type||adressType==DeliveryAdressType.DIRECT_PICKUP.type||adressType==DeliveryAdressType.PICKUP_CLIENT.type
    }
}
