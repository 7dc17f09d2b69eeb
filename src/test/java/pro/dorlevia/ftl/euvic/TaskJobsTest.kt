package pro.dorlevia.ftl.euvic

import android.Manifest
import android.app.Dialog
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendStandIn
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.activities.AdditionalContactsActivity
import pro.dorlevia.ftl.euvic.activities.DeliveryActivity
import pro.dorlevia.ftl.euvic.activities.DeliveryTaskActivity
import pro.dorlevia.ftl.euvic.activities.OtherTaskActivity
import pro.dorlevia.ftl.euvic.activities.PalletsActivity
import pro.dorlevia.ftl.euvic.activities.SignatureActivity
import pro.dorlevia.ftl.euvic.activities.SignatureView
import pro.dorlevia.ftl.euvic.activities.TasksActivity
import pro.dorlevia.ftl.euvic.core.helpers.formatWeight
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.logic.NotificationLogic
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryStatus
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentType
import pro.dorlevia.ftl.euvic.core.models.enums.OperationType
import pro.dorlevia.ftl.euvic.core.services.ACTION_SYNC_STATUS
import pro.dorlevia.ftl.euvic.core.services.StatusyService

@RunWith(RobolectricTestRunner::class)
class TaskJobsTest : JobTest() {

    @Test
    fun lineDeliveryTaskGoesFromArrivalToCompletionWithItsTabsAndADriverComment() {
        useTaskData()
        val tasks = finishPickup(acceptedPlan(3001), 4001)
        val delivery = open(tasks, 4002, DeliveryTaskActivity::class.java)
        assertEquals("Sklep Wroclaw", text(delivery, R.id.list_item_task_title))
        assertEquals("ul. Rynek 1, 50-101, Wroclaw", text(delivery, R.id.list_item_task_title_2))
        assertEquals(1, delivery.findViewById<ListView>(R.id.activity_delivery_task_pickup_item_list).adapter.count)
        // This is the photo useTaskData adds at address 4003 with ImageType 99. It is stored with
        // the default document type.
        assertEquals(DocumentType.DEFAULT, app.docsDb.items.single { it.imageName == "inny.jpeg" }.documentType)

        // The tabs: each footer button shows its panel.
        click(delivery, R.id.footer_comments_button)
        assertTrue(delivery.findViewById<View>(R.id.activity_delivery_task_additional_info).isShown)
        // The format is the shipment code, a colon and a newline, then the text and a blank line.
        assertEquals("K-5001:\nWjazd od podworza\n\n", text(delivery, R.id.additional_information_additional_information))
        click(delivery, R.id.footer_codes_button)
        assertTrue(delivery.findViewById<View>(R.id.activity_delivery_task_anomalies).isShown)
        assertFalse(delivery.findViewById<View>(R.id.activity_delivery_task_additional_info).isShown)
        click(delivery, R.id.footer_home_button)

        val button = delivery.findViewById<Button>(R.id.activity_delivery_task_button)
        step(button, R.string.potwierdz_przyjazd, R.string.potw_przyjazd_do_pkt)
        step(button, R.string.confirm_start_delivery, R.string.potwierdzic_rozpoczecie_rozladunku)

        click(delivery, R.id.footer_additional_services_button)
        assertTrue(delivery.findViewById<View>(R.id.activity_delivery_task_additional_services).isShown)
        click(delivery, R.id.additional_services_add_comment_button)
        val comment = ShadowDialog.getLatestDialog()
        comment.findViewById<EditText>(R.id.dialog_add_comment_input).setText("Rozladunek od zaplecza")
        comment.findViewById<View>(R.id.dialog_add_comment_ok_button).performClick()
        assertEquals("K-5001:\nRozladunek od zaplecza\n\n", text(delivery, R.id.additional_services_comments))

        click(delivery, R.id.footer_home_button)
        // The finish label joins two strings with a space, for example "<zakoncz_czynnosc>
        // <rozladunku>".
        assertEquals(delivery.getString(R.string.zakoncz_czynnosc) + " " + delivery.getString(R.string.rozladunku), button.text.toString())
        button.performClick()
        answer(delivery.getString(R.string.potwierdzic_zakonczenie_rozladunku))
        val next = nextScreen(delivery, TasksActivity::class.java)

        sendStatuses()
        waitUntil { taskStatus(3001, 1002) == DeliveryStatus.COMPLETED_CONFIRMED.status }
        val shipment = shipment(3001, 1002)!!
        assertEquals("Rozladunek od zaplecza", shipment.get("DriverNote").asString)
        assertTrue(shipment.get("ArrivedToPoint").asBoolean)
        // The backend keeps every status it has received. The STARTED update for task 1002 is
        // among them even though the task is now completed.
        assertTrue(backend.statuses().any { it.get("RodzajOperacji").asInt == OperationType.DELIVERY_TASK_SYNC.operation
                && it.get("ObjValue").asLong == 1002L && it.get("Value").asLong == DeliveryStatus.STARTED.status.toLong() })

        // The finished delivery has no transport document yet: its reminder opens the pallets
        // screen on the additional-services tab (the TAB extra).
        val list = next.findViewById<ListView>(R.id.activity_tasks_list)
        // populateItems makes the ListView create its rows; without it getChildAt returns null.
        shadowOf(list).populateItems()
        // The row index is the address's position in the plan, so this assumes the list shows
        // addresses in plan order.
        val row = list.getChildAt(addressIndex(3001, 4002))
        row.findViewById<View>(R.id.list_item_task_address_document_photos_reminder).performClick()
        val pallets = nextScreen(next, PalletsActivity::class.java)
        assertTrue(pallets.findViewById<View>(R.id.activity_pickup_additional_services_container).isShown)
        assertFalse(pallets.findViewById<View>(R.id.activity_pickup_header).isShown)
    }

    @Test
    fun palletsTaskShowsTheLineSummaryAndItemsAndGoesFromArrivalToCompletion() {
        val pallets = open(acceptedPlan(3001), 4001, PalletsActivity::class.java)
        val panel = pallets.findViewById<View>(R.id.activity_pickup_additional_panel_info)
        assertTrue(panel.isShown)
        assertEquals("2.0", text(pallets, R.id.additional_panel_coli_count))
        // formatWeight is used so the assertion does not depend on how 530.0 is printed.
        assertEquals(formatWeight(530.0), text(pallets, R.id.additional_panel_weight_count))
        val items = pallets.findViewById<ListView>(R.id.activity_pickup_list)
        shadowOf(items).populateItems()
        assertEquals(listOf("K-5001:", "K-5002:"), (0 until items.childCount).map {
            items.getChildAt(it).findViewById<TextView>(R.id.list_item_pickup_item_shipment_code).text.toString() })

        val button = pallets.findViewById<Button>(R.id.activity_pickup_confirm_button)
        step(button, R.string.potwierdz_przyjazd, R.string.potw_przyjazd_do_pkt)
        assertEquals(DeliveryStatus.WAIT_TO_START, adrStatus(3001, 4001))
        step(button, R.string.confirm_start_pickup, R.string.potwierdzic_rozpoczecie_zaladunku)
        assertEquals(DeliveryStatus.STARTED, adrStatus(3001, 4001))
        assertEquals(pallets.getString(R.string.zakoncz_czynnosc) + " " + pallets.getString(R.string.zaladunku), button.text.toString())
        button.performClick()
        answer(pallets.getString(R.string.potwierdzic_zakonczenie_zaladunku))
        nextScreen(pallets, TasksActivity::class.java)

        sendStatuses()
        // Address 4001 carries tasks 1001 and 1003, and finishing the address completes both of
        // them.
        waitUntil { taskStatus(3001, 1001) == DeliveryStatus.COMPLETED_CONFIRMED.status && taskStatus(3001, 1003) == DeliveryStatus.COMPLETED_CONFIRMED.status }
        assertTrue(shipment(3001, 1001)!!.get("ArrivedToPoint").asBoolean)
        // The plan stays STARTED because its other addresses are not finished.
        assertEquals(DeliveryStatus.STARTED.status, backend.plan(3001)!!.get("Status").asInt)
    }

    @Test
    fun dutyTaskIsCompletedWithItsOneButton() {
        useTaskData()
        val other = open(acceptedPlan(3002), 4103, OtherTaskActivity::class.java)
        assertEquals(other.getString(R.string.clo), text(other, R.id.list_item_task_task_type))
        // In the data the date is "25.07.2024 11:00". It is shown with dashes and with seconds
        // added.
        assertEquals("25-07-2024 11:00:00", text(other, R.id.list_item_task_date)) // a day-first date as the server gives it
        other.findViewById<Button>(R.id.activity_other_task_bottom_button).performClick()
        nextScreen(other, TasksActivity::class.java)
        // A duty stop has no arrival or start step; one tap takes it straight to
        // COMPLETED_CONFIRMED.
        assertEquals(DeliveryStatus.COMPLETED_CONFIRMED, adrStatus(3002, 4103))
        sendStatuses()
        waitUntil { taskStatus(3002, 2003) == DeliveryStatus.COMPLETED_CONFIRMED.status }
    }

    @Test
    fun arrivalNotificationOpensTheTaskScreenThatConfirmsTheArrival() {
        acceptedPlan(3001)
        val screen = Robolectric.buildActivity(DeliveryTaskActivity::class.java, arrivalNotification(3001, 4003)).setup().get()
        // {PKT} becomes the name, street, postal code and city joined by spaces, with the commas
        // of the list title dropped.
        answer(screen.getString(R.string.wjazd_do_pkt).replace("{PKT}", "Hurtownia Olesnica ul. Polna 3 56-400 Olesnica"))
        assertEquals(DeliveryStatus.WAIT_TO_START, adrStatus(3001, 4003))
        assertTrue(address(3001, 4003).shipments.single().arrivedToPoint)
        // A plan sync before the arrival reaches the server keeps it.
        DeliveryLogic.instance.getPlanById(3001)!!.lastModificationDate = "old"
        var synced = false
        DeliveryLogic.instance.downloadPlans({ synced = true }, "test")
        waitUntil { synced }
        assertTrue(address(3001, 4003).shipments.single().arrivedToPoint)
        sendStatuses()
        waitUntil { shipment(3001, 1004)?.get("ArrivedToPoint")?.asBoolean == true }
    }

    @Test
    fun dispatcherDialogCallsThePlansNumberAndAsksWhetherItWasReached() {
        // ACTION_CALL needs the CALL_PHONE permission, so it is granted before the call button is
        // tapped.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        // The intent below carries no plan or address, so the pallets screen relies on this tap
        // having selected plan 3002 and address 4101.
        tap(acceptedPlan(3002), 3002, 4101)
        // The task screen as the anomaly report reopens it, asking to contact the dispatcher.
        val pallets = Robolectric.buildActivity(PalletsActivity::class.java, Intent(app, PalletsActivity::class.java)
            .putExtra("showContactDialog", true)).setup().get()
        callDispatcher(pallets, "+48 61 000 00 00")
        // Not reached: the number is offered again; reached: nothing more is asked.
        answer(pallets.getString(R.string.dispatcher_contact_question), yes = false)
        callDispatcher(pallets, "+48 61 000 00 00")
        answer(pallets.getString(R.string.dispatcher_contact_question))
        // After a yes answer no dispatcher dialog is left showing.
        assertNull(dispatcherDialog())
    }

    @Test
    fun additionalContactsListTheShipmentsContactsWithTheirTypes() {
        val pallets = open(acceptedPlan(3001), 4001, PalletsActivity::class.java)
        click(pallets, R.id.list_item_pack_details_button)
        val contacts = nextScreen(pallets, AdditionalContactsActivity::class.java)
        val list = contacts.findViewById<ListView>(R.id.activity_services_list)
        shadowOf(list).populateItems()
        assertEquals(1, list.childCount)
        val row = list.getChildAt(0)
        assertEquals(contacts.getString(R.string.additional_contact_type_sender), row.findViewById<TextView>(R.id.contact_type).text.toString())
        assertEquals(contacts.getString(R.string.additional_contact_phone, "+48 61 111 11 12"), row.findViewById<TextView>(R.id.contact_phone_number).text.toString())
        assertEquals(contacts.getString(R.string.additional_contact_person, "Piotr Zielinski"), row.findViewById<TextView>(R.id.contact_contact_person).text.toString())
    }

    @Test
    fun signatureIsRequiredToFinishAndIsSentAsTheConfirmation() {
        // This marks address 4102 as needing a signature (Exist true, Done false).
        useTaskData(signatureAt = 4102)
        val tasks = finishPickup(acceptedPlan(3002), 4101)
        val pallets = open(tasks, 4102, PalletsActivity::class.java)
        val button = pallets.findViewById<Button>(R.id.activity_pickup_confirm_button)
        step(button, R.string.potwierdz_przyjazd, R.string.potw_przyjazd_do_pkt)
        step(button, R.string.confirm_start_delivery, R.string.potwierdzic_rozpoczecie_rozladunku)
        button.performClick()
        answer(pallets.getString(R.string.potwierdzic_zakonczenie_rozladunku))
        val signature = nextScreen(pallets, SignatureActivity::class.java)
        // With a signature required, finishing the unloading leaves the address STARTED until the
        // signature is saved.
        assertEquals(DeliveryStatus.STARTED, adrStatus(3002, 4102))

        // An empty pad is refused.
        click(signature, R.id.activity_signature_save_button)
        // The refusal is matched against any text in the dialog, not against the question message
        // view.
        waitUntil { ShadowDialog.getShownDialogs().any { it.isShowing && dialogText(it).contains(signature.getString(R.string.signature_empty)) } }
        assertEquals(DeliveryStatus.STARTED, adrStatus(3002, 4102))
        assertTrue(backend.confirmations().isEmpty())

        draw(signature.findViewById(R.id.activity_signature_pad))
        click(signature, R.id.activity_signature_save_button)
        waitUntil { shadowOf(signature).peekNextStartedActivity()?.component?.className == TasksActivity::class.java.name }
        assertEquals(DeliveryStatus.COMPLETED_CONFIRMED, adrStatus(3002, 4102))
        assertTrue(address(3002, 4102).sign.done)
        val confirmation = backend.confirmations().single()
        assertEquals(2002L, confirmation.get("DeliveryPlanTaskId").asLong)
        assertEquals(3, confirmation.get("Typ").asInt)
        assertTrue(confirmation.get("Blob").asString.isNotEmpty())
        sendStatuses()
        waitUntil { taskStatus(3002, 2002) == DeliveryStatus.COMPLETED_CONFIRMED.status }
    }

    // --- the rules the jobs rest on ---

    @Test
    fun taskButtonStaysHiddenUntilThePlanIsAcceptedAndADeliverysPickupIsDone() {
        val plans = plansScreen()
        val notAccepted = open(tasksOf(plans, 3001), 4001, PalletsActivity::class.java)
        assertEquals(View.GONE, notAccepted.findViewById<Button>(R.id.activity_pickup_confirm_button).visibility)

        // The plan is accepted, but address 4002 is a delivery whose pickup at 4001 is not done,
        // so its button stays hidden.
        val delivery = open(accept(tasksOf(plans, 3001), 3001), 4002, DeliveryTaskActivity::class.java)
        assertEquals(View.GONE, delivery.findViewById<Button>(R.id.activity_delivery_task_button).visibility)
    }

    @Test
    fun eachAddressOpensTheScreenOfItsKindFromTheListAndFromTheArrivalNotification() {
        useTaskData()
        val plans = plansScreen()
        val screens = mapOf(
            3001 to mapOf(4001L to PalletsActivity::class.java, 4002L to DeliveryTaskActivity::class.java),
            3002 to mapOf(4101L to PalletsActivity::class.java, 4102L to PalletsActivity::class.java, 4103L to OtherTaskActivity::class.java))
        for ((planId, addresses) in screens) {
            val tasks = tasksOf(plans, planId)
            for ((adressId, screen) in addresses) {
                tap(tasks, planId, adressId)
                assertEquals("$adressId", screen.name, shadowOf(tasks).nextStartedActivity.component!!.className)
                // The list and the arrival notification must resolve an address to the same screen
                // class.
                assertEquals("$adressId", screen.name, arrivalNotification(planId, adressId).component!!.className)
            }
        }
    }

    @Test
    fun declinedArrivalChangesNothingAndTheNotificationSelectsItsOwnPlanAndAddress() {
        // Plan 3002 is selected first, so the notification has to switch the selection to its own
        // plan and address.
        open(acceptedPlan(3002), 4101, PalletsActivity::class.java)
        val screen = Robolectric.buildActivity(DeliveryTaskActivity::class.java, arrivalNotification(3001, 4002)).setup().get()
        assertEquals(3001, AppLogic.instance.selectedPlan!!.planId)
        assertEquals(4002L, AppLogic.instance.selectedAdress!!.adressId)
        assertEquals("Sklep Wroclaw", text(screen, R.id.list_item_task_title))
        answer(screen.getString(R.string.wjazd_do_pkt).replace("{PKT}", "Sklep Wroclaw ul. Rynek 1 50-101 Wroclaw"), yes = false)
        assertFalse(address(3001, 4002).shipments.single().arrivedToPoint)
        // A declined arrival queues no ARRIVAL_TO_POINT status.
        assertTrue(app.statusDb.items.none { it.operationType == OperationType.ARRIVAL_TO_POINT.operation })
    }

    // --- helpers ---

    /**
     * The sample data with what some jobs need: additional information at address 4002, a duty
     * stop (address 4103, task 2003, its date day-first) on plan 3002, a photo of a kind the app
     * does not know at address 4003 and, if asked, a signature at an address.
     */
    private fun useTaskData(signatureAt: Long = 0) {
        // The sample data is read relative to the working directory.
        val data = JsonParser.parseString(File("stubs/backend/sample-data.json").readText()).asJsonObject
        val addresses = data.getAsJsonArray("plans").flatMap { it.asJsonObject.getAsJsonArray("Addresses") }.map { it.asJsonObject }
        addresses.first { it.get("AdresId").asLong == 4002L }.getAsJsonArray("Shipments")[0].asJsonObject
            .addProperty("AdditionalInformations", "Wjazd od podworza")
        // firstOrNull finds nothing for an id absent from the data, so the default adds no
        // signature.
        addresses.firstOrNull { it.get("AdresId").asLong == signatureAt }?.add("Sign", JsonParser.parseString("""{"Exist": true, "Done": false}"""))
        addresses.first { it.get("AdresId").asLong == 4003L }.add("PlanTaskImages", JsonParser.parseString(
            """[ { "Id": 1, "SourceId": "inny.jpeg", "SaveDate": "${java.time.Instant.now()}", "PlanTaskId": 1004, "ImageType": 99 } ]"""))
        data.getAsJsonArray("plans").map { it.asJsonObject }.first { it.get("PlanId").asInt == 3002 }.getAsJsonArray("Addresses").add(JsonParser.parseString("""
            { "AdresId": 4103, "AdressType": 14, "IsPickup": false, "SeqNum": 3, "DeliveryName": "Urzad Celny Swiecko", "Adres": "Swiecko 1",
              "PostalCode": "69-100", "City": "Slubice", "Country": "Polska", "CountryCode": "PL", "Date": "25.07.2024 11:00",
              "Shipments": [ { "ShipmentId": 6003, "TaskId": 2003, "Status": 0, "Title": "Odprawa", "Code": "C-6003" } ] }"""))
        // The edited data goes to a temp file and the backend restarts on it. Callers must do this
        // before any screen downloads plans.
        val file = File.createTempFile("task-data", ".json")
        file.deleteOnExit()
        file.writeText(data.toString())
        backend.stop()
        backend = BackendStandIn.start(file.path)
    }

    /** Logs in and opens the plans screen; Retry downloads the plans. */
    private fun plansScreen(): DeliveryActivity {
        val home = openHome()
        click(home, R.id.activity_main_orders_section)
        val plans = nextScreen(home, DeliveryActivity::class.java)
        click(plans, R.id.activity_delivery_retry_button)
        val list = plans.findViewById<RecyclerView>(R.id.activity_delivery_list)
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        return plans
    }

    /** Chooses the plan on the plans screen. */
    private fun tasksOf(plans: DeliveryActivity, planId: Int): TasksActivity {
        val list = plans.findViewById<RecyclerView>(R.id.activity_delivery_list)
        // An unattached RecyclerView has no laid-out rows, so findViewHolderForAdapterPosition
        // would return null. A 1080 x 4000 layout binds the rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // The adapter position is taken from sortedPlans, which assumes the adapter shows plans in
        // that order.
        val position = DeliveryLogic.instance.sortedPlans.indexOfFirst { it.planId == planId }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return nextScreen(plans, TasksActivity::class.java)
    }

    private fun accept(tasks: TasksActivity, planId: Int): TasksActivity {
        click(tasks, R.id.activity_tasks_confirm_button)
        answer(tasks.getString(R.string.akceptacja_zlecenia))
        // Acceptance completes asynchronously, so this waits until the stored plan reports
        // ACCEPTED.
        waitUntil { DeliveryLogic.instance.getPlanById(planId)!!.status == DeliveryStatus.ACCEPTED.status }
        return tasks
    }

    private fun acceptedPlan(planId: Int): TasksActivity = accept(tasksOf(plansScreen(), planId), planId)

    private fun tap(tasks: TasksActivity, planId: Int, adressId: Long) {
        val list = tasks.findViewById<ListView>(R.id.activity_tasks_list)
        shadowOf(list).populateItems()
        list.getChildAt(addressIndex(planId, adressId)).performClick()
    }

    /** Taps the address on the tasks screen, which must open the given screen. */
    private fun <T : ActivityBase> open(tasks: TasksActivity, adressId: Long, screen: Class<T>): T {
        // The plan id comes from AppLogic's selection, which is set when the tasks screen was
        // opened from a plan.
        tap(tasks, AppLogic.instance.selectedPlan!!.planId, adressId)
        return nextScreen(tasks, screen)
    }

    /** Takes a pickup through arrival, start and finish on the pallets screen; returns the tasks screen. */
    private fun finishPickup(tasks: TasksActivity, adressId: Long): TasksActivity {
        val pallets = open(tasks, adressId, PalletsActivity::class.java)
        val button = pallets.findViewById<Button>(R.id.activity_pickup_confirm_button)
        step(button, R.string.potwierdz_przyjazd, R.string.potw_przyjazd_do_pkt)
        step(button, R.string.confirm_start_pickup, R.string.potwierdzic_rozpoczecie_zaladunku)
        button.performClick()
        answer(pallets.getString(R.string.potwierdzic_zakonczenie_zaladunku))
        return nextScreen(pallets, TasksActivity::class.java)
    }

    /** The main button shows the label; tapping it asks the question, answered yes. */
    private fun step(button: Button, label: Int, question: Int) {
        assertEquals(button.context.getString(label), button.text.toString())
        button.performClick()
        answer(button.context.getString(question))
    }

    private fun <T : ActivityBase> nextScreen(from: ActivityBase, screen: Class<T>): T {
        // nextStartedActivity removes the intent it returns, so each started screen can be taken
        // only once.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        // Robolectric does not start the activity itself, so it is built here from the recorded
        // intent.
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** Answers the question dialog showing the message. */
    private fun answer(message: String, yes: Boolean = true) {
        var dialog: Dialog? = null
        waitUntil {
            // Dismissed dialogs stay in the shown list, hence the isShowing check. lastOrNull
            // picks the newest match.
            dialog = ShadowDialog.getShownDialogs().lastOrNull {
                it.isShowing && it.findViewById<TextView>(R.id.dialog_question_message)?.text?.toString() == message
            }
            dialog != null
        }
        dialog!!.findViewById<Button>(if (yes) R.id.dialog_question_ok_button else R.id.dialog_question_cancel_button).performClick()
        // Running the main looper until idle lets work posted by the answer finish before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dispatcherDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull {
        it.isShowing && it.findViewById<View>(R.id.dialog_dispatcher_contact_number) != null
    }

    /** The dispatcher dialog shows the number; its call button dials it. */
    private fun callDispatcher(screen: ActivityBase, number: String) {
        waitUntil { dispatcherDialog() != null }
        val dialog = dispatcherDialog()!!
        assertEquals(number, dialog.findViewById<TextView>(R.id.dialog_dispatcher_contact_number).text.toString())
        dialog.findViewById<Button>(R.id.dialog_dispatcher_contact_call_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val call = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        // The number goes into the tel: URI as shown, spaces included.
        assertEquals(Uri.parse("tel:$number"), call.data)
    }

    /** The intent of the arrival notification the app posts for the address. */
    private fun arrivalNotification(planId: Int, adressId: Long): Intent {
        val address = address(planId, adressId)
        NotificationLogic.instance.showArrivedToPointNotification(address, DeliveryLogic.instance.getPlanById(planId)!!)
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java))
            .getNotification("${planId}_${adressId}_${address.adressType}", 1)
        // savedIntent is the intent the notification's PendingIntent was built with.
        return shadowOf(notification.contentIntent).savedIntent
    }

    private fun draw(pad: SignatureView) {
        // One stroke is drawn: down at (10,10), then move and up at (60,40), 50 ms apart. This
        // leaves the pad non-empty.
        val t = SystemClock.uptimeMillis()
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60f, 40f, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 60f, 40f, 0))
    }

    /** Runs the status service as its alarm does. */
    private fun sendStatuses() {
        // The service is started with the sync action, as the alarm's intent carries it.
        Robolectric.buildService(StatusyService::class.java, Intent(app, StatusyService::class.java).setAction(ACTION_SYNC_STATUS))
            .create().startCommand(0, 1)
    }

    private fun click(screen: ActivityBase, id: Int) {
        screen.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun text(screen: ActivityBase, id: Int): String = screen.findViewById<TextView>(id).text.toString()

    private fun dialogText(dialog: Dialog): String = viewText(dialog.window!!.decorView)

    /**
     * Depth first, the text of every TextView is collected and joined with spaces; any other leaf
     * view adds "".
     */
    private fun viewText(view: View): String =
        if (view is TextView) view.text.toString()
        else if (view is android.view.ViewGroup) (0 until view.childCount).joinToString(" ") { viewText(view.getChildAt(it)) }
        else ""

    /**
     * This returns -1 when the address is missing, so getChildAt gives null and the caller's click
     * throws.
     */
    private fun addressIndex(planId: Int, adressId: Long): Int =
        DeliveryLogic.instance.getPlanById(planId)!!.addresses.indexOfFirst { it.adressId == adressId }

    private fun address(planId: Int, adressId: Long) =
        DeliveryLogic.instance.getPlanById(planId)!!.addresses.first { it.adressId == adressId }

    private fun adrStatus(planId: Int, adressId: Long): DeliveryStatus =
        DeliveryLogic.instance.getAdrStatus(address(planId, adressId), DeliveryLogic.instance.getPlanById(planId)!!)

    /**
     * Returns null when the backend has no such plan or task.
     */
    private fun shipment(planId: Int, taskId: Long): JsonObject? =
        backend.plan(planId)?.getAsJsonArray("Addresses")
            ?.flatMap { it.asJsonObject.getAsJsonArray("Shipments") }
            ?.map { it.asJsonObject }
            ?.firstOrNull { it.get("TaskId").asLong == taskId }

    /**
     * The !! fails the test when the task is absent from the backend's plan.
     */
    private fun taskStatus(planId: Int, taskId: Long): Int = shipment(planId, taskId)!!.get("Status").asInt
}
