/*
 * Pack states coded 0 to 13 in declaration order, so each code equals its constant's ordinal.
 */
package pro.dorlevia.ftl.euvic.core.models.enums

enum class PackStatus(val status: Int) {
    LACK (0),
    NEW (1),
    SCANNED (2),
    LOADED (3),
    DELIVERIED (4),
    PARTIAL (5),
    NOT_DELIVERIED (6),
    NOT_COMPLETED (7),
    NOT_LOADED (8),
    QUEUE (9),
    COLLECTED (10),
    CONFIRMED (11),
    TO_BE_CONFIRMED (12),
    REJECTED (13),
}
