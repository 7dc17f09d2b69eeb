/*
 * Shows the signed-in user's message thread and lets them send text, a camera photo or a picked
 * file as messages. onCreate fills the list, throttles the send button and points the header
 * buttons at the camera and the file picker. Pickers and the camera report back to
 * onActivityResult by request code: 333 for the camera, 111 for a file and API_30_INTENT for a
 * folder grant that reopens the picker. Photos and files are stored through the
 * MessageDocumentLogic field on an IO coroutine, and MessagesLogic.sendMessages then sends them.
 * takePhoto records the photo path in the file field, which onActivityResult and saveImage read
 * later.
 */
package pro.dorlevia.ftl.euvic.activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.FileProvider
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.jakewharton.rxbinding.view.RxView
import java.io.File
import java.util.Calendar
import java.util.concurrent.TimeUnit
import pro.dorlevia.ftl.euvic.AppMain.Companion.instance
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.adapters.MessagesAdapter
import pro.dorlevia.ftl.euvic.core.database.targetCore.TargetBase
import pro.dorlevia.ftl.euvic.core.helpers.CoroutineHelper
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.MessagesLogic
import pro.dorlevia.ftl.euvic.core.logic.NotificationLogic
import pro.dorlevia.ftl.euvic.core.logic.StatusLogic
import pro.dorlevia.ftl.euvic.core.logic.documentsLogic.IDocumentLogic
import pro.dorlevia.ftl.euvic.core.logic.documentsLogic.MessageDocumentLogic
import pro.dorlevia.ftl.euvic.core.models.MessageModel

class MessagesActivity : ActivityBase() {

    companion object {
        const val API_30_URI = "API_30_URI"
        const val API_30_INTENT = 4123
    }

    private val logic = MessageDocumentLogic()
    lateinit var adapter: MessagesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_messages)
        onCreated()
        setTitle(getString(R.string.main_wiadomosci))

        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard when the screen opens, so the list is visible rather than the input.
        inputMethodManager.hideSoftInputFromWindow(findViewById<EditText>(R.id.activity_messages_message_input).windowToken, 0)
        // Only messages the current user sent or received go into the first adapter.
        adapter = MessagesAdapter(this, instance.messageDb.items.filter { msg ->
            return@filter msg.senderId == instance.sessionLogic.user.userId || msg.recivierId == instance.sessionLogic.user.userId
        }.toMutableList())
        findViewById<ListView>(R.id.activity_messages_list).adapter = adapter
        // throttleFirst passes only the first tap in each 500 ms window, so a double tap calls
        // addMsg once.
        RxView.clicks(findViewById<ImageView>(R.id.activity_messages_send_button))
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe { addMsg() }

        findViewById<ImageView>(R.id.header_additional_button_1).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.header_additional_button_1).setImageResource(R.drawable.ic_add_photo)
        findViewById<ImageView>(R.id.header_additional_button_2).setImageResource(R.drawable.ic_attachment)
        findViewById<ImageView>(R.id.header_additional_button_2).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.header_additional_button_2).setOnClickListener { browseFiles() }
        // getDocumentLogic returns a new MessageDocumentLogic on each call, apart from the logic
        // field; AppLogic keeps it as the current document logic while this screen is used.
        AppLogic.instance.currentDocumentLogic = getDocumentLogic()
        findViewById<ImageView>(R.id.header_additional_button_1).setOnClickListener {
            AppLogic.instance.backToMsg = true
            takePhoto()
        }

        AppLogic.instance.currentDocumentLogic = getDocumentLogic()
        // Clears the pending message notification, since the thread is now on screen.
        NotificationLogic.instance.removeNotification("MSG", 2115)
    }

    /**
     * Content URI from FileProvider for the camera's output file.
     */
    private var fileUri: Uri? = null

    private fun takePhoto() {
        checkPermission(Manifest.permission.CAMERA) {
            val intent = Intent("android.media.action.IMAGE_CAPTURE")
            // The photo file is named by the current time in milliseconds, as in "<millis>.jpg".
            val file = File(TargetBase.imagesExternalDirectory, "${System.currentTimeMillis()}.jpg")

            // The authority string has to match a FileProvider declared in the manifest, or
            // getUriForFile throws.
            fileUri = FileProvider.getUriForFile(this, "pro.dorlevia.ftl.euvic.provider", file)
            this.file = file
            // "output" is the EXTRA_OUTPUT key, so the camera writes the full-size image to
            // fileUri instead of returning a thumbnail.
            intent.putExtra("output", fileUri)
            startActivityForResult(intent, 333)
        }
    }

    /**
     * Set by takePhoto and read back by onActivityResult and saveImage, so it only holds for this
     * activity instance.
     */
    var file: File? = null

    private fun saveImage() {
        try {
            // decodeFile gives null for a missing or unreadable file; if no rotation applies,
            // nothing is saved.
            val bitmap = BitmapFactory.decodeFile(file?.path)
            val exifInterface = ExifInterface(file?.path ?: "")
            val orientation =
                exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
            // Rotate the photo upright according to its EXIF orientation
            val newBitmap: Bitmap? = when (orientation) {
                // EXIF values 3, 6 and 8 are ROTATE_180, ROTATE_90 and ROTATE_270.
                3 -> TransformationUtils.rotateImage(bitmap, 180)
                6 -> TransformationUtils.rotateImage(bitmap, 90)
                8 -> TransformationUtils.rotateImage(bitmap, 270)
                else -> bitmap
            }

            if (newBitmap != null) {
                logic.saveDocument(newBitmap)
                bitmap.recycle()
                newBitmap.recycle()
            }
            // The temporary camera file is removed once it has been decoded, whether or not a
            // bitmap was saved.
            file?.delete()
        } catch (ooM: OutOfMemoryError) {
            instance.logger.exception("err oom", ooM)
        } catch (t: Throwable) {
            instance.logger.exception("err ", t)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 333 && resultCode == Activity.RESULT_OK) {
            // The camera can report OK without writing the file, so the photo is only processed if
            // the file exists.
            if (file?.exists() == true) {
                CoroutineHelper.byIO {
                    try {
                        saveImage()
                        // refreshLayout runs here on the IO thread and moves itself to the UI
                        // thread.
                        refreshLayout()
                        MessagesLogic.instance.sendMessages()
                    } catch (t: Throwable) {
                        instance.logger.exception("err in save", t)
                    }
                }

            }
        } else if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            // The picked document (or the browser's "filePath") is kept under its own name and
            // queued as a message, then sent.
            val uri = data?.data ?: data?.getStringExtra("filePath")?.let { Uri.fromFile(File(it)) }
            CoroutineHelper.byIO {
                // Uses the provider's DISPLAY_NAME and falls back to the URI's last path segment
                // when the query gives no cursor or no row, for example "report.pdf" from a file
                // URI ending in /docs/report.pdf.
                val name = uri?.let { u -> contentResolver.query(u, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { if (it.moveToFirst()) it.getString(0) else null } ?: u.lastPathSegment }
                // The whole file is read into memory before it is stored under that name.
                if (uri != null && name != null) contentResolver.openInputStream(uri)?.use { logic.saveOtherTypeDoc(it.readBytes(), name) }
                // sendMessages runs even when no document was stored.
                MessagesLogic.instance.sendMessages()
            }
        } else if (requestCode == API_30_INTENT && resultCode == Activity.RESULT_OK) {
            // The folder the user granted comes back as the result URI.
            if (data != null) {
                val uri = data.data
                if (uri != null) {
                    // Open the document picker starting in the directory the user granted
                    val fileIntent = Intent(Intent.ACTION_OPEN_DOCUMENT).setType("*/*")
                    fileIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri)
                    startActivityForResult(fileIntent, 111)
                }
            }
        }
    }

    override fun refreshLayout() {
        super.refreshLayout()


        // refreshOnCurrentThread touches views, so a call from a background coroutine is posted to
        // the UI thread.
        if (isMainThread()) {
            refreshOnCurrentThread()
        } else {
            runOnUiThread {
                refreshOnCurrentThread()
            }
        }


    }

    private fun refreshOnCurrentThread() {
        val list = instance.messageDb.items
        // Incoming messages with readedDateLong 0 count as unread. They are stamped with the
        // current time in place, and a read status is registered for each one.
        list.filter { !it.selfMessage && it.readedDateLong == 0L }.map {
            it.readedDateLong = DateHelper.convertCalendarToLong(Calendar.getInstance())
            it
        }.forEach {
            StatusLogic.registerStatusWithSync(StatusLogic.buildMessageReaded(it.id))
        }
        // Persists the new read dates before the list is rebuilt.
        instance.messageDb.saveDb()
        adapter = MessagesAdapter(this, list)
        findViewById<ListView>(R.id.activity_messages_list).adapter = adapter
        // Scrolls to the last row, so the newest message is visible.
        findViewById<ListView>(R.id.activity_messages_list).setSelection(findViewById<ListView>(R.id.activity_messages_list).count - 1)
    }

    override fun onBackPressed() {
        // Back always goes to MainActivity rather than simply finishing this screen.
        switchScreen(MainActivity::class.java)
    }

    override fun getDocumentLogic(): IDocumentLogic {
        return MessageDocumentLogic()
    }

    override fun onResume() {
        // The list is refreshed, and unread messages are marked read, each time the screen returns
        // to the foreground.
        refreshLayout()
        super.onResume()
    }

    private fun addMsg() {
        try {
            // Empty or whitespace-only input is ignored; otherwise the untrimmed text is used.
            if (findViewById<EditText>(R.id.activity_messages_message_input).text.toString().trim().isBlank()) {
                return
            }

            instance.messageDb.add(
                MessagesLogic.instance
                    .buildMessage(findViewById<EditText>(R.id.activity_messages_message_input).text.toString())
            )


            // Clears the input and refreshes first, so the new message shows before the network
            // send on the IO thread.
            findViewById<EditText>(R.id.activity_messages_message_input).setText("", TextView.BufferType.EDITABLE)
            refreshLayout()
            CoroutineHelper.byIO {
                MessagesLogic.instance.sendMessages()
            }
        } catch (t: Exception) {
            instance.logger.exception("err in add message", t)
        }

    }


    private fun browseFiles() {

        // Android 13 and newer use READ_MEDIA_IMAGES in place of READ_EXTERNAL_STORAGE.
        val permission_to_read =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
        checkPermission(permission_to_read) {


            // From Android 11 the user chooses between granting a folder, whose URI seeds the
            // picker, and opening the picker directly. Older versions use the in-app
            // FilesBrowserActivity, which returns a "filePath" extra.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                showQuestionDialog(
                    this.getString(R.string.uwaga), this.getString(R.string.files_access_question),
                    {
                        val fileIntent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                        startActivityForResult(fileIntent, API_30_INTENT)
                    },
                    {
                        val fileIntent = Intent(Intent.ACTION_OPEN_DOCUMENT).setType("*/*")
                        startActivityForResult(fileIntent, 111)
                    }
                )

            } else {
                val intent = Intent(this, FilesBrowserActivity::class.java)
                startActivityForResult(intent, 111)
            }
        }

    }
}
