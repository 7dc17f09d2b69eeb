/*
 * Gson model for one message. It has the sender and recipient ids, the text, three date fields
 * kept as strings, attached MessageFile objects and the sender's display name.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import pro.dorlevia.ftl.euvic.core.api.sharedModels.MessageFile

open class MessageResponseItem {
    @Expose
    @SerializedName("Id")
    open var id: Int = 0

    /**
     * Both recipient and sender have a driver id and a user id, and each is 0 when its key is
     * absent.
     */
    @Expose
    @SerializedName("RecipientDriverId")
    open var recipientDriverId: Int = 0

    @Expose
    @SerializedName("RecipientUserId")
    open var recipientUserId: Int = 0

    @Expose
    @SerializedName("SenderDriverId")
    open var senderDriverId: Int = 0

    @Expose
    @SerializedName("SenderUserId")
    open var senderUserId: Int = 0

    @Expose
    @SerializedName("Message")
    open var message: String = ""

    /**
     * Filled from the JSON key SendDateStr, while the two date fields below read keys that match
     * their own names.
     */
    @Expose
    @SerializedName("SendDateStr")
    open var jvmSendDate: String = ""

    @Expose
    @SerializedName("JvmReceiveDate")
    open var jvmReceiveDate: String = ""

    @Expose
    @SerializedName("JvmReadDate")
    open var jvmReadDate: String = ""

    /**
     * Attachments, decoded as MessageFile objects.
     */
    @Expose
    @SerializedName("Files")
    open var files: ArrayList<MessageFile> = ArrayList()

    @Expose
    @SerializedName("SenderDisplayName")
    open var senderDisplayName: String = ""
}
