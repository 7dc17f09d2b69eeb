/*
 * Gson-mapped record for one complaint item. It carries the complaint type and dictionary
 * subtypes, pallet kind and size counts, notes, attached files, invoice number and comment, and
 * package flags. The JSON keys come from the SerializedName annotations, so renaming a Kotlin
 * property leaves the wire format unchanged, while changing an annotation changes it. Every
 * property has a non-null default.
 */
package pro.dorlevia.ftl.euvic.core.models

import com.google.gson.annotations.SerializedName

open class DeliveryComplaintExItemDto()  {

    @SerializedName("ComplaintType")
    open var complaintType: Int=0

    @SerializedName("NFC")
    open var nfcNumber: String=""

    @SerializedName("SID")
    open var sid: String=""

    @SerializedName("Number")
    open var number: String=""

    @SerializedName("PalletKind")
    open var palletKind: Int=0

    @SerializedName("SizeType")
    open var sizeType: Int=0

    @SerializedName("SizeKInt")
    open var sizeKInt: Int=0

    @SerializedName("SizePInt")
    open var sizePInt: Int=0

    @SerializedName("SizeSInt")
    open var sizeSInt: Int=0

    @SerializedName("SizeZInt")
    open var sizeZInt: Int=0

    @SerializedName("SubType1DictId")
    open var subType1DictId: Int=0

    @SerializedName("SubType1Text")
    open var subType1Text: String=""

    @SerializedName("SubType2DictId")
    open var subType2DictId: Int=0

    @SerializedName("Uwagi")
    open var uwagi: String=""

    /**
     * CreateDateStr and CreatedDateStr are distinct JSON keys, each mapped to its own property.
     */
    @SerializedName("CreateDateStr")
    open var createDateStr: String=""

    @SerializedName("CreateDate")
    open var createDate: String=""

    @SerializedName("Files")
    open var files: ArrayList<DeliveryComplaintFileDto> =ArrayList()

    @SerializedName("CreatedDateStr")
    open var createdDateStr: String=""

    /**
     * taskId and type are not open, unlike the other properties, so subclasses cannot override
     * them.
     */
    @SerializedName("TaskId")
    var taskId: Long=0

    @SerializedName("UserId")
    open var userId: Long=0

    @SerializedName("TypeDictId")
    open var typeDictId: Int=0

    /**
     * complaintTasks uses DeliveryComplaintFileDto as its element type, the same as files.
     */
    @SerializedName("ComplaintTasks")
    open var complaintTasks: ArrayList<DeliveryComplaintFileDto> =ArrayList()

    @SerializedName("FvNumber")
    open var fvNumber: String=""

    @SerializedName("FvComment")
    open var fvComment: String=""

    @SerializedName("Type")
    var type: String=""

    @SerializedName("IsPackDamaged")
    open var isPackDamaged: Boolean=false

    @SerializedName("IsPacAccessible")
    open var isPacAccessible: Boolean=false

    @SerializedName("Id")
    open var id: Long=0

    @SerializedName("PackId")
    open var packId: Long=0
}
