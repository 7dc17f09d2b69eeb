/*
 * Contact roles keyed by a string code, with role checks and a lookup from that code.
 */
package pro.dorlevia.ftl.euvic.core.models.enums

enum class AdditionalContactType(val type: String) {
    Unknown("Unknown"),
    Sender("Sender"),
    Principal("Principal"),
    Recipient("Recipient");

    val isSender: Boolean
        get() = this == Sender

    val isPrincipal: Boolean
        get() = this == Principal

    val isRecipient: Boolean
        get() = this == Recipient

    companion object {
        /**
         * Needs an exact, case-sensitive match. Any other string throws NoSuchElementException
         * rather than returning Unknown.
         */
        fun from(value: String): AdditionalContactType {
            return AdditionalContactType.values().first { t -> t.type == value }
        }
    }
}
