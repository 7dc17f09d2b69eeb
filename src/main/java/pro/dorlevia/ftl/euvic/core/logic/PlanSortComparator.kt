/*
 * Orders delivery plans by the date of their first pickup or client-pickup address.
 */
package pro.dorlevia.ftl.euvic.core.logic

import pro.dorlevia.ftl.euvic.core.models.DeliveryPlan
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryAdressType

class PlanSortComparator : Comparator<DeliveryPlan> {
    override fun compare(p1: DeliveryPlan, p2: DeliveryPlan): Int {
        val pick1 = p1.addresses.firstOrNull {
            it.adressType == DeliveryAdressType.PICKUP.type ||
                    it.adressType == DeliveryAdressType.PICKUP_CLIENT.type
        }
        val pick2 = p2.addresses.firstOrNull {
            it.adressType == DeliveryAdressType.PICKUP.type ||
                    it.adressType == DeliveryAdressType.PICKUP_CLIENT.type
        }
        // compareValues puts null before any value, so a plan with no pickup address sorts first,
        // and two plans both lacking one compare equal (0).
        return compareValues(pick1?.date, pick2?.date)
    }
}
