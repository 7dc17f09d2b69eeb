package pro.dorlevia.ftl.euvic

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.activities.ComplaintDocumentsActivity
import pro.dorlevia.ftl.euvic.activities.DeliveryActivity
import pro.dorlevia.ftl.euvic.activities.DeliveryTaskActivity
import pro.dorlevia.ftl.euvic.activities.FilesBrowserActivity
import pro.dorlevia.ftl.euvic.activities.FtlAdditionalPhotosActivity
import pro.dorlevia.ftl.euvic.activities.FtlComplaintActivity
import pro.dorlevia.ftl.euvic.activities.FtlComplaintDocumentsActivity
import pro.dorlevia.ftl.euvic.activities.MainActivity
import pro.dorlevia.ftl.euvic.activities.PalletComplaintActivity
import pro.dorlevia.ftl.euvic.activities.PalletsActivity
import pro.dorlevia.ftl.euvic.activities.SubComplaintActivity
import pro.dorlevia.ftl.euvic.activities.TasksActivity
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.logic.StatusLogic
import pro.dorlevia.ftl.euvic.core.logic.SyncLogic
import pro.dorlevia.ftl.euvic.core.logic.documentsLogic.FtlAttachmentPhotoLogic
import pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic.basicLogics.PalletsComplaintLogic
import pro.dorlevia.ftl.euvic.core.models.ComplaintData
import pro.dorlevia.ftl.euvic.core.models.DeliveryAdress
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintFileDto
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryStatus
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentStatus
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentType
import pro.dorlevia.ftl.euvic.core.models.enums.NewComplaintTypeEnum
import pro.dorlevia.ftl.euvic.core.models.enums.OperationType
import pro.dorlevia.ftl.euvic.core.models.enums.PlanTypeEnum

@RunWith(RobolectricTestRunner::class)
class PhotosAnomaliesJobsTest : JobTest() {

    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * Logs in and walks to the task screen of the address as a driver does: home, plans (Retry downloads
     * them), the plan (accepted with its button), the address. The address is then brought to the status
     * as the task's own button does (those steps are another job's).
     */
    private fun openTask(planId: Int, adrId: Long, status: DeliveryStatus): ActivityBase {
        // The user allows the camera and the storage when asked.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Starts from a logged-in home screen.
        val home = openHome()
        home.findViewById<View>(R.id.activity_main_orders_section).performClick()
        val plans = next(DeliveryActivity::class.java)
        // Retry downloads the plans asynchronously; the list must reach the two sample plans.
        plans.findViewById<Button>(R.id.activity_delivery_retry_button).performClick()
        val list = plans.findViewById<RecyclerView>(R.id.activity_delivery_list)
        waitUntil { (list.adapter?.itemCount ?: 0) == 2 }
        // A RecyclerView binds no rows until it is measured and laid out. At 480×4000 both rows
        // are bound, and findViewHolderForAdapterPosition returns null for unbound rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        // The position comes from sortedPlans, the order the list shows.
        list.findViewHolderForAdapterPosition(DeliveryLogic.instance.sortedPlans.indexOfFirst { it.planId == planId })!!.itemView.performClick()
        val tasks = next(TasksActivity::class.java)
        tasks.findViewById<Button>(R.id.activity_tasks_confirm_button).performClick()
        // Confirming asks a question first; yes accepts the plan, and the acceptance completes
        // asynchronously.
        answer(true)
        waitUntil { DeliveryLogic.instance.getPlanById(planId)!!.status == DeliveryStatus.ACCEPTED.status }
        val rows = tasks.findViewById<ListView>(R.id.activity_tasks_list)
        // The row is found by address id, not by a fixed position.
        val pos = (0 until rows.adapter.count).first { (rows.adapter.getItem(it) as DeliveryAdress).adressId == adrId }
        rows.adapter.getView(pos, null, rows).performClick()
        // The status is set directly, as the task's own button would set it.
        DeliveryLogic.instance.setAdrStatus(null, planId, AppLogic.instance.selectedAdress!!, status, false)
        val line = AppLogic.instance.selectedPlan!!.planType == PlanTypeEnum.LINE.type
        // A line plan opens DeliveryTaskActivity, and other plans open PalletsActivity.
        return if (line) next(DeliveryTaskActivity::class.java) else next(PalletsActivity::class.java)
    }

    /** The app started a screen of that class (the login screen may forward to home once more meanwhile). */
    private fun startedScreen(cls: Class<out Activity>): Intent {
        // Idling runs starts the app posts before the queue is read.
        looper.idle()
        // Starts of other classes before the match are consumed and will not appear in a later
        // started().
        val intent = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
        assertTrue("${cls.simpleName} not started", intent != null)
        return intent!!
    }

    /** Opens the screen of that class the app started. */
    private fun <T : Activity> next(cls: Class<T>): T = Robolectric.buildActivity(cls, startedScreen(cls)).setup().get()

    /** The screens started since the last look (camera and browser included). */
    private fun started(): List<String> = generateSequence { shadowOf(app).nextStartedActivity }
        .map { it.component?.className ?: it.action ?: "" }.toList()

    private fun showing(): Dialog? {
        looper.idle()
        // Dismissed dialogs stay in the shown list, so only a showing one counts.
        return ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }
    }

    /**
     * Gives "" when nothing is showing or the view is missing, so the assertion reports the text
     * rather than a NullPointerException.
     */
    private fun showingText(id: Int): String = showing()?.findViewById<TextView>(id)?.text?.toString() ?: ""

    /** Answers the question dialog on screen. */
    private fun answer(yes: Boolean) {
        showing()!!.findViewById<Button>(if (yes) R.id.dialog_question_ok_button else R.id.dialog_question_cancel_button).performClick()
        looper.idle()
    }

    /** Closes the info or error dialog on screen. */
    private fun confirmInfo() {
        showing()!!.findViewById<Button>(R.id.dialog_info_confirm_button).performClick()
        looper.idle()
    }

    /** Types the note into the note dialog (shown half a second after the reason is confirmed) and confirms it. */
    private fun note(text: String) {
        // 600 ms passes the half-second delay before the note dialog shows.
        looper.idleFor(Duration.ofMillis(600))
        val dialog = showing()!!
        dialog.findViewById<EditText>(R.id.dialog_edit_input).setText(text)
        dialog.findViewById<TextView>(R.id.dialog_edit_ok_button).performClick()
        looper.idle()
    }

    /**
     * Gives 0 while the grid has no adapter yet.
     */
    private fun gridCount(screen: Activity) = screen.findViewById<GridView>(R.id.activity_documents_images).adapter?.count ?: 0

    private fun clickReason(list: ListView, code: String) {
        val pos = (0 until list.adapter.count).first { (list.adapter.getItem(it) as ComplaintData).code == code }
        // The row is found by its reason code, not by a fixed position.
        shadowOf(list).performItemClick(pos)
        looper.idle()
    }

    private fun writeImage(file: File) {
        // A 40×30 JPEG at quality 90 that the image decoder reads.
        FileOutputStream(file).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /** The next screen started for a result that matches (earlier plain starts are listed there too). */
    private fun startedForResult(screen: Activity, match: (Intent) -> Boolean): org.robolectric.shadows.ShadowActivity.IntentForResult {
        while (true) {
            // Earlier requests that do not match are consumed. The `!!` throws once the queue is
            // empty, which ends the loop.
            val request = shadowOf(screen).nextStartedActivityForResult!!
            if (match(request.intent)) return request
        }
    }

    /** The camera app writes the photo (or what no image decoder reads) into the file of its EXTRA_OUTPUT and answers OK. */
    private fun camera(screen: Activity, file: File, image: Boolean = true) {
        val request = startedForResult(screen) { it.action == MediaStore.ACTION_IMAGE_CAPTURE }
        // The screen must name an output file. The photo goes into that file, and the OK result
        // carries no data.
        assertTrue(request.intent.hasExtra(MediaStore.EXTRA_OUTPUT))
        started() // the camera, as a plain start
        if (image) writeImage(file) else file.writeText("no image")
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null)
    }

    /** The camera writes what no image decoder reads: nothing is saved, and the next tap opens the camera again. */
    private fun unreadablePhoto(screen: Activity, file: () -> File) {
        screen.findViewById<ImageView>(R.id.header_additional_button_1).performClick()
        // With invalid data disallowed, the decoder fails on the text file as a real one would; it
        // is set back afterwards so later photos in the test decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        camera(screen, file(), image = false)
        // The OK button being enabled again shows the screen has finished handling the failed
        // photo.
        waitUntil { screen.findViewById<Button>(R.id.activity_documents_ok_button).isEnabled }
        ShadowBitmapFactory.setAllowInvalidImageData(true)
    }

    /**
     * Statuses leave through StatusLogic (the status service's work), then the documents through the sync's
     * files part, on a worker thread as the sync service runs it.
     */
    private fun sync() {
        // Statuses go first because complaint photos do not leave while their status waits to be
        // sent.
        StatusLogic.sendStatusesSync()
        // An empty status store means every queued status was sent.
        waitUntil { app.statusDb.items.isEmpty() }
        syncFiles()
    }

    private fun syncFiles() {
        // The files sync runs off the main thread, as in the service, and the test waits for it to
        // end.
        val worker = thread { SyncLogic.syncFiles() }
        waitUntil { !worker.isAlive }
    }

    private fun complaintStatuses() = app.statusDb.items.filter { it.operationType == OperationType.REKLAMACJE_SYNC.operation }

    // ---- 1. attachment photos

    @Test
    fun attachmentPhotoFromTheCameraIsStoredAndTheSyncSendsIt() {
        // Plan 3001 is a line plan, so address 4002 opens the delivery task screen.
        val task = openTask(3001, 4002, DeliveryStatus.STARTED)
        task.findViewById<ImageButton>(R.id.footer_additional_services_button).performClick()
        task.findViewById<ImageButton>(R.id.additional_services_make_photo_button).performClick()
        // This button fixes the attachment type to PALLET_RECEIPT.
        showing()!!.findViewById<TextView>(R.id.add_attachment_layout_pallet_receipt_button).performClick()
        val photos = next(FtlAdditionalPhotosActivity::class.java)
        camera(photos, photos.file!!) // the camera opens with the screen
        waitUntil { gridCount(photos) == 1 }
        photos.findViewById<Button>(R.id.activity_documents_ok_button).performClick()
        // OK returns to the task screen.
        startedScreen(DeliveryTaskActivity::class.java)

        sync()
        // Exactly one upload, for task 1002, the task of address 4002.
        val sent = backend.confirmations().single()
        assertEquals(1002L, sent.get("DeliveryPlanTaskId").asLong)
        assertEquals(DocumentType.PALLET_RECEIPT.value, sent.get("Typ").asInt)
        assertTrue(sent.get("Blob").asString.isNotEmpty())
        val adr = backend.plan(3001)!!.getAsJsonArray("Addresses").map { it.asJsonObject }.single { it.get("AdresId").asLong == 4002L }
        // The plan on the backend now lists the image with its type.
        assertEquals(DocumentType.PALLET_RECEIPT.value, adr.getAsJsonArray("PlanTaskImages").single().asJsonObject.get("ImageType").asInt)
    }

    @Test
    fun fileBrowserWalksFoldersGoesUpAndThePickedImageBecomesAnAttachment() {
        // Plan 3002 is not a line plan, so address 4102 (task 2002) opens the pallets screen.
        val task = openTask(3002, 4102, DeliveryStatus.STARTED)
        val root = Environment.getExternalStorageDirectory()
        File(root, "Zdjecia").mkdirs()
        writeImage(File(root, "Zdjecia/skan.png"))
        // The folder holds one image and one file that is not an image, for the refusal at the
        // end.
        File(root, "Zdjecia/opis.txt").writeText("opis")
        task.findViewById<ImageButton>(R.id.additional_services_add_photo_button).performClick()
        showing()!!.findViewById<TextView>(R.id.add_attachment_layout_shipping_documents_button).performClick()
        val photos = next(FtlAdditionalPhotosActivity::class.java)
        val request = startedForResult(photos) { it.component?.className == FilesBrowserActivity::class.java.name }
        // The browser is started for a result with request code 111.
        assertEquals(111, request.requestCode)
        val browser = Robolectric.buildActivity(FilesBrowserActivity::class.java, request.intent).setup().get()
        val list = browser.findViewById<ListView>(R.id.activity_file_browser_files)
        fun open(name: String) = shadowOf(list).performItemClick((0 until list.adapter.count).first { (list.adapter.getItem(it) as File).name == name })
        // Names are sorted because the order of a directory listing is not fixed.
        fun names() = (0 until list.adapter.count).map { (list.adapter.getItem(it) as File).name }.sorted()

        open("Zdjecia")
        assertEquals(listOf("opis.txt", "skan.png"), names())
        assertEquals("2", browser.findViewById<TextView>(R.id.activity_file_browser_child_count).text.toString())
        // The back icon goes up one level, back to the folder's parent.
        browser.findViewById<ImageView>(R.id.activity_file_browser_back_icon).performClick()
        assertTrue(names().contains("Zdjecia"))
        open("Zdjecia")
        open("skan.png")
        // Picking a file finishes the browser with the file's absolute path in the "filePath"
        // extra.
        assertTrue(browser.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(browser).resultCode)
        val picked = shadowOf(browser).resultIntent
        assertEquals(File(root, "Zdjecia/skan.png").absolutePath, picked.getStringExtra("filePath"))

        shadowOf(photos).receiveResult(request.intent, Activity.RESULT_OK, picked)
        assertEquals(1, gridCount(photos))
        val doc = FtlAttachmentPhotoLogic().getDocs(2002).single()
        assertEquals(DocumentType.TRANSPORT_DOCUMENT, doc.documentType)
        assertTrue(File(root, "Zdjecia/skan.png").exists()) // the picked file stays where it was

        // A file that is no image is refused.
        shadowOf(photos).receiveResult(request.intent, Activity.RESULT_OK, picked.putExtra("filePath", File(root, "Zdjecia/opis.txt").absolutePath))
        assertEquals(app.getString(R.string.wrong_mime_type), ShadowToast.getTextOfLatestToast())
        // The refused file adds no document.
        assertEquals(1, FtlAttachmentPhotoLogic().getDocs(2002).size)
    }

    @Test
    fun longPressRemovesAPhotoAndBackWithUnsavedPhotosAsksBeforeDroppingThem() {
        val task = openTask(3001, 4002, DeliveryStatus.STARTED)
        task.findViewById<ImageButton>(R.id.additional_services_make_photo_button).performClick()
        showing()!!.findViewById<TextView>(R.id.add_attachment_layout_others_button).performClick()
        val photos = next(FtlAdditionalPhotosActivity::class.java)
        camera(photos, photos.file!!)
        waitUntil { gridCount(photos) == 1 }
        // The unreadable photo is not saved, so the grid goes from 1 to 2 photos, not 3.
        unreadablePhoto(photos) { photos.file!! }
        photos.findViewById<ImageView>(R.id.header_additional_button_1).performClick()
        camera(photos, photos.file!!)
        waitUntil { gridCount(photos) == 2 }

        val grid = photos.findViewById<GridView>(R.id.activity_documents_images)
        // A long press on the first photo asks before removing it.
        grid.adapter.getView(0, null, grid).performLongClick()
        assertEquals(app.getString(R.string.usuniecie_zdjecia_pytanie), showingText(R.id.dialog_question_message))
        answer(true)
        assertEquals(1, gridCount(photos))
        assertEquals(1, FtlAttachmentPhotoLogic().getDocs(1002).size)

        photos.onBackPressed()
        assertEquals(app.getString(R.string.reject_attachments), showingText(R.id.dialog_question_message))
        answer(false)
        // No keeps the screen and its photos.
        assertFalse(started().contains(DeliveryTaskActivity::class.java.name))
        assertEquals(1, FtlAttachmentPhotoLogic().getDocs(1002).size)
        photos.onBackPressed()
        answer(true)
        startedScreen(DeliveryTaskActivity::class.java)
        // Yes drops the unsaved photos and ends the complaint-processing flag.
        assertTrue(held(app.docsDb).isEmpty())
        assertFalse(AppMain.isProcessingComplaint)
    }

    @Test
    fun aLinePlanTaskTakesAtMostTenAttachments() {
        val task = openTask(3001, 4002, DeliveryStatus.STARTED)
        // Ten documents are saved directly to reach the limit, so the eleventh attempt is refused
        // before any screen starts.
        repeat(10) { FtlAttachmentPhotoLogic().saveDocument(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), DocumentType.OTHERS) }
        task.findViewById<ImageButton>(R.id.additional_services_make_photo_button).performClick()
        assertEquals(app.getString(R.string.exceededAttachmentCount), ShadowToast.getTextOfLatestToast())
        assertFalse(started().contains(FtlAdditionalPhotosActivity::class.java.name))
        // The photos screen itself (as the pallets screen opens it) holds the same limit.
        ShadowToast.reset()
        // Built with no intent, as the pallets screen would open it; the count check still runs.
        val photos = Robolectric.buildActivity(FtlAdditionalPhotosActivity::class.java).setup().get()
        looper.idle()
        assertNull(photos.file) // no camera file: the camera was not opened
        assertEquals(app.getString(R.string.exceededAttachmentCount), ShadowToast.getTextOfLatestToast())
    }

    // ---- 3. FTL anomaly

    /** On the started FTL address, the anomaly with reason AM28 and its note; its photo screen opens. */
    private fun ftlAnomalyPhotos(text: String): FtlComplaintDocumentsActivity {
        val task = openTask(3002, 4102, DeliveryStatus.STARTED)
        task.findViewById<ImageButton>(R.id.anomalies_add_anomaly).performClick()
        val reasons = next(FtlComplaintActivity::class.java)
        clickReason(reasons.findViewById(R.id.activity_ftl_complaint_list), "AM28")
        answer(true)
        note(text)
        return next(FtlComplaintDocumentsActivity::class.java)
    }

    @Test
    fun ftlAnomalyWithNoteAndPhotoIsRegisteredAndItsPhotoReachesTheBackend() {
        val photos = ftlAnomalyPhotos("Zgnieciony karton")
        photos.findViewById<ImageView>(R.id.header_additional_button_1).performClick()
        camera(photos, photos.file!!)
        waitUntil { gridCount(photos) == 1 }
        assertTrue(complaintStatuses().isEmpty()) // nothing is registered before OK
        syncFiles() // no photo leaves while the complaint is being made ...
        photos.findViewById<Button>(R.id.activity_documents_ok_button).performClick()
        // After OK, the pallets screen is started with showContactDialog set to true.
        assertTrue(startedScreen(PalletsActivity::class.java).getBooleanExtra("showContactDialog", false))
        syncFiles() // ... nor while its status waits to be sent
        assertTrue(backend.confirmations().isEmpty())

        sync()
        // The backend logs one complaint item with reason AM28 on task 2002.
        assertTrue(backend.requestLog().any { it.contains("complaint on task 2002: 1 item(s) [AM28/7/") })
        val shipment = backend.plan(3002)!!.getAsJsonArray("Addresses").map { it.asJsonObject }
            .single { it.get("AdresId").asLong == 4102L }.getAsJsonArray("Shipments")[0].asJsonObject
        val item = shipment.getAsJsonObject("Complaint").getAsJsonArray("ComplaintsEx").single().asJsonObject
        assertEquals("Zgnieciony karton", item.get("Uwagi").asString)
        val sent = backend.confirmations().single()
        // The upload's Id equals the file name listed on the complaint item, which ties the photo
        // to the item.
        assertEquals(item.getAsJsonArray("Files").single().asJsonObject.get("FileName").asString, sent.get("Id").asString)
        assertEquals(DocumentType.COMPLAINT.value, sent.get("Typ").asInt)
        assertEquals(item.get("SID").asString, sent.get("ComplaintSid").asString)
        // The document is marked SENT once the upload is done.
        assertEquals(DocumentStatus.SENT, app.docsDb.items.single().status)
    }

    @Test
    fun ftlAnomalyNeedsAStartedAddressAndANoteWhereTheReasonAsksForOne() {
        val task = openTask(3002, 4102, DeliveryStatus.ACCEPTED)
        task.findViewById<ImageButton>(R.id.anomalies_add_anomaly).performClick()
        // ACCEPTED does not count as started, so the anomaly screen is refused with a toast.
        assertEquals(app.getString(R.string.to_add_anomaly_task_must_be_started), ShadowToast.getTextOfLatestToast())
        assertFalse(started().contains(FtlComplaintActivity::class.java.name))

        // WAIT_TO_START is enough for the anomaly screen to open.
        DeliveryLogic.instance.setAdrStatus(null, 3002, AppLogic.instance.selectedAdress!!, DeliveryStatus.WAIT_TO_START, false)
        task.findViewById<ImageButton>(R.id.anomalies_add_anomaly).performClick()
        val reasons = next(FtlComplaintActivity::class.java)
        val list = reasons.findViewById<ListView>(R.id.activity_ftl_complaint_list)
        // The reasons offered, in this order.
        assertEquals(listOf("BR_TOW_FTL", "AM27", "AM28"), (0 until list.adapter.count).map { (list.adapter.getItem(it) as ComplaintData).code })
        clickReason(list, "AM27")
        answer(true)
        note("   ") // a blank note is refused: the note dialog comes again
        assertTrue(complaintStatuses().isEmpty())
        note("Korek na A2")
        val status = complaintStatuses().single()
        // The status value is the task id, 2002, and the note travels in the status code.
        assertEquals(2002, status.statusValue)
        assertTrue(status.code.contains("Korek na A2"))
        // The task screen lists the anomaly; with no photos its photo list takes no room.
        val anomalies = next(PalletsActivity::class.java).findViewById<ListView>(R.id.anomalies_list)
        val row = anomalies.adapter.getView(0, null, anomalies)
        // A row with no photos gives its photo list a height of 0.
        assertEquals(0, row.findViewById<ListView>(R.id.list_item_anomaly_photo_list).layoutParams.height)
    }

    @Test
    fun ftlAnomalyPhotosAreOneToFourAndBackDropsThem() {
        val photos = ftlAnomalyPhotos("Opis")
        photos.findViewById<Button>(R.id.activity_documents_ok_button).performClick()
        // OK with no photos is refused with an info dialog.
        assertEquals(app.getString(R.string.musisz_zrobic_co_najmniej_jedno_zdjecie), showingText(R.id.dialog_info_message))
        confirmInfo()
        unreadablePhoto(photos) { photos.file!! }
        // The unreadable photo is not counted.
        assertEquals(0, gridCount(photos))
        repeat(4) {
            photos.findViewById<ImageView>(R.id.header_additional_button_1).performClick()
            camera(photos, photos.file!!)
            // Each pass waits for the count to reach 1, 2, 3 and then 4.
            waitUntil { gridCount(photos) == it + 1 }
        }
        photos.findViewById<ImageView>(R.id.header_additional_button_1).performClick()
        // A fifth tap is refused with an info dialog.
        assertEquals(app.getString(R.string.mozesz_wykonac_maksymalnie_4_zdjecia_dla_paczki), showingText(R.id.dialog_info_message))
        confirmInfo()
        assertEquals(4, app.docsDb.items.count { it.documentType == DocumentType.COMPLAINT })

        photos.onBackPressed()
        assertEquals(app.getString(R.string.czy_potwierdzasz_nie_przyjecie_anomalii), showingText(R.id.dialog_question_message))
        // Confirming that the anomaly is not accepted drops its photos and status, clears the
        // pending complaint and ends the processing flag.
        answer(true)
        startedScreen(PalletsActivity::class.java)
        assertTrue(held(app.docsDb).none { it.documentType == DocumentType.COMPLAINT })
        assertTrue(complaintStatuses().isEmpty())
        assertNull(AppLogic.instance.complaintToAcceptByLeader)
        assertFalse(AppMain.isProcessingComplaint)
    }

    @Test
    fun complaintPhotoScreensWithoutAnAddressGoHome() {
        AppLogic.instance.selectedAdress = null
        for (cls in listOf(FtlComplaintDocumentsActivity::class.java, ComplaintDocumentsActivity::class.java)) {
            // With no selected address, each screen sends the app home at once.
            Robolectric.buildActivity(cls).setup()
            startedScreen(MainActivity::class.java)
        }
    }

    // ---- 4. complaint photos of other plans, pallet anomaly, sub-reason

    @Test
    fun deliveryComplaintPhotosReportFirstThenTheComplaintReachesTheBackend() {
        val task = openTask(3001, 4002, DeliveryStatus.STARTED)
        // The pack and the reason are chosen before the delivery complaint manager is asked (no screen here picks them).
        AppLogic.instance.selectedPack = AppLogic.instance.selectedPlan!!.packs.single { it.id == 7001L }
        AppLogic.instance.reloadComplaint(NewComplaintTypeEnum.DELIVERY)
        AppLogic.instance.selectedComplaintData = app.sessionLogic.user.complaint.single { it.code == "BRAK" }
        ActivityBase.getComplaintManagerByType(task, NewComplaintTypeEnum.DELIVERY.type).processComplaint("BRAK", "")
        note("Brak jednej palety")
        var photos = next(ComplaintDocumentsActivity::class.java)
        // Each saved photo opens the screen anew; the first two times it says what to photograph.
        for (instruction in listOf(R.string.anomalia_wymaga_wykonania_zdjecia_protokolu, R.string.teraz_wykonaj_zdjecia_anomalii, null)) {
            if (instruction != null) {
                looper.idleFor(Duration.ofMillis(600))
                assertEquals(app.getString(instruction), showingText(R.id.dialog_info_message))
                confirmInfo()
            }
            photos.findViewById<ImageView>(R.id.header_additional_button_1).performClick()
            camera(photos, photos.file!!)
            // Each saved photo starts the screen again, so the test waits for that start.
            waitUntil { shadowOf(app).peekNextStartedActivity() != null }
            photos = next(ComplaintDocumentsActivity::class.java)
        }
        assertEquals(3, gridCount(photos))
        // A long press removes the third photo.
        val grid = photos.findViewById<GridView>(R.id.activity_documents_images)
        // The listener is called directly with position 2 and id 2; no row view is passed.
        grid.onItemLongClickListener.onItemLongClick(grid, null, 2, 2)
        assertEquals(app.getString(R.string.usuniecie_zdjecia_pytanie), showingText(R.id.dialog_question_message))
        answer(true)
        assertEquals(2, gridCount(photos))
        // The first photo is saved as REPORT and the rest as COMPLAINT.
        assertEquals(listOf(DocumentType.REPORT, DocumentType.COMPLAINT), app.docsDb.items.map { it.documentType })

        photos.findViewById<Button>(R.id.activity_documents_ok_button).performClick()
        startedScreen(DeliveryTaskActivity::class.java)
        sync()
        val pack = backend.plan(3001)!!.getAsJsonArray("Packs").map { it.asJsonObject }.single { it.get("Id").asLong == 7001L }
        val item = pack.getAsJsonObject("DeliveryComplaint").getAsJsonArray("ComplaintsEx").single().asJsonObject
        // The Number begins with the reason code, a 7 and the note.
        assertTrue(item.get("Number").asString.startsWith("BRAK/7/Brak jednej palety/"))
        assertEquals(12, item.get("TypeDictId").asInt) // the reason's dictionary id
        assertEquals(2, item.getAsJsonArray("Files").size())
        // The uploads go out in the same REPORT-then-COMPLAINT order.
        assertEquals(listOf(DocumentType.REPORT.value, DocumentType.COMPLAINT.value), backend.confirmations().map { it.get("Typ").asInt })
        assertTrue(backend.confirmations().all { it.get("PackId").asLong == 7001L && it.get("DeliveryPlanTaskId").asLong == 1002L })
    }

    @Test
    fun palletAnomalyCountIsBoundedByTheMaximumAndSavesTheComplaint() {
        openTask(3001, 4002, DeliveryStatus.STARTED)
        // What the screen that opens it would set: the pack, the most pallets, the complaint kind.
        AppLogic.instance.selectedPack = AppLogic.instance.selectedPlan!!.packs.single { it.id == 7001L }
        // The pallet count is capped at 4.
        AppLogic.instance.maxPalletsToComplaint = 4
        AppLogic.instance.selectedType = "pal"
        val screen = Robolectric.buildActivity(PalletComplaintActivity::class.java).setup().get()
        assertEquals("WB-5001", screen.findViewById<TextView>(R.id.activity_pallet_complaint_pack_number).text.toString())
        val list = screen.findViewById<ListView>(R.id.activity_pallet_complaint_list)
        assertEquals(listOf("PAL_USZ"), (0 until list.adapter.count).map { (list.adapter.getItem(it) as ComplaintData).code })
        val count = screen.findViewById<EditText>(R.id.activity_pallet_complaint_pallets_count)
        count.setText("9")
        // 9 is above the cap of 4 and is replaced by 4.
        assertEquals("4", count.text.toString())
        count.setText("0")
        // 0 is also replaced by 4, the cap.
        assertEquals("4", count.text.toString())
        count.setText("3")
        assertEquals("3", count.text.toString())

        screen.findViewById<TextView>(R.id.activity_pallet_complaint_save_button).performClick()
        // Saving without a reason is refused, and no status is queued.
        assertEquals(app.getString(R.string.najpierw_wybierz_powod_reklamacji), showingText(R.id.dialog_info_message))
        confirmInfo()
        assertTrue(complaintStatuses().isEmpty())
        clickReason(list, "PAL_USZ")
        // An empty count is refused with its own message.
        count.setText("")
        screen.findViewById<TextView>(R.id.activity_pallet_complaint_save_button).performClick()
        assertEquals(app.getString(R.string.najpierw_wprowadz_liczbe_palet_jakich_dotyczy_reklamacja), showingText(R.id.dialog_info_message))
        confirmInfo()
        count.setText("3")
        screen.findViewById<TextView>(R.id.activity_pallet_complaint_save_button).performClick()
        assertTrue(screen.isFinishing)
        val status = complaintStatuses().single()
        // The status value is the task id, 1002.
        assertEquals(1002, status.statusValue)

        sync()
        val shipment = backend.plan(3001)!!.getAsJsonArray("Addresses").map { it.asJsonObject }
            .single { it.get("AdresId").asLong == 4002L }.getAsJsonArray("Shipments")[0].asJsonObject
        val item = shipment.getAsJsonObject("Complaint").getAsJsonArray("ComplaintsEx").single().asJsonObject
        // SizeP carries the pallet count of 3.
        assertEquals("3", item.get("SizeP").asString)
        assertTrue(item.get("Number").asString.startsWith("PAL_USZ/7/PAL/"))
    }

    @Test
    fun subReasonScreenListsTheReasonsChildrenAndTheChosenOneGoesOn() {
        openTask(3001, 4002, DeliveryStatus.STARTED)
        AppLogic.instance.selectedPack = AppLogic.instance.selectedPlan!!.packs.single { it.id == 7001L }
        AppLogic.instance.selectedComplaintData = app.sessionLogic.user.complaint.single { it.code == "PAL_USZ" }
        val logic = PalletsComplaintLogic()
        AppLogic.instance.complaintLogic = logic
        val screen = Robolectric.buildActivity(SubComplaintActivity::class.java).setup().get()
        assertEquals("PK-7001", screen.findViewById<TextView>(R.id.activity_sub_complaint_pack_number).text.toString())
        val save = screen.findViewById<TextView>(R.id.activity_sub_complaint_save_button)
        // Save stays hidden until a sub-reason is picked.
        assertEquals(View.GONE, save.visibility)
        val list = screen.findViewById<ListView>(R.id.activity_sub_complaint_list)
        assertEquals(listOf("PAL_USZ_EUR"), (0 until list.adapter.count).map { (list.adapter.getItem(it) as ComplaintData).code })
        clickReason(list, "PAL_USZ_EUR")
        assertEquals(View.VISIBLE, save.visibility)
        assertEquals("PAL_USZ_EUR", AppLogic.instance.selectedSubComplaintData!!.code)
        // The pallet logic's next step is going back, to the pallets screen.
        startedScreen(PalletsActivity::class.java)

        // Saved, the complaint carries the sub-reason's code and dictionary id under its reason's type.
        logic.saveComplaint(screen, "PAL")
        val item = DeliveryLogic.instance.getComplaintByAdr(AppLogic.instance.selectedAdress!!, AppLogic.instance.selectedPack!!)!!.complaintsEx.last()
        assertTrue(item.number.startsWith("PAL_USZ_EUR/7/PAL/"))
        assertEquals(listOf(30, 31), listOf(item.typeDictId, item.subType1DictId))
    }

    @Test
    fun shipmentCollectionComplaintKeepsTheDriversNoteAndTheComplaintsFiles() {
        val task = openTask(3001, 4002, DeliveryStatus.STARTED)
        AppLogic.instance.reloadComplaint(NewComplaintTypeEnum.COLLECTION_SHIPMENT)
        AppLogic.instance.selectedComplaintData = app.sessionLogic.user.complaint.single { it.code == "BRAK" }
        // A file added to the selected complaint before processing is carried onto the saved item.
        AppLogic.instance.selectedComplaint.files.add(DeliveryComplaintFileDto().apply { fileName = "rampa.jpeg" })
        // The note is passed directly, so no note dialog is shown.
        ActivityBase.getComplaintManagerByType(task, NewComplaintTypeEnum.COLLECTION_SHIPMENT.type).processComplaint("BRAK", "Brak rampy")
        val item = AppLogic.instance.selectedAdress!!.shipments.single().complaint.complaintsEx.single()
        assertEquals("Brak rampy", item.uwagi)
        assertEquals(listOf("rampa.jpeg"), item.files.map { it.fileName })
    }
}
