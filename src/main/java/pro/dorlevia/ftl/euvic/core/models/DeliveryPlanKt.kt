/*
 * Finds the first address in a list with the pickup type, or null.
 */
@file:JvmName("DeliveryPlanKt")

package pro.dorlevia.ftl.euvic.core.models

import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryAdressType

fun List<DeliveryAdress>.getPickup(): DeliveryAdress? {
    return this.find { it.adressType == DeliveryAdressType.PICKUP.type }
}
