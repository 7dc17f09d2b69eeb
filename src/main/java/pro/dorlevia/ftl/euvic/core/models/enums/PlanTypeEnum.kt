/*
 * Plan kinds coded 0 to 2: default, FTL and line.
 */
package pro.dorlevia.ftl.euvic.core.models.enums

enum class PlanTypeEnum(val type: Int) {
    DEFAULT (0),
    FTL (1),
    LINE (2)
}
