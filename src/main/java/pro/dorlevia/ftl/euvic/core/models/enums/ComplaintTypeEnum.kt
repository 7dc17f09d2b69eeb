/*
 * Complaint kinds for pack, pallet or document, coded 0 to 2.
 */
package pro.dorlevia.ftl.euvic.core.models.enums

enum class ComplaintTypeEnum(val type: Int) {
    PACK(0),
    PALLET(1),
    DOC(2)
}
