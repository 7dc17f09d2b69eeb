/*
 * Delivery statuses keyed by integer code, with lookups by code that fall back to UNKNOWN.
 */
package pro.dorlevia.ftl.euvic.core.models.enums

enum class DeliveryStatus(val status: Int) {
    UNKNOWN(-3),
    TO_DELETE(-2),

    CREATED(0),
    STARTED(1),
    CANCELED(2),
    /**
     * Code 102 lies outside the -3 to 15 range of the other statuses.
     */
    CANCELED_WWW(102),
    COMPLETED(3),
    COMPLETED_CONFIRMED(6),
    DOWNLOADED(4),
    ACCEPTED(5),
    WAIT_TO_START(7),
    PAYMENT(8),
    VEHICLE_USED(9),
    CONTRIBUTION(10),
    ROP(11),
    ROD(12),
    NOT_PASSED(13),
    DUTY(14),
    RETURN(15);

    companion object {
        fun from(findValue: Int): DeliveryStatus = values().firstOrNull { it.status == findValue } ?: UNKNOWN
        /**
         * Returns the constant's name: 102 gives "CANCELED_WWW", and an unmatched code such as 50
         * gives "UNKNOWN".
         */
        fun fromWithUnknown(findValue: Int): String =
            values().firstOrNull { it.status == findValue }?.name ?: UNKNOWN.name
    }
}
