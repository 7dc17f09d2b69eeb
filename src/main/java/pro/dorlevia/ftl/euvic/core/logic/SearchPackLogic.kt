package pro.dorlevia.ftl.euvic.core.logic

import java.util.Locale

import pro.dorlevia.ftl.euvic.core.models.DeliveryAdress
import pro.dorlevia.ftl.euvic.core.models.DeliveryPack
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryAdressType

/**
 * Singleton reached through instance; the class stays open so its search methods can be
 * overridden.
 */
open class SearchPackLogic: LogicBase() {

    companion object {
        val instance: SearchPackLogic by lazy { Holder.INSTANCE }
    }

    private object Holder { val INSTANCE = SearchPackLogic() }

    /**
     * Collects packs of all shipment tasks of the address and, for delivery or direct addresses,
     * packs referencing its shipments; duplicates by pack number are dropped
     */
    open fun searchPacksByAdr(adr: DeliveryAdress): ArrayList<DeliveryPack> {
        val tasksId = adr.shipments.toList().map { it.taskId }
        val result = ArrayList<DeliveryPack>()
        tasksId.forEach {
            result.addAll(searchPacksByTaskId(it))
        }
        // Only delivery and direct addresses also match packs by referenced shipment; other types
        // rely on task ids alone.
        if (adr.adressType == DeliveryAdressType.DELIVERY.type || adr.adressType == DeliveryAdressType.DIRECT.type) {
            adr.shipments.forEach {
                result.addAll(searchPacksByRefShipment(it.shipmentId))
            }
        }
        // Packs found both by task and by shipment collapse to one, compared case-insensitively on
        // pack number; the first occurrence wins.
        return ArrayList(result.distinctBy { it.packNumber.uppercase(Locale.getDefault()) })
    }

    /**
     * compares pick-up and delivery TaskId from each pack to TaskId from param
     */
    open fun searchPacksByTaskId(taskId: Long): ArrayList<DeliveryPack> {
        // With no selected plan or no packs the result is an empty list, never null.
        return ArrayList(
            AppLogic.instance.selectedPlan?.packs?.filter { it.pickUpTaskId == taskId || it.deliveryTaskId == taskId } ?: emptyList()
        )
    }

    /**
     * compares RefShipmentId from each pack to RefShipmentId from param
     */
    open fun searchPacksByRefShipment(refShipmentId: Long): ArrayList<DeliveryPack>{
        // A zero shipment id would match every pack lacking a reference, so it returns nothing.
        if(refShipmentId == 0L) return ArrayList()
        return ArrayList(
            AppLogic.instance.selectedPlan?.packs?.filter { it.refShipmentId == refShipmentId } ?: emptyList()
        )
    }
}
