/*
 * Identifies one shipment of a Plan by id and last modification date, and neither field has
 * @Expose.
 */
package pro.dorlevia.ftl.euvic.core.api.requestModels

import com.google.gson.annotations.SerializedName

open class Shipment {
    @SerializedName("ShipmentId")
    var shipmentId = 0L

    @SerializedName("LastModyficationDate")
    var lastModyficationDate = ""
}
