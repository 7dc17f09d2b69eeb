/*
 * Warning kinds: DEFAULT is coded 0 and NOTIFICATION is coded 1.
 */
package pro.dorlevia.ftl.euvic.core.models.enums

enum class WarningType(val type: Int) {
    DEFAULT(0),
    NOTIFICATION(1)
}
