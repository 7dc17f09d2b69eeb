/*
 * Adds photo attachments to the selected shipment, either by capturing with the camera or by
 * picking an image through FilesBrowserActivity, depending on the MODE extra. Each result is
 * decoded into a bitmap and passed to FtlAttachmentPhotoLogic.saveDocAfterConfirmation together
 * with the document type from the DOCTYPE extra. Photos added during this visit are collected in
 * AppLogic.instance.attachmentSessionPhotos, which the grid adapter shows and refreshLayout
 * rebuilds from. The on-screen OK and back buttons keep the photos and move on, while the system
 * back key offers to delete them from docsDb. The shared AppMain.canTakePhoto flag is cleared
 * before the camera opens and set again once the capture is handled, so a second capture cannot
 * start meanwhile.
 */
package pro.dorlevia.ftl.euvic.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.FileProvider

import com.bumptech.glide.load.resource.bitmap.TransformationUtils

import java.io.File
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.adapters.FtlAdditionalAttachmentsAdapter
import pro.dorlevia.ftl.euvic.core.database.targetCore.TargetBase
import pro.dorlevia.ftl.euvic.core.helpers.CoroutineHelper
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.logic.documentsLogic.FtlAttachmentPhotoLogic
import pro.dorlevia.ftl.euvic.core.logic.documentsLogic.IDocumentLogic
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentType
import pro.dorlevia.ftl.euvic.core.models.enums.PlanTypeEnum

class FtlAdditionalPhotosActivity : ActivityBase() {

    /**
     * Saves the decoded bitmaps for both camera and file results; the attachment counts in
     * takePhoto and browseFiles come from separate FtlAttachmentPhotoLogic instances.
     */
    val logic = FtlAttachmentPhotoLogic()
    /**
     * Read from the MODE extra, defaulting to 0, which selects the camera.
     */
    private var mode = 0
    /**
     * Resolved by getType from the DOCTYPE extra; while it is null, captured or picked images are
     * not saved.
     */
    private var docType: DocumentType? = null
    /**
     * Capture target created in takePhoto; saveImage reads it and then deletes it.
     */
    var file: File? = null
    var adapter: FtlAdditionalAttachmentsAdapter? = null
    /**
     * Content URI for file, handed to the camera app as EXTRA_OUTPUT so that it writes the
     * full-size photo there.
     */
    private var fileUri: Uri? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_documents)
        // Starting with an empty session list means the grid and the back-key discard cover only
        // photos added during this visit.
        AppLogic.instance.attachmentSessionPhotos.clear()

        title = getString(R.string.add_photo)

        onCreated()
        findViewById<ImageView>(R.id.header_additional_button_1).visibility = View.VISIBLE
        docType = getType(intent.getIntExtra("DOCTYPE", 0))
        mode = intent.getIntExtra("MODE", 0)
        // Cleared again by processOkClick and onCancelAttachments.
        AppMain.isProcessingComplaint = true


        findViewById<GridView>(R.id.activity_documents_images).adapter = adapter
        AppLogic.instance.currentDocumentLogic = getDocumentLogic()
        // The on-screen back button does the same as OK, so it keeps the saved photos, unlike the
        // system back key.
        findViewById<Button>(R.id.activity_documents_back_button).setOnClickListener { processOkClick() }

        // Mode 0 takes photos with the camera, any other mode picks image files
        if (mode == 0) {
            findViewById<ImageView>(R.id.header_additional_button_1).setOnClickListener { takePhoto() }
            takePhoto()
        } else {
            findViewById<ImageView>(R.id.header_additional_button_1).setOnClickListener { browseFiles() }
            findViewById<ImageView>(R.id.header_additional_button_1).setImageResource(R.drawable.ic_attachment)
            browseFiles()
        }

        findViewById<Button>(R.id.activity_documents_ok_button).setOnClickListener { processOkClick() }
    }

    /**
     * Can be reached from the IO coroutine started in onActivityResult, so the adapter work is
     * posted to the UI thread when needed.
     */
    override fun refreshLayout() {
        super.refreshLayout()
        if (isMainThread()) {
            refreshOnCurrentThread()
        } else runOnUiThread { refreshOnCurrentThread() }
    }

    /**
     * Builds a new adapter over the live session list each time, so photos saved in the meantime
     * appear in the grid.
     */
    private fun refreshOnCurrentThread() {
        super.refreshLayout()
        adapter = FtlAdditionalAttachmentsAdapter(this, AppLogic.instance.attachmentSessionPhotos)
        findViewById<GridView>(R.id.activity_documents_images).adapter = adapter
        adapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        refreshLayout()
        super.onResume()
    }

    override fun getDocumentLogic(): IDocumentLogic {
        return FtlAttachmentPhotoLogic()
    }

    /**
     * Returns silently while a capture is still pending or when no shipment is selected. For
     * example, on a LINE plan whose shipment already has 10 documents, 10 < 10 fails and only the
     * toast is shown; with no selected plan the limit stays 50.
     */
    private fun takePhoto() {
        checkPermission(Manifest.permission.CAMERA) {
            if (!AppMain.canTakePhoto)
                return@checkPermission

            // Line plans allow fewer attachments than other plans
            var limit = 50
            appLogic.selectedPlan?.also {
                limit = if (it.planType == PlanTypeEnum.LINE.type) 10 else 50
            }

            val shipment = AppLogic.instance.selectedShipment ?: return@checkPermission
            val count = FtlAttachmentPhotoLogic().getDocs(shipment.taskId).size
            if (count < limit) {
                AppMain.canTakePhoto = false
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // The name is the current time in milliseconds plus .jpg, placed in
                // TargetBase.imagesExternalDirectory.
                file = File(TargetBase.imagesExternalDirectory, System.currentTimeMillis().toString() + ".jpg")
                // FileProvider needs this authority to match a provider declared by the app,
                // otherwise getUriForFile throws.
                fileUri = FileProvider.getUriForFile(this, "pro.dorlevia.ftl.euvic.provider", file!!)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
                // Request code 333 is the one onActivityResult treats as a camera result.
                startActivityForResult(takePictureIntent, 333)
            } else {
                Toast.makeText(this, R.string.exceededAttachmentCount, Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * Handles two flows: request 333 for the camera and request 111 for the file browser.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == 333 && resultCode == Activity.RESULT_OK) {
            // OK stays disabled during processing so the user cannot leave in the middle of a
            // save; the finally block re-enables it on the main thread.
            findViewById<Button>(R.id.activity_documents_ok_button).isEnabled = false
            if (file != null && file!!.exists()) {
                Toast.makeText(this, R.string.processing_photo, Toast.LENGTH_SHORT).show()

                // Decoding and saving run on the IO dispatcher, and refreshLayout posts the grid
                // update back to the UI thread.
                CoroutineHelper.byIO {
                    try {
                        saveImage()
                        refreshLayout()
                    } catch (e: Throwable) {
                        AppMain.instance.logger.exception("err in save", e)
                    } finally {
                        withContext(Dispatchers.Main) {
                            findViewById<Button>(R.id.activity_documents_ok_button).isEnabled = true
                        }
                    }
                }


            } else {
                // With no photo file there is nothing to save, so the flag is reset here to allow
                // another attempt.
                AppMain.canTakePhoto = true
                findViewById<Button>(R.id.activity_documents_ok_button).isEnabled = true
            }
        }
        if (requestCode == 333 && resultCode == Activity.RESULT_CANCELED) {
            AppMain.canTakePhoto = true
        }

        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            try {
                findViewById<Button>(R.id.activity_documents_ok_button).isEnabled = false

                // The browser is expected to return the chosen path in the filePath extra; when it
                // is null the extension stays null and the wrong type toast is shown.
                val filePath = data?.getStringExtra("filePath")
                var extension: String? = null
                if (filePath != null) {
                    // Keeps the part from the last dot onward, e.g. "/x/Scan.jpeg" gives ".jpeg"
                    // and then ".JPEG". A path without a dot makes substring(-1) throw, which is
                    // logged by the catch below.
                    extension = filePath.substring(filePath.lastIndexOf("."))
                    extension = extension!!.uppercase(Locale.getDefault())
                }
                when (extension) {
                    ".BMP", ".JPG", ".PNG", ".JPEG" -> {
                        // Unlike the camera flow, this decodes with default options and applies no
                        // EXIF rotation.
                        val bitmap = BitmapFactory.decodeFile(filePath)
                        docType?.also {
                            logic.saveDocAfterConfirmation(bitmap, it)
                        }
                        refreshLayout()
                        bitmap.recycle()

                        file?.also {
                            it.delete()
                        }
                    }
                    else -> {
                        Toast.makeText(this, R.string.wrong_mime_type, Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                AppMain.instance.logger.exception("err in save", e)
            } finally {
                findViewById<Button>(R.id.activity_documents_ok_button).isEnabled = true
            }
        }

    }


    /**
     * Decodes the captured file as RGB_565, which takes 2 bytes per pixel instead of 4 for
     * ARGB_8888, rotates it, saves it, then frees both bitmaps and deletes the temporary jpg.
     * Out-of-memory errors and other failures are only logged.
     */
    private fun saveImage() {
        try {

            var image = file?.path
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.RGB_565

            val bitmap: Bitmap = BitmapFactory.decodeFile(image, options)
            // Returning here still runs the finally block, so canTakePhoto is reset anyway.
            image = file?.path ?: return
            // Rotate the photo upright according to its EXIF orientation
            val exif = ExifInterface(image)
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
            // For example ORIENTATION_ROTATE_90 gives a copy turned 90 degrees; flipped, normal or
            // undefined orientations keep the decoded bitmap unchanged.
            val rotated = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> TransformationUtils.rotateImage(bitmap, 90)
                ExifInterface.ORIENTATION_ROTATE_180 -> TransformationUtils.rotateImage(bitmap, 180)
                ExifInterface.ORIENTATION_ROTATE_270 -> TransformationUtils.rotateImage(bitmap, 270)
                else -> bitmap
            }
            if (docType != null) {
                logic.saveDocAfterConfirmation(rotated, docType!!)
            }
            bitmap.recycle()
            rotated.recycle()

            file?.also {
                it.delete()
            }
        } catch (e: OutOfMemoryError) {
            AppMain.instance.logger.exception("err oom", e)
        } catch (ex: Throwable) {
            AppMain.instance.logger.exception("err ", ex)
        } finally {
            // The flag is reset whether the save succeeded or threw, so the camera can be
            // opened again.
            AppMain.canTakePhoto = true
        }

    }


    /**
     * Linear search that returns the first DocumentType whose value equals the extra, or null when
     * none matches.
     */
    private fun getType(value: Int): DocumentType? {
        DocumentType.values().forEach {
            if (it.value == value) {
                return it
            }
        }

        return null
    }


    /**
     * Uses the same plan-based limit as takePhoto but checks it before asking for storage
     * permission, and does not use the canTakePhoto guard.
     */
    private fun browseFiles() {
        var limit = 50
        appLogic.selectedPlan?.also {
            limit = if (it.planType == PlanTypeEnum.LINE.type) 10 else 50
        }

        val shipment = AppLogic.instance.selectedShipment ?: return
        val count = FtlAttachmentPhotoLogic().getDocs(shipment.taskId).size
        if (count < limit) {
            checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) {
                val intent = Intent(this, FilesBrowserActivity::class.java)
                startActivityForResult(intent, 111)
            }
        } else {
            Toast.makeText(this, R.string.exceededAttachmentCount, Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * With session photos present, confirming deletes them and navigates, while declining only
     * closes the dialog. Without photos it navigates at once. In both branches it stays on this
     * screen when there is no selected plan or address.
     */
    override fun onBackPressed() {
        val docs = AppLogic.instance.attachmentSessionPhotos
        val images = docs.map { it.imageName }

        if (images.any()) {
            showQuestionDialog(getString(R.string.uwaga), getString(R.string.reject_attachments), { dialog ->
                dialog.dismiss()
                onCancelAttachments()
                AppLogic.instance.complaintToAcceptByLeader = null

                AppLogic.instance.selectedPlan?.also {
                    if (DeliveryLogic.instance.isLineDelivery(it.planType, AppLogic.instance.selectedAdress ?: return@also)) {
                        switchScreen(DeliveryTaskActivity::class.java)
                    } else {
                        switchScreen(PalletsActivity::class.java)
                    }
                }

            }, { dialog -> dialog.dismiss() })

        } else {
            AppLogic.instance.selectedPlan?.also {
                if (DeliveryLogic.instance.isLineDelivery(it.planType, AppLogic.instance.selectedAdress ?: return)) {
                    switchScreen(DeliveryTaskActivity::class.java)
                } else {
                    switchScreen(PalletsActivity::class.java)
                }
            }
        }
    }

    /**
     * Matching ignores case, so a session photo "img1.JPG" removes a stored document "IMG1.jpg";
     * the stored documents are saved again afterwards.
     */
    private fun onCancelAttachments() {
        val docs = AppLogic.instance.attachmentSessionPhotos
        val images = docs.map { it.imageName }
        val db = AppMain.instance.docsDb

        // Stored documents whose image name matches a session photo, ignoring case
        val toRemove = db.items.filter { dbItem ->
            var result = false
            images.forEach {
                if (it.uppercase(Locale.getDefault()) == dbItem.imageName.uppercase(Locale.getDefault())) {
                    result = true
                    // Returning from the forEach lambda only ends the current comparison, so the
                    // loop keeps going, but once result is true it stays true.
                    return@forEach
                }
            }
            return@filter result
        }

        // toRemove has already been computed, so clearing the session list before the removal does
        // not affect which documents are deleted.
        AppLogic.instance.attachmentSessionPhotos.clear()
        AppMain.instance.docsDb.removeRange(toRemove.toTypedArray())
        AppMain.instance.docsDb.saveDb()

        AppMain.isProcessingComplaint = false
    }

    /**
     * Keeps the saved documents and empties only the session list. The next screen is chosen with
     * isLineDelivery and started with startActivity; when there is no selected address it returns
     * before navigating.
     */
    private fun processOkClick() {
        AppLogic.instance.attachmentSessionPhotos.clear()
        AppMain.isProcessingComplaint = false
        AppLogic.instance.selectedPlan?.also {
            startActivity(if (DeliveryLogic.instance.isLineDelivery(it.planType, AppLogic.instance.selectedAdress
                        ?: return))
                Intent(this, DeliveryTaskActivity::class.java)
            else
                Intent(this, PalletsActivity::class.java))
        }
    }

}
