/*
 * Moves chat messages between the local message database and the server API. Sending collects
 * queued messages, attaches any image or PDF referenced by their first image id, and sends each
 * one. It then downloads newer messages, which also runs on its own when nothing is queued.
 * Downloaded messages are converted, with attachments written to disk. A message that matches a
 * local entry only gives that entry its server id. Otherwise it is added, after which the screen
 * is refreshed and the user is alerted. Callers use the single lazily created instance.
 */
package pro.dorlevia.ftl.euvic.core.logic

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.UninitializedPropertyAccessException
import org.greenrobot.eventbus.EventBus
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.activities.MainActivity
import pro.dorlevia.ftl.euvic.activities.MessagesActivity
import pro.dorlevia.ftl.euvic.core.api.builders.RequestBuilder
import pro.dorlevia.ftl.euvic.core.api.responseModels.MessageResponseItem
import pro.dorlevia.ftl.euvic.core.api.sharedModels.MessageFile
import pro.dorlevia.ftl.euvic.core.database.targetCore.TargetBase
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper.convertCalendarToLong
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper.convertCalendarToMsgString
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper.stringToCalendar
import pro.dorlevia.ftl.euvic.core.logic.documentsLogic.MessageDocumentLogic
import pro.dorlevia.ftl.euvic.core.models.FileDataModel
import pro.dorlevia.ftl.euvic.core.models.MessageModel
import pro.dorlevia.ftl.euvic.core.models.enums.MessageStatusEnum
import pro.dorlevia.ftl.euvic.core.models.events.NewMessageEvent

class MessagesLogic : LogicBase() {

    /**
     * A failed send is logged and does not stop the remaining messages. The database is saved once
     * after the whole loop, and the download always follows, whether or not any send succeeded.
     */
    fun sendMessages() {
        val messagesToSend = getMessagesToSend()

        if (messagesToSend.isEmpty()) {
            downloadMessages(sessionLogic.user.userId)
            return
        }
        messagesToSend.forEach {
            try {
                AppMain.api.sendMessage(RequestBuilder.buildMessageRequest(it), it)
            } catch (t: Throwable) {
                AppMain.instance.logger.exception("[ERROR] in sendMessages", t)
            }
        }
        AppMain.instance.messageDb.saveDb()

        downloadMessages(sessionLogic.user.userId)
    }

    /**
     * filterTo fills the list before attachments are added. If an attachment step throws, the list
     * is still returned in full, but later messages in it may lack their file data.
     */
    private fun getMessagesToSend(): ArrayList<MessageModel> {
        val messagesToSend = ArrayList<MessageModel>()
        try {
            AppMain.instance.messageDb.items.filterTo(messagesToSend) { it.status == MessageStatusEnum.TO_SEND }
            for (f in messagesToSend) {
                handleDifferentFileTypes(f)
            }
        } catch (ex: Exception) {
            AppMain.instance.logger.exception("[ERROR] in getMessagesToSend", ex)
        }
        return messagesToSend
    }

    /**
     * Only the first image id is sent. The extension is taken from the last dot and compared in
     * upper case, so "12_scan.jpg" gives ".JPG" and is read from the images store, while ".PDF" is
     * read from the files store.
     */
    private fun handleDifferentFileTypes(message: MessageModel) {
        if (message.imagesId.isEmpty()) return
        val documentId = message.imagesId.first()
        // A message left queued after a failed send already holds its attachment from the last
        // try, so it is not added again.
        if (message.filesData.any { f -> f.fileName == documentId }) return
        val index = documentId.lastIndexOf(".")
        val ext = documentId.substring(index).toUpperCase(Locale.ROOT)

        when (ext) {
            ".PNG", ".BMP", ".JPG", ".JPEG" -> {
                message.filesData.add(FileDataModel().apply {
                    content = AppMain.instance.imagesDb.getBlob(documentId)
                    fileName = documentId
                })
            }
            ".PDF" -> {
                message.filesData.add(FileDataModel().apply {
                    content = AppMain.instance.filesDb.getBlob(documentId)
                    fileName = documentId
                })
            }
            else -> {
                //not supported extension
            }
        }
    }

    /**
     * An id of 0 marks a message the server has not yet numbered, so queued local messages are
     * never counted as new.
     */
    fun countOfNewMessages(): Int {
        return AppMain.instance.messageDb.items.count {
            !it.selfMessage &&
                    it.readedDateLong == 0L &&
                    it.id != 0
        }
    }

    fun downloadMessages(userId: Int) {
        try {
            AppMain.instance.logger.debug("DOWNLOADING MESSAGES")
            // This takes the last entry with a positive id in list order, not the highest id. With
            // no such entry, 0 is sent as the starting id.
            val lastDb = AppMain.instance.messageDb.items.lastOrNull { it.id > 0 }
            val model = AppMain.api.downloadMessages(userId, 3, 0, lastDb?.id?.toLong() ?: 0)
                    ?: return
            val filteredResponse = model.messages
            val messagesCount = filteredResponse.size
            AppMain.instance.logger.debug("MESSAGES COUNT $messagesCount")
            val messagesDb = AppMain.instance.messageDb.items

            // The whole batch is skipped unless at least one id is unknown locally. For example,
            // if the response has ids 5 and 6 and the database holds 5, processing goes on. If
            // both are held, it returns without refreshing or signalling.
            if (messagesCount == 0 || !filteredResponse.any { m -> messagesDb.none { f -> f.id == m.id } })
                return

            // Send dates arrive month first and are rewritten day first. If parsing throws, the
            // catch below ends the batch, but messages already added stay in the database.
            val dateFormat = SimpleDateFormat("MM dd yyyy HH:mm:ss")
            val msgFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")

            filteredResponse.forEach { msg ->
                val newMsg = convertResponseModel(userId, msg, dateFormat, msgFormat)
                // The && binds tighter than ||. A match is either the same server id, or a still
                // unnumbered local message with the same sender and text, which is how a sent
                // message receives its server id instead of being stored twice.
                val tempMessage = messagesDb.firstOrNull {
                    it.id == msg.id ||
                            it.senderId == msg.senderUserId &&
                            it.message == msg.message && it.id == 0
                }

                if (tempMessage != null) {
                    tempMessage.id = msg.id
                    return@forEach
                }
                AppMain.instance.messageDb.add(newMsg)
            }
            val currentActivity = AppMain.instance.currentActivity
            // Only the messages and main screens are refreshed, and never while finishing. The
            // refresh is posted to the UI thread because downloads can run off it.
            if ((currentActivity is MessagesActivity || currentActivity is MainActivity) && !currentActivity.isFinishing) {
                AppMain.instance.currentActivity?.runOnUiThread {
                    AppMain.instance.currentActivity?.refreshLayout()
                }
            }
            // The signal checks every stored message, so older unread ones from others also
            // trigger it once anything new has arrived.
            signalNewMessageIfAvailable()
        } catch (ex: Exception) {
            AppMain.instance.logger.exception("sync err", ex)
        }
    }

    private fun convertResponseModel(userId: Int, msg: MessageResponseItem, dateFormat: SimpleDateFormat, msgFormat: SimpleDateFormat): MessageModel {
        val newMsg = MessageModel()
        newMsg.message = msg.message
        newMsg.status = MessageStatusEnum.SENDED
        // A message counts as our own only if this user sent it and recipientDriverId is 0. An
        // empty read date becomes 0, which means unread.
        newMsg.selfMessage = msg.senderUserId == userId && msg.recipientDriverId == 0
        newMsg.author = msg.senderDisplayName
        newMsg.id = msg.id
        newMsg.readedDateLong = if (msg.jvmReadDate == "") 0 else convertCalendarToLong(stringToCalendar(msg.jvmReadDate))
        newMsg.sendDate = msgFormat.format(dateFormat.parse(msg.jvmSendDate))
        newMsg.imagesId = processAttachments(msg.id, msg.files, newMsg.selfMessage)
        return newMsg
    }

    private fun signalNewMessageIfAvailable() {
        if (!AppMain.instance.messageDb.items.any { !it.selfMessage && (it.readedDateLong == 0L) })
            return
        AppMain.instance.logger.debug("NEW MESSAGES")
        val currentActivity = AppMain.instance.currentActivity
        signalNewMessage(currentActivity)
    }

    /**
     * The notification is skipped on the messages screen. The sound and the sticky event fire even
     * when no activity is open, and a later subscriber still receives the last sticky event.
     */
    private fun signalNewMessage(currentActivity: ActivityBase?) {
        currentActivity?.apply {
            refreshLayout()
            if (this !is MessagesActivity) {
                NotificationLogic.instance.showBasicNotification(getString(R.string.new_messages),
                        R.drawable.ic_message, "MSG", 2115)
            }
        }
        SignalsLogic.instance.playNewMessage()
        EventBus.getDefault().postSticky(NewMessageEvent())
    }

    /**
     * File types are matched as case-insensitive substrings, and any other type is ignored. A
     * failing file is logged and left out of the list, while the remaining files go on.
     */
    private fun processAttachments(id: Int, files: ArrayList<MessageFile>, selfMessage: Boolean): ArrayList<String> {
        val imagesId = ArrayList<String>()
        val modelLogic = MessageDocumentLogic()

        for (f in files)
            try {
                when {
                    f.fileType.contains("IMAGE", true) -> imagesId.add(processImages(id, f, modelLogic))
                    f.fileType.contains("PDF", true) -> imagesId.add(processPdfFiles(id, f, modelLogic, selfMessage))
                }
            } catch (ex: Exception) {
                AppMain.instance.logger.exception("err in save doc", ex)
            }

        return imagesId
    }

    private fun processImages(id: Int, f: MessageFile, modelLogic: MessageDocumentLogic): String {
        val imagesDir = TargetBase.imagesExternalDirectory
        // Ids are prefixed with the message id, so message 42 with "photo.jpg" gives
        // "42_photo.jpg". A name whose canonical path leaves the directory throws, and
        // processAttachments then drops it.
        val fileId = "${id}_${f.fileName}"
        if (!isInsideDir(imagesDir, fileId))
            throw IllegalArgumentException("Invalid attachment file name: $fileId")
        val fExist = fileExist("$imagesDir/$fileId")
        val file = Base64.decode(f.blob, Base64.DEFAULT)
        if (!fExist) {
            var b: Bitmap? = null
            try {
                val options = BitmapFactory.Options().apply {
                    // RGB_565 uses 2 bytes per pixel instead of 4, which lowers the risk of
                    // running out of memory on large images.
                    inPreferredConfig = Bitmap.Config.RGB_565
                }
                b = BitmapFactory.decodeByteArray(file, 0, file.size, options)

            } catch (ex: OutOfMemoryError) {
                // bitmap stays null, so the image is not saved
            }
            // On a failed decode nothing is saved, but the id is still returned and listed with
            // the message.
            if (b != null) {
                modelLogic.saveMsgDocumentPhoto(b, fileId)
                if (!b.isRecycled)
                    b.recycle()
            }
        }
        return fileId
    }

    private fun processPdfFiles(id: Int, f: MessageFile, modelLogic: MessageDocumentLogic, selfMessage: Boolean): String {
        val documentsDir = TargetBase.documentsExternalDirectory
        val fileId = "${id}_${f.fileName}"
        if (!isInsideDir(documentsDir, fileId))
            throw IllegalArgumentException("Invalid attachment file name: $fileId")
        val fExist = fileExist("$documentsDir/$fileId")
        if (!fExist) {
            val file = Base64.decode(f.blob, Base64.DEFAULT)
            modelLogic.saveMsgDocumentFile(file, fileId)
            // For our own messages, a file stored under the unprefixed name is deleted once the
            // prefixed copy exists.
            if (selfMessage) {
                handleParentFile(documentsDir, f.fileName)
            }
        }
        return fileId
    }

    private fun fileExist(file: String): Boolean {
        return File(file).exists()
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The trailing separator keeps a
     * sibling such as "/a/docs2/x" from passing for dir "/a/docs", while "/a/docs/x.pdf" passes.
     */
    private fun isInsideDir(dir: String, name: String): Boolean {
        val base = File("$dir/").canonicalPath
        val target = File("$dir/$name").canonicalPath
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        return target.startsWith(prefix)
    }

    private fun handleParentFile(docPath: String, fileName: String) {
        if (isInsideDir(docPath, fileName) && fileExist("$docPath/$fileName")) {
            File("$docPath/$fileName").delete()
        }
    }

    /**
     * No id is set here. downloadMessages later links this message to its server copy by sender
     * and text while its id is still 0.
     */
    fun buildMessage(message: String) = MessageModel().apply {
        selfMessage = true
        senderId = sessionLogic.user.userId
        author = sessionLogic.user.displayName
        date = Calendar.getInstance()
        status = MessageStatusEnum.TO_SEND
        this.message = message
        sendDate = convertCalendarToMsgString(Calendar.getInstance())
    }

    /**
     * This message has no text, only the document id. Sending attaches it by the id's extension.
     */
    fun buildImageMessage(documentId: String) = MessageModel().apply {
        selfMessage = true
        senderId = sessionLogic.user.userId
        author = sessionLogic.user.displayName
        date = Calendar.getInstance()
        status = MessageStatusEnum.TO_SEND
        sendDate = convertCalendarToMsgString(Calendar.getInstance())
        imagesId.add(documentId)
    }

    /**
     * Checks whether the message database has been initialized.
     */
    fun isDbAvailable(): Boolean {
        // Reading an uninitialized lateinit property throws this exception, so the bare access is
        // the whole test.
        return try {
            AppMain.instance.messageDb
            true
        } catch (ex: UninitializedPropertyAccessException) {
            false
        }

    }

    /**
     * The instance is built on first access through lazy, which is synchronized by default. The
     * LogicBase fields then read AppMain.instance, so it must already exist by that point.
     */
    private object Holder {
        val INSTANCE = MessagesLogic()
    }

    companion object {
        private val TAG = MessagesLogic::class.java.simpleName
        val instance: MessagesLogic by lazy {
            Holder.INSTANCE
        }

    }
}
