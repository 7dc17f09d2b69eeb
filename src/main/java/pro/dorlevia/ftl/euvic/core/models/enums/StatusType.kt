/*
 * Status kinds with sparse integer codes and a strict lookup by code.
 */
package pro.dorlevia.ftl.euvic.core.models.enums

enum class StatusType(val status: Int) {
    DEFAULT (0),
    FCM_TOKEN (3),
    STATUS_SYNC (6);

    companion object {
        /**
         * Unlisted codes such as 1 throw NoSuchElementException.
         */
        fun from(value: Int): StatusType {
            return values().first { t -> t.status == value }
        }
    }

}
