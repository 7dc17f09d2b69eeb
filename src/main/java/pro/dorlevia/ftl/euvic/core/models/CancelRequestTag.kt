/*
 * Empty singleton object with no state; only its single instance can be referenced.
 */
package pro.dorlevia.ftl.euvic.core.models

object CancelRequestTag {
}
