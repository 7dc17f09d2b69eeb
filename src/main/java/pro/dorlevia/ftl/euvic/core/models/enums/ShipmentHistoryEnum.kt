/*
 * Shipment history event kinds with integer codes that are not in declaration order.
 */
package pro.dorlevia.ftl.euvic.core.models.enums

enum class ShipmentHistoryEnum(val status: Int) {
    CREATED(0),
    STATUS_CHANGE(1),
    ENTER_LOCATION(2),
    LEAVE_LOCATION(3),
    /**
     * SCAN_GATE uses 99, and no constant here uses code 4.
     */
    SCAN_GATE(99),
    LIDER_AUTH(5),
    CALL(6),
    SCANN_WAYBILL(7),
    VEHICLE_ACCEPTED(8),
    DOCUMENTS_AVALIABLE(9),
    DOCUMENTS_NOT_AVALIABLE(10),
    NFC_SCAN_OK(11),
    NFC_SCAN_FAIL(12),

    SCAN_COD_SLOT(98),
    ARRIVAL_TO_POINT(100),
    LOGISTICS_ANNOTATION(101),
    RETURN_TO_WH(102),

    CANCEL_RETURN_TO_WH(103),

    DEMURRAGE(104),

    /**
     * MANUAL_SIGNATURE's 120 comes before SIGNATURE's 105 in declaration order.
     */
    MANUAL_SIGNATURE(120),
    SIGNATURE(105)


}
