/*
 * Collects up to four photos for the complaint held in
 * AppLogic.instance.complaintToAcceptByLeader, then submits or discards it. The header add button
 * goes through onPhotoAdd and takePhoto, which start the camera with a FileProvider URI.
 * onActivityResult then runs saveImage on an IO coroutine: it decodes the photo, rotates it by its
 * EXIF orientation, and passes it to the current document logic. The grid is rebuilt from the
 * complaint's file names, and a long press deletes an entry from both the complaint and docsDb.
 * The AppMain flags canTakePhoto and isProcessingComplaint are shared across these steps and gate
 * camera use.
 */
package pro.dorlevia.ftl.euvic.activities

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface

import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.google.gson.Gson

import java.io.File

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.adapters.FtlComplaintDocumentsAdapter
import pro.dorlevia.ftl.euvic.core.database.targetCore.TargetBase
import pro.dorlevia.ftl.euvic.core.helpers.CoroutineHelper
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.logic.StatusLogic
import pro.dorlevia.ftl.euvic.core.logic.documentsLogic.FtlComplaintDocumentLogic
import pro.dorlevia.ftl.euvic.core.logic.documentsLogic.IDocumentLogic
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentType

class FtlComplaintDocumentsActivity : ActivityBase() {
    //region field and prop

    var adapter: FtlComplaintDocumentsAdapter? = null
    /**
     * Capture target written by the camera; set in takePhoto, checked in onActivityResult, decoded
     * and then deleted in saveImage.
     */
    var file: File? = null
    /**
     * Content URI for file, handed to the camera app as EXTRA_OUTPUT.
     */
    private var fileUri: Uri? = null

    //endregion
    //region base | life cycle events

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_documents)

        title = getString(R.string.zdjecia_anomalii)
        onCreated()

        // The header's extra button is shown and repurposed here as the add-photo action.
        this.findViewById<ImageView>(R.id.header_additional_button_1).visibility = View.VISIBLE
        this.findViewById<ImageView>(R.id.header_additional_button_1).setImageResource(R.drawable.ic_add_box)
        this.findViewById<ImageView>(R.id.header_additional_button_1).setOnClickListener {
            onPhotoAdd()
        }

        // saveImage reads currentDocumentLogic, so it must be installed before any capture;
        // onResume sets it again.
        AppLogic.instance.currentDocumentLogic = getDocumentLogic()

        // canTakePhoto starts true so the first add-photo tap can open the camera.
        AppMain.isProcessingComplaint = true
        AppMain.canTakePhoto = true

        findViewById<Button>(R.id.activity_documents_ok_button).setOnClickListener { processOkClick() }
        // The listener's Boolean result tells the GridView whether the long press was consumed.
        findViewById<GridView>(R.id.activity_documents_images).setOnItemLongClickListener { _, _, position, _ ->
            onLongPhotoClick(position)
        }
    }

    /**
     * Returns false only when no adapter exists yet, i.e. refreshOnCurrentThread has not built
     * one.
     */
    private fun onLongPhotoClick(position: Int): Boolean {
        if (adapter == null) return false
        val item = adapter!!.getItem(position)

        // REPORT documents cannot be deleted; the press is still consumed and only an info dialog
        // is shown.
        if (item?.documentType == DocumentType.REPORT) {
            val screenTitle = getString(R.string.uwaga)
            val msg = getString(R.string.skanowanie_zdjecia_protokolu_blad)
            showInfoDialog(screenTitle, msg) { dialog -> dialog.dismiss() }
            return true
        }

        val screenTitle = getString(R.string.uwaga)
        val msg = getString(R.string.usuniecie_zdjecia_pytanie)

        showQuestionDialog(
            screenTitle,
            msg,
            { dlg ->
                dlg.dismiss()

                if (adapter != null) {
                    val document = adapter!!.getItem(position)
                    if (document != null) {
                        // The photo is matched by file name in two stores, the complaint's file
                        // list and the persistent docsDb, and each removal happens only if that
                        // store has a match.
                        val currFiles = AppLogic.instance.complaintToAcceptByLeader?.files
                        val currItem = currFiles?.find { it.fileName == document.imageName }
                        val docsDb = AppMain.instance.docsDb.items

                        val docsFiles = docsDb.find { it.imageName == document.imageName }

                        if (currItem != null) {
                            AppMain.instance.logger.debug("Removing file FtlComplaintDocumentsActivity ${currItem.fileName}")
                            AppLogic.instance.complaintToAcceptByLeader?.files?.remove(currItem)

                        }

                        if (docsFiles != null) {
                            AppMain.instance.docsDb.remove(docsFiles)
                            // saveDb persists the removal.
                            AppMain.instance.docsDb.saveDb()
                        }

                        // Rebuilds the grid from the complaint's remaining files, so the deleted
                        // tile disappears.
                        refreshLayout()
                    }
                }
            },
            { dlg -> dlg.dismiss() },
        )
        return true
    }

    private fun processOkClick() {
        // Without a selected plan, address or first shipment the tap does nothing.
        val parentPlan = AppLogic.instance.selectedPlan ?: return
        val address = AppLogic.instance.selectedAdress ?: return
        val selectedAdress = AppLogic.instance.selectedAdress
        val shipment = selectedAdress?.shipments?.firstOrNull() ?: return

        // The photo count comes from the adapter, so it reflects the last refresh; zero photos
        // blocks submission.
        val docCount = adapter?.data?.size ?: 0
        if (docCount < 1) {
            val screenTitle = getString(R.string.uwaga)
            val msg = getString(R.string.musisz_zrobic_co_najmniej_jedno_zdjecie)
            showInfoDialog(screenTitle, msg) { dialog -> dialog.dismiss() }
            return
        }

        val acceptedComplaint = AppLogic.instance.complaintToAcceptByLeader ?: return
        // The accepted complaint is appended to the address's existing complaint, but only when
        // that complaint and its complaintsEx list both exist.
        var currentComplaint = DeliveryLogic.instance.getComplaintByAdrFtl(address)

        if (currentComplaint != null) {
            val complaints = currentComplaint.complaintsEx
            if (complaints != null) currentComplaint.complaintsEx?.add(acceptedComplaint)
        }
        AppLogic.instance.complaintToAcceptByLeader = null
        // The status carries the address complaint serialized to JSON, together with the first
        // shipment's taskId and the plan id.
        val status = StatusLogic.buildComplaintStatus(Gson()
            .toJson(currentComplaint), shipment.taskId, parentPlan.planId)
        StatusLogic.registerStatus(status)

        AppLogic.instance.complaintToAcceptByLeader = null
        AppMain.isProcessingComplaint = false

        // The next screen depends on the delivery type: line deliveries go to
        // DeliveryTaskActivity, others to PalletsActivity.
        val isLineDel = DeliveryLogic.instance.isLineDelivery(
            AppLogic.instance.selectedPlan?.planType ?: return,
            AppLogic.instance.selectedAdress ?: return,
        )
        var nextScreen: Intent? = null

        if (isLineDel) {
            nextScreen = Intent(this, DeliveryTaskActivity::class.java)
        } else {
            nextScreen = Intent(this, PalletsActivity::class.java)
        }

        // Tells the next screen to show its contact dialog.
        nextScreen.putExtra("showContactDialog", true)
        startActivity(nextScreen)

    }

    private fun onPhotoAdd() {
        val docCount = adapter?.data?.size ?: 0
        // With 4 photos in the grid an error dialog is shown; with 3 or fewer the camera opens.
        if (docCount >= 4) {
            val screenTitle = getString(R.string.uwaga)
            val msg = getString(R.string.mozesz_wykonac_maksymalnie_4_zdjecia_dla_paczki)
            showErrorDialog(screenTitle, msg) { dialog -> dialog.dismiss() }
        } else {
            takePhoto()
        }
    }

    private fun takePhoto() {
        checkPermission(Manifest.permission.CAMERA) {
            // canTakePhoto blocks a second capture while one is pending. It is restored on cancel,
            // on a missing file, or in saveImage's finally block.
            if (!AppMain.canTakePhoto) {
                return@checkPermission
            }

            AppMain.canTakePhoto = false
            val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // Names the file by the current epoch milliseconds, so successive captures get
            // distinct names.
            val photo = File(
                TargetBase.imagesExternalDirectory,
                System.currentTimeMillis().toString() + ".jpg",
            )
            // getUriForFile requires an authority that matches a declared FileProvider.
            fileUri = FileProvider.getUriForFile(this, "pro.dorlevia.ftl.euvic.provider", photo)
            file = photo

            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
            // Request code 333 is the value onActivityResult matches.
            startActivityForResult(captureIntent, 333)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 333 && resultCode == RESULT_OK) {
            // OK stays disabled until the save finishes, so a submit cannot count a photo that is
            // still being written.
            setEnableDocumentsOkButton(false)

            if (file != null && file!!.exists()) {
                Toast.makeText(this, R.string.processing_photo, Toast.LENGTH_SHORT).show()

                // Decoding and saving run off the main thread. invokeOnCompletion re-enables OK
                // whether the save succeeded or threw.
                CoroutineHelper.byIO {
                    try {
                        saveImage()

                        refreshLayout()
                    } catch (e: Throwable) {
                        AppMain.instance.logger.exception("err in save", e)
                    }
                }.invokeOnCompletion {
                    setEnableDocumentsOkButton(true)
                }
            } else {
                // The camera reported success but no file exists, so the button and the capture
                // flag are restored at once.
                setEnableDocumentsOkButton(true)
                AppMain.canTakePhoto = true
            }
        }

        // A cancelled capture frees the flag so the user can try again.
        if (requestCode == 333 && resultCode == RESULT_CANCELED) {
            AppMain.canTakePhoto = true
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun setEnableDocumentsOkButton(isEnabled: Boolean) {
        runOnUiThread {
            findViewById<Button>(R.id.activity_documents_ok_button).isEnabled = isEnabled
            findViewById<Button>(R.id.activity_documents_ok_button).invalidate()
        }
    }

    private fun saveImage() {
        try {
            val logic = AppLogic.instance.currentDocumentLogic
            val bitmapFilePath = file?.path
            val options = BitmapFactory.Options()
            // RGB_565 uses 2 bytes per pixel instead of 4; a 4000x3000 photo takes about 24 MB
            // instead of 48 MB.
            options.inPreferredConfig = Bitmap.Config.RGB_565

            val bitmap: Bitmap = BitmapFactory.decodeFile(bitmapFilePath, options)

            var rotatedBitmap: Bitmap

            val exifInterface = ExifInterface(file?.path ?: return)
            // The default 0 matches none of the rotate cases, so the bitmap is used as decoded.
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)

            rotatedBitmap = when (orientation) {
                // Rotates the pixels so the stored image looks upright regardless of how the
                // camera tagged it.
                ExifInterface.ORIENTATION_ROTATE_90 -> TransformationUtils.rotateImage(bitmap, 90)
                ExifInterface.ORIENTATION_ROTATE_180 -> TransformationUtils.rotateImage(bitmap, 180)
                ExifInterface.ORIENTATION_ROTATE_270 -> TransformationUtils.rotateImage(bitmap, 270)
                else -> bitmap
            }

            // The document logic installed in onCreate/onResume persists the image.
            logic?.saveDocument(rotatedBitmap)

            // Both bitmaps are recycled to free pixel memory right away, which matters because
            // this can repeat up to four times.
            bitmap.recycle()
            rotatedBitmap.recycle()

            // The raw capture is removed once its content has been handed to saveDocument.
            this.file?.delete()
        } catch (e: OutOfMemoryError) {
            AppMain.instance.logger.exception("err oom", e)
        } catch (e: Throwable) {
            AppMain.instance.logger.exception("err ", e)
        } finally {
            // Runs on success, OOM or any other error, so the camera is never left locked by a
            // failed save.
            AppMain.canTakePhoto = true
        }
    }

    /**
     * Called from the IO coroutine as well as the UI thread, so the rebuild is marshalled to the
     * main thread when needed.
     */
    override fun refreshLayout() {
        super.refreshLayout()

        if (isMainThread()) {
            refreshOnCurrentThread()
        } else {
            runOnUiThread {
                refreshOnCurrentThread()
            }
        }
    }

    private fun refreshOnCurrentThread() {
        try {
            // Grid entries are the complaint's file names; without a first shipment taskId the
            // grid is left unchanged.
            val adapterData = AppLogic.instance.complaintToAcceptByLeader?.files?.map { it.fileName } ?: emptyList()
            val orderName =
                AppLogic.instance.selectedAdress?.shipments?.firstOrNull()?.taskId ?: return
            // A new adapter is built on every refresh instead of updating the old one.
            adapter = FtlComplaintDocumentsAdapter(this, adapterData, orderName)
            findViewById<GridView>(R.id.activity_documents_images).adapter = adapter
            adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    //endregion
    //region base | overrides

    override fun onResume() {
        // Without a selected address the screen cannot work, so it moves to MainActivity.
        if (AppLogic.instance.selectedAdress == null) {
            switchScreen(MainActivity::class.java)
            super.onResume()
            return
        }
        // Reinstalls this screen's document logic, since another screen may have replaced
        // AppLogic's current one.
        AppLogic.instance.currentDocumentLogic = getDocumentLogic()
        refreshLayout()
        super.onResume()
    }

    /**
     * Back asks for confirmation first; confirming discards the complaint's photos and then routes
     * by delivery type, like processOkClick.
     */
    override fun onBackPressed() {
        val screenTitle = getString(R.string.uwaga)
        val msg = getString(R.string.czy_potwierdzasz_nie_przyjecie_anomalii)

        showQuestionDialog(screenTitle, msg, { dialog ->
            dialog.dismiss()
            onCancelComplaint()

            // Drops the pending complaint so it is not submitted later.
            AppLogic.instance.complaintToAcceptByLeader = null

            val isLineDel = DeliveryLogic.instance.isLineDelivery(
                AppLogic.instance.selectedPlan?.planType ?: return@showQuestionDialog,
                AppLogic.instance.selectedAdress ?: return@showQuestionDialog,
            )

            if (isLineDel) {
                switchScreen(DeliveryTaskActivity::class.java)
            } else {
                switchScreen(PalletsActivity::class.java)
            }
        }, { dialog -> dialog.dismiss() })
    }

    private fun onCancelComplaint() {
        // File names come from selectedComplaint and are matched against docsDb image names
        // ignoring case.
        val filesToRemove = AppLogic.instance.selectedComplaint.files.map { it.fileName }

        val allFiles = AppMain.instance.docsDb.items
        val filesToRemoveModel =
            allFiles.filter { item -> filesToRemove.any { file -> file.equals(item.imageName, true) } }

        // Removes every match in one batch, then persists.
        AppMain.instance.docsDb.removeRange(filesToRemoveModel.toTypedArray())
        AppMain.instance.docsDb.saveDb()

        AppMain.isProcessingComplaint = false
    }

    /**
     * Gives this screen its complaint-specific document logic, used by onCreate and onResume.
     */
    override fun getDocumentLogic(): IDocumentLogic {
        return FtlComplaintDocumentLogic()
    }

    //endregion
}
