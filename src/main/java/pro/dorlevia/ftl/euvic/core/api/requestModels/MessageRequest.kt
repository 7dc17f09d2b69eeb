/*
 * Carries one chat message for Gson serialization, with its sender, type, send time in both text
 * and numeric form, the SID and attached files.
 */
package pro.dorlevia.ftl.euvic.core.api.requestModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import pro.dorlevia.ftl.euvic.core.api.sharedModels.MessageFile

open class MessageRequest() {
    @Expose
    @SerializedName("Message")
    var message = ""

    @Expose
    @SerializedName("Type")
    var type = 0

    @Expose
    @SerializedName("UserId")
    var userId = 0

    @Expose
    @SerializedName("LastMsgId")
    var lastMsgId = 0L

    @Expose
    @SerializedName("SendDateJVM")
    var sendDateJVM = ""

    @Expose
    @SerializedName("SendDateLong")
    var sendDateLong = 0L

    @Expose
    @SerializedName("SID")
    var sid = ""

    /**
     * Both file lists start empty rather than null, so Gson writes an empty array when there are
     * no attachments.
     */
    @Expose
    @SerializedName("JvmFilesData")
    var jvmFilesData = java.util.ArrayList<MessageFile>()

    @Expose
    @SerializedName("FilesData")
    var filesData = java.util.ArrayList<FileData>()

}
