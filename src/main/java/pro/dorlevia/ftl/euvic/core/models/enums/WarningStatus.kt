/*
 * Warning states by integer code; RECEIVED and READED both use 2.
 */
package pro.dorlevia.ftl.euvic.core.models.enums

enum class WarningStatus(val value: Int) {
    CREATED (0),
    SENDED (1),
    RECEIVED (2),
    READED (2),
    DISABLED (3),
    ACCEPTED (4),
    REJECTED (5),
    CLOSED (6),
    DELETED (7)

}
