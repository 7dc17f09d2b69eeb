package pro.dorlevia.ftl.euvic.activities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.core.helpers.CoroutineHelper
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.logic.documentsLogic.ShipmentDocumentLogic
import pro.dorlevia.ftl.euvic.core.models.DeliveryAdress
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryStatus

/**
 * Receiver's signature for the selected address. Saving turns the pad into the confirmation image,
 * stores and sends it for every shipment of the address, marks the signature done and completes the
 * address; an empty pad is refused.
 */
class SignatureActivity : ActivityBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature)
        onCreated()
        title = getString(R.string.signature_title)

        // Without a selected address and plan there is nothing to sign for.
        val adr = appLogic.selectedAdress
        if (adr == null || appLogic.selectedPlan == null) {
            // The login screen is the way back when the selection is gone; returning leaves the
            // buttons unwired.
            switchScreen(LoginActivity::class.java)
            return
        }

        // One line: name, street, postal code and city, separated by spaces.
        findViewById<TextView>(R.id.activity_signature_address).text =
                "${adr.deliveryName} ${adr.adress} ${adr.postalCode} ${adr.city}"

        findViewById<Button>(R.id.activity_signature_clear_button).setOnClickListener {
            findViewById<SignatureView>(R.id.activity_signature_pad).clear()
        }
        findViewById<Button>(R.id.activity_signature_save_button).setOnClickListener {
            onSaveClick()
        }
    }

    /**
     * One save at a time: the button is off while saving and comes back if the screen stays.
     */
    private fun onSaveClick() {
        val button = findViewById<Button>(R.id.activity_signature_save_button)
        // Disabled before the coroutine starts, so a second tap in the meantime does nothing.
        button.isEnabled = false
        CoroutineHelper.byMain {
            try {
                saveSignature()
            } finally {
                // In finally, so the button also comes back after an error dialog or an exception.
                button.isEnabled = true
            }
        }
    }

    /**
     * Runs on the main thread; storing and sending go to the IO dispatcher.
     */
    suspend fun saveSign() {
        // Null means an empty pad or a failed drawing; the error dialog has already been shown.
        val image = createConfirmationImage() ?: return
        trySaveBmpAsync(image)
    }

    private fun createConfirmationImage(): Bitmap? {
        val pad = findViewById<SignatureView>(R.id.activity_signature_pad)
        if (pad.isEmpty) {
            showErrorDialog(getString(R.string.uwaga), getString(R.string.signature_empty), DismissInfoDialog)
            return null
        }
        return try {
            drawConfirmation(pad.getSignatureBitmap())
        } catch (ex: Exception) {
            AppMain.instance.logger.exception("err in createConfirmationImage", ex)
            showErrorDialog(getString(R.string.uwaga), getString(R.string.signature_image_error), DismissInfoDialog)
            null
        }
    }

    /**
     * The signature under a header naming the address, its waybills and the time of signing.
     */
    private fun drawConfirmation(signature: Bitmap): Bitmap {
        // Header lines in order: name, street line, waybills, signing time. Without a selected
        // address only the time line is drawn.
        val lines = ArrayList<String>()
        appLogic.selectedAdress?.let { adr ->
            lines.add(adr.deliveryName)
            lines.add("${adr.adress}, ${adr.postalCode} ${adr.city}")
            // Waybills joined with the default ", " separator.
            lines.add(adr.shipments.joinToString { it.waybill })
        }
        lines.add(getString(R.string.signature_date, DateHelper.convertCalendarToEuString(Calendar.getInstance())))

        val textPaint = Paint().apply {
            isAntiAlias = true
            color = Color.BLACK
            // 14 density-independent pixels; at density 2 that is 28 px.
            textSize = 14f * resources.displayMetrics.density
        }
        val lineHeight = textPaint.fontSpacing
        // One line per entry plus one spare; four lines at 33 px spacing give 165 px.
        val headerHeight = (lineHeight * (lines.size + 1)).toInt()

        // Same width as the pad's bitmap, taller by the header.
        val image = Bitmap.createBitmap(signature.width, signature.height + headerHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(image)
        // White fill, since a new ARGB_8888 bitmap starts transparent.
        canvas.drawColor(Color.WHITE)
        // Baselines sit one line apart, starting one line down, with a half-line left margin.
        lines.forEachIndexed { i, line ->
            canvas.drawText(line, lineHeight / 2, lineHeight * (i + 1), textPaint)
        }
        // Drawn under the header, so text and signature never overlap.
        canvas.drawBitmap(signature, 0f, headerHeight.toFloat(), null)
        return image
    }

    private suspend fun trySaveBmpAsync(image: Bitmap) {
        try {
            val plan = appLogic.selectedPlan
            val adr = appLogic.selectedAdress
            // Checked again: the image is drawn even when no address is selected.
            if (plan == null || adr == null) {
                showErrorDialog(getString(R.string.uwaga), getString(R.string.signature_no_address), DismissInfoDialog)
                return
            }
            // Without shipments there would be no document to save.
            if (adr.shipments.isEmpty()) {
                showErrorDialog(getString(R.string.uwaga), getString(R.string.signature_no_shipments), DismissInfoDialog)
                return
            }

            showLoadingDialog(getString(R.string.prosze_czekac))
            // Storing and sending run off the main thread; the rest resumes on the caller's
            // thread.
            val saved = withContext(Dispatchers.IO) { saveAndSend(image, adr) }
            // Hidden before any further dialog is shown.
            hideProgressDialog()
            if (!saved) {
                showErrorDialog(getString(R.string.uwaga), getString(R.string.signature_save_error), DismissInfoDialog)
                return
            }

            try {
                // setAdrStatus saves the plans, the done signature with them.
                adr.sign.done = true
                // sendStatus true queues a task status for each shipment.
                DeliveryLogic.instance.setAdrStatus(this, plan.planId, adr, DeliveryStatus.COMPLETED_CONFIRMED, true)
            } catch (ex: Exception) {
                AppMain.instance.logger.exception("err in completing signed address", ex)
                showErrorDialog(getString(R.string.uwaga), getString(R.string.signature_complete_error), DismissInfoDialog)
                return
            }

            switchScreen(TasksActivity::class.java)
        } catch (ex: Exception) {
            // The loading dialog may still be open if the exception came after it was shown.
            hideProgressDialog()
            AppMain.instance.logger.exception("err in trySaveBmpAsync", ex)
            showErrorDialog(getString(R.string.uwaga), getString(R.string.signature_error), DismissInfoDialog)
        }
    }

    /**
     * One confirmation document per shipment of the address, each sent at once; one that cannot
     * be sent now stays queued for the sync.
     */
    private fun saveAndSend(image: Bitmap, adr: DeliveryAdress): Boolean {
        return try {
            val logic = ShipmentDocumentLogic()
            for (shipment in adr.shipments) {
                // Every shipment gets its own document with the same image.
                val doc = logic.saveSignatureDocumentForImmediateSending(image, shipment.taskId, "")
                trySendConfirmation(logic, doc)
            }
            // True only when no shipment failed; the first exception ends the loop and gives
            // false.
            true
        } catch (ex: Exception) {
            AppMain.instance.logger.exception("err in saving signature", ex)
            false
        }
    }

    /**
     * Back leaves the address unsigned and returns to the plan's tasks.
     */
    override fun onBackPressed() {
        // No super call, so back never just closes this screen.
        switchScreen(TasksActivity::class.java)
    }
}
