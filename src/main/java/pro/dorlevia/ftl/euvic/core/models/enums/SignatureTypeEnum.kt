/*
 * Signature kinds: DEFAULT is coded 0 and SMS is coded 1.
 */
package pro.dorlevia.ftl.euvic.core.models.enums

enum class SignatureTypeEnum(val type: Int) {
    DEFAULT (0),
    SMS (1)
}
