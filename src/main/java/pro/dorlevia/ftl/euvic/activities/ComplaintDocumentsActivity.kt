/*
 * Shows the photos attached to the selected complaint in a grid, adds new ones from the camera (at
 * most four), deletes them on long press and, on OK, records a complaint status before moving to
 * the next screen. The camera writes to a temporary JPEG through a FileProvider URI.
 * onActivityResult decodes that file on an IO coroutine and hands the bitmap to
 * AppLogic.instance.currentDocumentLogic, which onCreate and onResume set before any capture.
 * Everything reads and writes shared state on the AppLogic.instance singleton, and the grid is
 * always rebuilt from selectedComplaint.files.
 */
package pro.dorlevia.ftl.euvic.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.google.gson.Gson
import java.io.File
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.adapters.ComplaintDocumentsAdapter
import pro.dorlevia.ftl.euvic.core.database.targetCore.TargetBase
import pro.dorlevia.ftl.euvic.core.helpers.CoroutineHelper
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.logic.StatusLogic
import pro.dorlevia.ftl.euvic.core.logic.documentsLogic.ComplaintDocumentLogic
import pro.dorlevia.ftl.euvic.core.logic.documentsLogic.IDocumentLogic
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryAdressType
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentType

class ComplaintDocumentsActivity : ActivityBase() {
    private var fileUri: Uri? = null

    /**
     * Temporary file that the camera writes to; saveImage reads it and then deletes it.
     */
    var file: File? = null

    //region Fields
    var adapter: ComplaintDocumentsAdapter? = null
    //endregion
    //region Methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_documents)
        val title = getString(R.string.zdjecia_anomalii)
        setTitle(title)
        onCreated()
        findViewById<ImageView>(R.id.header_additional_button_1).visibility =
            View.VISIBLE
        findViewById<ImageView>(R.id.header_additional_button_1).setImageResource(
            R.drawable.ic_add_box
        )
        findViewById<ImageView>(R.id.header_additional_button_1).setOnClickListener { v ->
            onPhotoAdd()
        }
        // Points the shared document logic at complaint handling, so saveImage stores captures as
        // complaint documents.
        AppLogic.instance.currentDocumentLogic = getDocumentLogic()
        findViewById<Button>(R.id.activity_documents_ok_button).setOnClickListener { v ->
            processOkClick()
        }

        // Returning true from the handler consumes the long press, so no normal item click follows
        // it.
        findViewById<GridView>(R.id.activity_documents_images)
            .setOnItemLongClickListener { view, v, position, id ->

                return@setOnItemLongClickListener onLongPhotoClick(position)
            }
    }

    /**
     * REPORT items cannot be deleted and only get an info dialog. Other items are deleted only
     * after confirmation and only when complaintToAcceptByLeader holds a file with the same name.
     * For example, if complaintToAcceptByLeader is null, complaintFile is null and nothing is
     * removed even though the user confirmed.
     */
    private fun onLongPhotoClick(position: Int): Boolean {
        val adapter = this@ComplaintDocumentsActivity.adapter ?: return false
        val item = adapter.getItem(position)

        if (item?.documentType == DocumentType.REPORT) {
            val title = getString(R.string.uwaga)
            val message = getString(R.string.skanowanie_zdjecia_protokolu_blad)
            showInfoDialog(title, message, { it.dismiss() })
            return true
        }

        val title = getString(R.string.uwaga)
        val message = getString(R.string.usuniecie_zdjecia_pytanie)
        showQuestionDialog(title, message, onPositiveAction = { dialog ->
            dialog.dismiss()
            val document = this@ComplaintDocumentsActivity.adapter?.getItem(position) ?: return@showQuestionDialog
            val complaintFile = AppLogic.instance.complaintToAcceptByLeader?.let { complaint ->
                complaint.files?.firstOrNull { it.fileName == document.imageName }
            }
            if (complaintFile != null) {
                AppLogic.instance.complaintToAcceptByLeader?.let{ complaint ->
                    complaint.files?.remove(complaintFile)
                }
                // The file is removed from the leader complaint, the selected complaint and
                // docsDb, so the refresh no longer lists it.
                AppLogic.instance.selectedComplaint.files.removeAll { it.fileName == document.imageName }
                AppMain.instance.docsDb.remove(document)
                this@ComplaintDocumentsActivity.refreshLayout()
            }
        }, onNegativeAction = { it.dismiss() })

        return true
    }

    /**
     * Refuses to continue without at least one photo. For non-pickup addresses whose pack has a
     * deliveryComplaint, it attaches the leader complaint and registers a status before
     * navigating.
     */
    private fun processOkClick() {
        val address = AppLogic.instance.selectedAdress ?: return
        val photosCount = this@ComplaintDocumentsActivity.adapter?.data?.size ?: 0
        if (photosCount < 1) {
            val title = getString(R.string.uwaga)
            val message = getString(R.string.musisz_zrobic_co_najmniej_jedno_zdjecie)
            showInfoDialog(title, message, onPositive = { it.dismiss() })
            return
        }

        if (!DeliveryLogic.instance.isAddressPickupType(address)) {
            val pack = AppLogic.instance.selectedPack
            if (pack?.deliveryComplaint != null && AppLogic.instance.complaintToAcceptByLeader !=null) {
                val complaint =
                    DeliveryLogic.instance
                        .getComplaintByAdr(address, AppLogic.instance.selectedPack)
                val listEx = AppLogic.instance.complaintToAcceptByLeader

                if (listEx != null && complaint != null) {
                    // If complaintsEx is null, the safe call adds nothing and no error is raised.
                    complaint.complaintsEx?.add(listEx)
                }
                val plan = AppLogic.instance.selectedPlan
                val currentPack = AppLogic.instance.selectedPack
                if (plan != null && currentPack != null) {
                    // The whole deliveryComplaint of the pack is serialized to JSON as the status
                    // payload, together with its taskId and the plan id.
                    val json =
                        Gson().toJson(currentPack.deliveryComplaint)
                    val status = StatusLogic.buildComplaintStatus(
                        json, currentPack.deliveryComplaint.taskId,
                        plan.planId
                    )
                    StatusLogic.registerStatus(status)
                }
            }

        }
        val plan = AppLogic.instance.selectedPlan
        val currentAddress = AppLogic.instance.selectedAdress

        // Uses the same routing as onBackPressed: main screen without a plan or address, otherwise
        // line delivery or pallets.
        if (plan==null || currentAddress==null){
            switchScreen(MainActivity::class.java)
        }
        else if (DeliveryLogic.instance.isLineDelivery(plan.planType, currentAddress)) {
            switchScreen(DeliveryTaskActivity::class.java)
        } else {
            switchScreen(PalletsActivity::class.java)
        }

    }

    private fun onPhotoAdd() {
        val photosCount = this@ComplaintDocumentsActivity.adapter?.data?.size ?: 0
        // With counts 0 to 3 a capture is allowed, so after the fourth photo the count is 4 and
        // the fifth is blocked.
        if (photosCount >= 4) {
            showErrorDialog(getString(R.string.uwaga),
                getString(R.string.mozesz_wykonac_maksymalnie_4_zdjecia_dla_paczki),
                { it.dismiss() })
            return
        }
        takePhoto()
    }

    private fun takePhoto() {
        checkPermission(
            Manifest.permission.CAMERA, {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // The name is built from the current time in milliseconds, so each capture gets
                // its own file in the external images directory.
                val file =
                    File(
                        TargetBase.imagesExternalDirectory,
                        System.currentTimeMillis().toString() + ".jpg"
                    )
                // The authority string has to match the provider declared in the app manifest, or
                // getUriForFile throws.
                fileUri = FileProvider.getUriForFile(
                    this, "pro.dorlevia.ftl.euvic.provider",
                    file
                )
                this.file = file
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
                // Request code 333 is what onActivityResult checks to recognise this capture.
                startActivityForResult(intent, 333)
            }
        )

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful capture whose file actually exists is processed; any other result is
        // ignored.
        if (requestCode == 333)
            if (resultCode == Activity.RESULT_OK) {
                if (file?.exists() == true) {
                    // Decoding and saving run off the main thread. refreshLayout moves itself back
                    // to the UI thread.
                    CoroutineHelper.byIO { // save data
                        try {
                            saveImage()
                            refreshLayout()
                        } catch (e: Throwable) {
                            AppMain.instance.logger.exception("err in save", e)
                        }
                    }
                    super.onActivityResult(requestCode, resultCode, data)
                }
            }
    }

    private fun saveImage() {
        try {
            val logic = AppLogic.instance.currentDocumentLogic
            // decodeFile returns null for a missing or unreadable file. In that case nothing is
            // saved, but the temporary file is still deleted.
            val bitmap = BitmapFactory.decodeFile(file?.path)
            if (bitmap != null) {
                logic?.saveDocument(bitmap)
                logic?.switchToView()
                // The bitmap is recycled right after saving, so saveDocument must be done with it
                // before it returns.
                bitmap.recycle()
            }
            file?.delete()
        } catch (oom: Exception) {
            AppMain.instance.logger.exception("err oom", oom)
        }
    }

    override fun refreshLayout() {
        super.refreshLayout()
        // refreshLayout is also called from the IO coroutine, and views may only be touched on the
        // UI thread.
        if (isMainThread()) {
            refreshOnCurrentThread()
        } else runOnUiThread {
            refreshOnCurrentThread()
        }
    }

    private fun refreshOnCurrentThread() {
        try {
            // Grid items come from the file names of the selected complaint, so adapter.data.size
            // equals the number of files. Any exception is swallowed and the previous adapter
            // stays in place.
            val images = AppLogic.instance.selectedComplaint.files
                .map { it.fileName }
            adapter = ComplaintDocumentsAdapter(this, images)
            findViewById<GridView>(R.id.activity_documents_images).adapter = adapter
            adapter?.notifyDataSetChanged()
        } catch (ex: Exception) {
            // ignored
        }
    }

    override fun onResume() {
        super.onResume()
        // Without a selected address the screen cannot work, so it returns to the main screen.
        val address = AppLogic.instance.selectedAdress ?: return switchScreen(MainActivity::class.java)
        AppLogic.instance.currentDocumentLogic = getDocumentLogic()
        refreshLayout()
        // For delivery or direct addresses with no photos yet, the user is asked first for the
        // report photo.
        val isDelivery = address.adressType == DeliveryAdressType.DELIVERY.type ||
                address.adressType == DeliveryAdressType.DIRECT.type
        if (isDelivery) {
            val photosCount = this@ComplaintDocumentsActivity.adapter?.data?.size ?: 0
            if (photosCount == 0) {
                executeOnTimeoutAndMainThread {
                    showInfoDialog(
                        getString(R.string.uwaga),
                        getString(R.string.anomalia_wymaga_wykonania_zdjecia_protokolu),
                        {
                            it.dismiss()
                        })
                }
            }
        }
        val complaintData = AppLogic.instance.selectedComplaintData
        // With complaint code "BR_WY" the follow-up prompt is skipped. For example, a delivery
        // address with code "X" and exactly one photo gets the prompt to take the anomaly photos
        // next.
        if (complaintData?.code != "BR_WY") {
            if (address.adressType == DeliveryAdressType.DELIVERY.type ||
                address.adressType == DeliveryAdressType.DIRECT.type
            ) {
                val photosCount = this@ComplaintDocumentsActivity.adapter?.data?.size ?: 0
                if (photosCount == 1) {
                    executeOnTimeoutAndMainThread {
                        showInfoDialog(getString(R.string.uwaga),
                            getString(R.string.teraz_wykonaj_zdjecia_anomalii), {
                                it.dismiss()
                            })
                    }
                }
            }
        }
    }

    /**
     * Navigates like the end of processOkClick, but without the photo check and without
     * registering a status.
     */
    override fun onBackPressed() {
        val plan = AppLogic.instance.selectedPlan
        val address = AppLogic.instance.selectedAdress

        if (plan != null && address != null) {
            if (DeliveryLogic.instance.isLineDelivery(plan.planType, address)) {
                switchScreen(DeliveryTaskActivity::class.java)
            } else {
                switchScreen(PalletsActivity::class.java)
            }
        } else {
            switchScreen(MainActivity::class.java)
        }
    }

    /**
     * Returns a new ComplaintDocumentLogic on each call.
     */
    override fun getDocumentLogic(): IDocumentLogic
        = ComplaintDocumentLogic()
}
