/*
 * Gson wrapper that decodes the Files array into FileListDto entries, empty by default.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class FilesResponse {
    @Expose
    @SerializedName("Files")
    open var files: ArrayList<FileListDto> = ArrayList()

}
