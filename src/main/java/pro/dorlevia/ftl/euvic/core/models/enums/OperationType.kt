/*
 * Operation kinds with unique but sparse integer codes, plus a strict lookup by code.
 */
package pro.dorlevia.ftl.euvic.core.models.enums

enum class OperationType(val operation: Int) {
    DEFAULT(0),

    PACZKA_STATUS(2),
    FCM_TOKEN(3),

    DELIVERY_PLAN_SYNC(4),
    DELIVERY_TASK_SYNC(5),
    /**
     * Code 63 sits among the sync entries, out of numeric order.
     */
    REKLAMACJE_SYNC(63),

    QUICK_ALERT(13),
    WARNING_SYNC(14),

    ADD_TASK_HISTORY(30),

    MESSAGE_READED(35),

    GATE_SCANNED(42),


    SET_TASK_PLANNED_PHOTO_COUNT(49),


    RH_ADDITIONAL_SERVICE(62),
    RH_REMOVE_COMPLAINT(64),

    MOVE_PACK(65),
    RH_NFC_SCAN(67),
    ARRIVAL_TO_POINT(69),
    DRIVER_NOTE(70),
    SHIPMENT_STATUS(71),
    REMOVE_FILE(72);



    companion object {
        /**
         * Throws NoSuchElementException for unlisted codes such as 1 or 6, with no fallback to
         * DEFAULT.
         */
        fun from(value: Int): OperationType {
            return values().first { t -> t.operation == value }
        }
    }
}
