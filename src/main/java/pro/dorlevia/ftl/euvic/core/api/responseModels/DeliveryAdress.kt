/*
 * Gson maps one delivery address with its location, contact, pallet totals and shipments, plus
 * service entries that are either listed or held singly per kind. Single services default to an
 * empty DeliveryAdditionalService, so a missing key yields a blank object rather than null.
 * seqNum, taskTypeGroup, collectionZone, sign and planTaskImages lack @Expose and are dropped if
 * Gson is built to require it.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class DeliveryAdress {
    /**
     * Property names differ from JSON keys here, such as AdresId; renaming the Kotlin property is
     * harmless, changing the key string is not.
     */
    @Expose
    @SerializedName("AdresId")
    open var adressId: Long = 0

    @Expose
    @SerializedName("AdressType")
    open var adressType = 0

    @Expose
    @SerializedName("HaveCompaint")
    open var haveCompaint = false

    @Expose
    @SerializedName("HaveDocs")
    open var haveDocs = false

    @Expose
    @SerializedName("IsPickup")
    open var isPickup = false

    @SerializedName("SeqNum")
    open var seqNum = 0

    @SerializedName("TaskTypeGroup")
    open var taskTypeGroup = 0

    @Expose
    @SerializedName("TotalPalletSize")
    open var totalPalletSize = 0

    @Expose
    @SerializedName("TotalPalletSizeDone")
    open var totalPalletSizeDone = 0

    @Expose
    @SerializedName("DeliveryName")
    open var deliveryName = ""

    @Expose
    @SerializedName("Adres")
    open var adress = ""

    @Expose
    @SerializedName("PostalCode")
    open var postalCode = ""

    @Expose
    @SerializedName("Date")
    open var date = ""

    @Expose
    @SerializedName("City")
    open var city = ""

    @Expose
    @SerializedName("Country")
    open var country = ""

    @Expose
    @SerializedName("CountryCode")
    open var countryCode = ""

    @Expose
    @SerializedName("Phone")
    open var phone = ""

    @Expose
    @SerializedName("Shipments")
    open var shipments = ArrayList<DeliveryShipment>()

    /**
     * Lists start empty, so callers can iterate without null checks when the key is absent.
     */
    @Expose
    @SerializedName("VehicleEquipment")
    open var vehicleEquipment = ArrayList<DeliveryAdditionalService>()

    @Expose
    @SerializedName("Adr")
    open var adr = DeliveryAdditionalService()

    @Expose
    @SerializedName("Sent")
    open var sent = DeliveryAdditionalService()

    /**
     * Coordinates arrive and stay as text, so any numeric use needs parsing by the caller.
     */
    @Expose
    @SerializedName("Lon")
    open var lon = ""

    @Expose
    @SerializedName("Lat")
    open var lat = ""

    @SerializedName("CollectionZone")
    open var collectionZone = ""

    @Expose
    @SerializedName("Clo")
    open var clo = DeliveryAdditionalService()

    @Expose
    @SerializedName("Cod")
    open var cod = DeliveryAdditionalService()

    @Expose
    @SerializedName("Docs")
    open var docs = ArrayList<DeliveryAdditionalService>()

    /**
     * Mapped from the JSON key Palety, as Awizo maps to advice below.
     */
    @Expose
    @SerializedName("Palety")
    open var pallets = ArrayList<DeliveryAdditionalService>()

    @Expose
    @SerializedName("Vip")
    open var vip = DeliveryAdditionalService()

    @Expose
    @SerializedName("Nk")
    open var nk = DeliveryAdditionalService()

    @Expose
    @SerializedName("Temp")
    open var temp = DeliveryAdditionalService()

    @Expose
    @SerializedName("Awizo")
    open var advice = DeliveryAdditionalService()

    /**
     * Not open, unlike the other properties, so subclasses cannot override it.
     */
    @SerializedName("Sign")
    var sign = DeliveryAdditionalService()

    @SerializedName("PlanTaskImages")
    open var planTaskImages = ArrayList<PlanTaskImage>()
}
