/*
 * Gson model for one entry of a file list. IsFolder and IsLink mark the kind of entry, and the
 * other fields hold its parent id, size and description.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class FileListDto {
    @Expose
    @SerializedName("Id")
    open var id: Long = 0

    @Expose
    @SerializedName("IsFolder")
    open var isFolder: Boolean = false

    @Expose
    @SerializedName("IsLink")
    open var isLink: Boolean = false

    @Expose
    @SerializedName("ParentFileId")
    open var parentFileId: Long = 0

    /**
     * A Long, so sizes above the Int range decode without overflow.
     */
    @Expose
    @SerializedName("Size")
    open var size: Long = 0

    /**
     * An Int, unlike the three Long ids in this class.
     */
    @Expose
    @SerializedName("StoreFileId")
    open var storeFileId: Int = 0

    @Expose
    @SerializedName("Description")
    open var description: String = ""

    /**
     * Stays empty when the JSON has no LinkUrl.
     */
    @Expose
    @SerializedName("LinkUrl")
    open var linkUrl: String = ""

    @Expose
    @SerializedName("Name")
    open var name: String = ""

}
