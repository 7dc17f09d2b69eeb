/*
 * Holds only the id of a shipment, as an event payload.
 */
package pro.dorlevia.ftl.euvic.core.models.events

class AdditionalInformationsChangedEvent(
    val shipmentId: Long
) {

}
