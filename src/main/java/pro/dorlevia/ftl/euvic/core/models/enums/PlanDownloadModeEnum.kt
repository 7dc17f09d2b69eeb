/*
 * Plan download modes: DEFAULT is coded 0 and REFRESH is coded 1.
 */
package pro.dorlevia.ftl.euvic.core.models.enums

enum class PlanDownloadModeEnum(val mode: Int) {
    DEFAULT (0),
    REFRESH (1),
}
