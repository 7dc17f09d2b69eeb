/*
 * Document send states coded 0 to 4, with SENDING last.
 */
package pro.dorlevia.ftl.euvic.core.models.enums

enum class DocumentStatus(val value: Int) {
    TO_SEND(0),
    SENT(1),
    ACCEPTED(2),
    RECECTED(3),
    SENDING(4)
}
