/*
 * Models one delivery plan: its identity, status and vehicle, the addresses and sorted tasks it
 * visits, and its packs. The plan type decides whether it counts as a line plan. toString turns
 * the numeric status into its DeliveryStatus name for readable output.
 */
package pro.dorlevia.ftl.euvic.core.models

import java.util.Calendar
import java.util.Date

import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryStatus
import pro.dorlevia.ftl.euvic.core.models.enums.PlanTypeEnum

class DeliveryPlan {

    var isAdrReady: Boolean = false
    var isTempReady: Boolean = false

    var lastShipmentModificationDate = 0L

    var planId : Int = 0
    var planType : Int = 0

    /**
     * Computed on each read, true only when planType equals the LINE type code.
     */
    val isLine: Boolean get() = this.planType == PlanTypeEnum.LINE.type

    var shouldUpdate = false

    var title : String = ""
    var planNumber : String = ""
    var status : Int = 0
    var phoneNumber : String = ""
    var displayPlanDate : String = ""

    var addresses = arrayListOf<DeliveryAdress>()
    var sortedTasks = arrayListOf<SortedTasksElementModel>()

    var packs = arrayListOf<DeliveryPack>()
    var vehicleAccepted : Boolean = false
    var vehicleNumber : String = ""

    var lastModificationDate : String = ""

    /**
     * Defaults to the moment the object is created.
     */
    var planEndDate: Date = Calendar.getInstance().time

    override fun toString(): String {
        // Addresses are joined with the default comma separator.
        val taskString = this.addresses.joinToString {
            it.toString()
        }

        val statusLabel = DeliveryStatus.from(status)
        // Shows the enum name with the raw number after it, so a status of 3 prints as that name
        // followed by "(3)".
        val statusString = "${statusLabel.name}(${this.status})"
        return "Plan ${this.planNumber}/${planId}, status: ${statusString}, tasks: [${taskString}\n]"
    }
}
