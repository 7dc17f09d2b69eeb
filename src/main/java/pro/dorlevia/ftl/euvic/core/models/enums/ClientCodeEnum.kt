/*
 * Client codes with integer values that are not consecutive numbers.
 */
package pro.dorlevia.ftl.euvic.core.models.enums

enum class ClientCodeEnum(val type: Int) {
    DEFAULT(0),
    RHENUS(3),
    RHENUS_FTL(5),
    RHENUS_FTL_LINE(6)
}
