/*
 * Gson reads one complaint entry: package flags, dictionary ids paired with their text labels,
 * four size strings, a remark, two date forms and attached files. Nothing here parses dates or
 * sizes, so they stay as received strings.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class ComplaintBody {
    @Expose
    @SerializedName("IsPacAccessible")
    open var isPacAccessible: Boolean = false

    @Expose
    @SerializedName("IsPackDamaged")
    open var isPackDamaged: Boolean = false

    @Expose
    @SerializedName("PackId")
    open var packId: Int = 0

    /**
     * The "SubType2DictId" key feeds secondSubTypeDictId and "SubType1DictId" feeds subTypeDictId,
     * matching the secondSubType and subType labels.
     */
    @Expose
    @SerializedName("SubType2DictId")
    open var secondSubTypeDictId: Int = 0

    @Expose
    @SerializedName("SubType1DictId")
    open var subTypeDictId: Int = 0

    @Expose
    @SerializedName("TaskId")
    open var taskId: Long = 0

    @Expose
    @SerializedName("TypeDictId")
    open var typeDictId: Int = 0

    @Expose
    @SerializedName("SID")
    open var sid: String = ""

    @Expose
    @SerializedName("Number")
    open var number: String = ""

    @Expose
    @SerializedName("Type")
    open var type: String = ""

    @Expose
    @SerializedName("SubType")
    open var subType: String = ""

    @Expose
    @SerializedName("SecondSubType")
    open var secondSubType: String = ""

    @Expose
    @SerializedName("SizeP")
    open var sizeP: String = ""

    @Expose
    @SerializedName("SizeK")
    open var sizeK: String = ""

    @Expose
    @SerializedName("SizeZ")
    open var sizeZ: String = ""

    @Expose
    @SerializedName("SizeS")
    open var sizeS: String = ""

    /**
     * JSON key "Uwagi" is read into the comment property.
     */
    @Expose
    @SerializedName("Uwagi")
    open var comment: String = ""

    /**
     * createDate and createdDateStr come from two separate keys, and this class does not keep them
     * in step.
     */
    @Expose
    @SerializedName("CreateDate")
    open var createDate: String = ""

    @Expose
    @SerializedName("CreatedDateStr")
    open var createdDateStr: String = ""

    @Expose
    @SerializedName("Files")
    open var files: ArrayList<ComplaintFile> = arrayListOf()
}
