/*
 * Document categories, each tied to a distinct integer code from 0 to 10 in declaration order.
 */
package pro.dorlevia.ftl.euvic.core.models.enums

enum class DocumentType(val value: Int) {
    DEFAULT(0),
    DOCUMENT(1),
    COMPLAINT(2),
    CONFIRMATION(3),
    MESSAGE_ATTACHMENT(4),
    OTHERS(5),
    CONFIRMATION_DOCUMENT(6),
    REPORT(7),
    TRANSPORT_DOCUMENT(8),
    PALLET_RECEIPT(9),
    DAMAGE_REPORT(10)
}
