/*
 * Additional info kinds, each tied to an integer code 0 to 3.
 */
package pro.dorlevia.ftl.euvic.core.models.enums

enum class AdditionalInfoEnum(val type: Int) {
    DEFAULT(0),
    COMMENTS(1),
    ADDITIONAL_SERVICES(2),
    ANOMALIES(3)
}
