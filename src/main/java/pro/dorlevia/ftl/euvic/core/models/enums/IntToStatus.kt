/*
 * Maps a code to DeliveryStatus and throws NoSuchElementException when nothing matches, unlike
 * DeliveryStatus.from.
 */
package pro.dorlevia.ftl.euvic.core.models.enums

class IntToStatus {
    companion object {
        fun convert(v: Int): DeliveryStatus {
            return DeliveryStatus.values().first { f -> f.status == v }
        }
    }
}
