/*
 * Message states whose codes don't follow declaration order: TO_SEND is 1.
 */
package pro.dorlevia.ftl.euvic.core.models.enums

enum class MessageStatusEnum(val status: Int) {
    CREATED(0),
    SENDED(2),
    TO_SEND(1),
    SENDING(3)
}
