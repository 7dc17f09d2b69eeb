/*
 * Document object kinds, coded 0 to 4 in declaration order.
 */
package pro.dorlevia.ftl.euvic.core.models.enums

enum class DocumentObjType(val value: Int) {
    SHIPMENT(0),
    ADRESS(1),
    PLAN(2),
    MSG_PHOTO(3),
    MSG_PDF(4)
}
