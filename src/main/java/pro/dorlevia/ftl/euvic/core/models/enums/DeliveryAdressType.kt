/*
 * Address kinds with integer codes, a check that groups delivery-like kinds, and a lookup that
 * falls back to UNKNOWN.
 */
package pro.dorlevia.ftl.euvic.core.models.enums

enum class DeliveryAdressType(val type: Int) {
    UNKNOWN(-1),
    PICKUP(0),
    DEPARTURE(1),
    DELIVERY(2),
    RECIPT(3),
    OTHER(4),
    ARRIVAL(5),
    PICKUP_CLIENT(6),
    DELIVERY_TO_WAREHOUSE(7),
    DIRECT(8),
    DIRECT_PICKUP(9),
    DUTY(14),
    HARBOR(15);

    val isDeliveryOrPickup: Boolean
        get() = this == DELIVERY || this == PICKUP || this == DELIVERY_TO_WAREHOUSE

    companion object {
        /**
         * Unmatched codes such as 10 or -5 return UNKNOWN, so the result is never null.
         */
        fun from(findValue: Int): DeliveryAdressType? =
            DeliveryAdressType.values().firstOrNull { it.type == findValue } ?: DeliveryAdressType.UNKNOWN
    }
}
