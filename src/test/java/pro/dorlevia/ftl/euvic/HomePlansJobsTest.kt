package pro.dorlevia.ftl.euvic

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendStandIn
import com.orhanobut.hawk.Hawk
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
import pro.dorlevia.ftl.euvic.activities.DeliveryActivity
import pro.dorlevia.ftl.euvic.activities.GuidesActivity
import pro.dorlevia.ftl.euvic.activities.LoginActivity
import pro.dorlevia.ftl.euvic.activities.MainActivity
import pro.dorlevia.ftl.euvic.activities.MessagesActivity
import pro.dorlevia.ftl.euvic.activities.ProfileActivity
import pro.dorlevia.ftl.euvic.activities.TasksActivity
import pro.dorlevia.ftl.euvic.activities.WarningsActivity
import pro.dorlevia.ftl.euvic.activities.dialogFragments.AdditionalInformationDialog
import pro.dorlevia.ftl.euvic.core.helpers.DeviceHelper
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.models.DeliveryAdditionalService
import pro.dorlevia.ftl.euvic.core.models.DeliveryAdress
import pro.dorlevia.ftl.euvic.core.models.DeliveryPlan
import pro.dorlevia.ftl.euvic.core.models.DeliveryShipment
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryAdressType
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryStatus
import pro.dorlevia.ftl.euvic.core.models.enums.OperationType
import pro.dorlevia.ftl.euvic.core.services.LocationService
import pro.dorlevia.ftl.euvic.core.services.NewSyncService
import pro.dorlevia.ftl.euvic.core.services.StatusyService

/**
 * Drives the home, plans and tasks screens under Robolectric and checks what reached the backend.
 */
@RunWith(RobolectricTestRunner::class)
class HomePlansJobsTest : JobTest() {

    // region helpers
    /**
     * The sync service's run downloads the plans. deliveryDb is read only once the merge is over:
     * while it is still empty, a read on another thread reloads it from its file in the middle of
     * the merge (DbBase.items), and a plan can be lost.
     */
    private fun downloadPlans() {
        // Counted before the alarm, so only a new POST /delivery ends the wait.
        val before = deliveryRequests()
        fireAlarm(NewSyncService::class.java)
        // The request is logged before the merge ends, so the wait also needs canSyncPlans to be
        // true again.
        waitUntil { deliveryRequests() > before && DeliveryLogic.instance.canSyncPlans("test") }
        // The sample data holds two plans. Reading items only now keeps the read after the merge.
        assertEquals(2, app.deliveryDb.items.size)
    }

    /**
     * Fails with a NullPointerException when the plan is not stored.
     */
    private fun plan(id: Int): DeliveryPlan = DeliveryLogic.instance.getPlanById(id)!!

    /**
     * Each plan download is one POST /delivery in the backend log.
     */
    private fun deliveryRequests() = backend.requestLog().count { it.startsWith("POST /delivery ->") }

    /**
     * Keeps only the posted statuses whose RodzajOperacji equals the operation code.
     */
    private fun statusesSent(operation: OperationType) =
        backend.statuses().filter { it.get("RodzajOperacji").asInt == operation.operation }

    private fun laidOut(list: RecyclerView): List<View> {
        // A RecyclerView makes rows only once measured and laid out. 1080 wide and up to 5000 high
        // leaves room for the rows used here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun planRows(plans: DeliveryActivity) = laidOut(plans.findViewById(R.id.activity_delivery_list))

    /** Chooses the plan on the plans screen, as the driver does, and opens its tasks. */
    private fun openTasks(planNumber: String): TasksActivity {
        val plans = Robolectric.buildActivity(DeliveryActivity::class.java).setup().get()
        // The click sets selectedPlan and starts TasksActivity; that started intent builds the
        // tasks screen.
        planRows(plans).single { it.findViewById<TextView>(R.id.list_item_plans_plan_number).text == planNumber }.performClick()
        return Robolectric.buildActivity(TasksActivity::class.java, shadowOf(plans).nextStartedActivity).setup().get()
    }

    private fun addressRows(tasks: TasksActivity): List<View> {
        val list = tasks.findViewById<ListView>(R.id.activity_tasks_list)
        // A ListView has no children without layout, so each row is built straight from the
        // adapter.
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
    }

    /**
     * The cast fails unless the status bar background is a plain ColorDrawable.
     */
    private fun statusColour(row: View) = (row.findViewById<View>(R.id.list_item_task_address_status_bar).background as ColorDrawable).color

    private fun colour(res: Int) = app.getColor(res)

    private fun shownDialog(condition: (Dialog) -> Boolean): Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && condition(it) }

    private fun dialogWithText(text: String): Dialog? = shownDialog { d ->
        d.findViewById<TextView>(R.id.dialog_question_message)?.text?.toString() == text ||
            d.findViewById<TextView>(R.id.dialog_info_message)?.text?.toString() == text ||
            d.findViewById<TextView>(R.id.dialog_info_title)?.text?.toString() == text
    }

    /** Accept plan, then yes on the question; done once the screen hides the button. */
    private fun acceptPlan(tasks: TasksActivity) {
        tasks.findViewById<Button>(R.id.activity_tasks_confirm_button).performClick()
        waitUntil { dialogWithText(tasks.getString(R.string.akceptacja_zlecenia)) != null }
        dialogWithText(tasks.getString(R.string.akceptacja_zlecenia))!!.findViewById<Button>(R.id.dialog_question_ok_button).performClick()
        // Acceptance completes asynchronously after the question, hence the wait.
        waitUntil { tasks.findViewById<Button>(R.id.activity_tasks_confirm_button).visibility == View.GONE }
    }
    // endregion

    @Test
    fun homeScreenShowsVersionAndBadgesAndItsTilesOpenTheScreens() {
        val home = openHome()
        assertEquals(DeviceHelper.getVersion(), home.findViewById<TextView>(R.id.footer_main_app_version).text.toString())

        // after login the login data's additional information shows; OK goes on to the permissions
        val info = home.supportFragmentManager.fragments.filterIsInstance<AdditionalInformationDialog>().single()
        assertEquals("Sprawdz dodatkowe informacje do zlecenia.",
            info.requireView().findViewById<TextView>(R.id.dialog_additional_information_message).text.toString())
        info.requireView().findViewById<Button>(R.id.dialog_additional_information_ok_button).performClick()
        // OK on the information leads on to the permission request.
        assertTrue(shadowOf(home).lastRequestedPermission.requestedPermissions.isNotEmpty())

        // back on the home screen later (as the other screens return to it): badges, no information
        downloadPlans()
        // A fresh MainActivity stands for coming back to the screen; the information dialog
        // belongs to login only.
        val again = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        assertTrue(again.supportFragmentManager.fragments.none { it is AdditionalInformationDialog })
        // Badges from the sample data: two plans, one message, two warnings.
        assertEquals("2", again.findViewById<TextView>(R.id.activity_main_orders_count).text.toString())
        assertEquals("1", again.findViewById<TextView>(R.id.activity_main_messages_count).text.toString())
        assertEquals("2", again.findViewById<TextView>(R.id.activity_main_warnings_count).text.toString())

        val tiles = mapOf(
            R.id.activity_main_orders_section to DeliveryActivity::class.java,
            R.id.activity_main_guides_section to GuidesActivity::class.java,
            R.id.activity_main_warnings_section to WarningsActivity::class.java,
            R.id.activity_main_messages_section to MessagesActivity::class.java,
            R.id.header_main_profile to ProfileActivity::class.java)
        // nextStartedActivity removes the start it returns, so each tile is checked against its
        // own start.
        for ((tile, screen) in tiles) {
            again.findViewById<View>(tile).performClick()
            assertEquals(screen.name, shadowOf(again).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun footerLogoMakesTheNextSyncDownloadThePlansAgain() {
        val home = openHome()
        downloadPlans()
        fireAlarm(NewSyncService::class.java) // the plans interval has not passed
        // Still one download, because the second alarm came within the plans interval.
        assertEquals(1, deliveryRequests())

        home.findViewById<View>(R.id.footer_main_logo).performClick()
        // The logo sets downloadPlanLast to 0, so the next sync treats the interval as passed.
        waitUntil { Hawk.get("downloadPlanLast", -1L) == 0L }
        downloadPlans()
        assertEquals(2, deliveryRequests())
    }

    @Test
    fun plansScreenRetriesWhenEmptyListsThePlansAndOpensTheChosenOne() {
        logIn()
        val plans = Robolectric.buildActivity(DeliveryActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, plans.findViewById<View>(R.id.activity_delivery_empty_view).visibility)

        val retry = plans.findViewById<Button>(R.id.activity_delivery_retry_button)
        retry.performClick()
        retry.performClick() // within the throttle: not a second reload (which would find the first running)
        waitUntil { plans.findViewById<View>(R.id.activity_delivery_list).visibility == View.VISIBLE }
        assertEquals(View.GONE, plans.findViewById<View>(R.id.activity_delivery_empty_view).visibility)
        // Two clicks still made only one request.
        assertEquals(1, deliveryRequests())
        assertNull(dialogWithText(plans.getString(R.string.plans_proccessing_in_progress)))

        val rows = planRows(plans)
        val line = rows.single { it.findViewById<TextView>(R.id.list_item_plans_plan_number).text == "LN/2024/0001" }
        // The line plan has one pickup and two deliveries.
        assertEquals(1, line.findViewById<RecyclerView>(R.id.pickups_rv).adapter!!.itemCount)
        assertEquals(2, line.findViewById<RecyclerView>(R.id.deliveries_rv).adapter!!.itemCount)
        assertEquals(2, rows.size)

        line.performClick()
        assertEquals(TasksActivity::class.java.name, shadowOf(plans).nextStartedActivity.component!!.className)
        // 3001 is the id of LN/2024/0001.
        assertEquals(3001, AppLogic.instance.selectedPlan!!.planId)
    }

    @Test
    fun acceptingAPlanAcceptsItsTasksAndTheStatusReachesTheServer() {
        logIn()
        downloadPlans()
        val tasks = openTasks("FTL/2024/0002")
        val rows = addressRows(tasks)
        assertEquals(listOf("Fabryka Swarzedz", "Berlin Moebel GmbH"), rows.map { it.findViewById<TextView>(R.id.list_item_task_address_title).text.toString() })
        // Before acceptance, the first address bar is gray.
        assertEquals(colour(R.color.text_color_gray), statusColour(rows[0]))

        acceptPlan(tasks)
        val plan = plan(3002)
        assertEquals(DeliveryStatus.ACCEPTED.status, plan.status)
        assertTrue(plan.addresses.flatMap { it.shipments }.all { it.status == DeliveryStatus.ACCEPTED.status })
        // The same address turns st_bblue once the plan is accepted.
        assertEquals(colour(R.color.st_bblue), statusColour(addressRows(tasks)[0]))
        // Only the plan status is queued; the shipments change locally without statuses of their
        // own.
        assertEquals(1, app.statusDb.items.size)

        fireAlarm(StatusyService::class.java)
        // An empty queue means every status has been sent.
        waitUntil { app.statusDb.items.isEmpty() }
        assertEquals(1, statusesSent(OperationType.DELIVERY_PLAN_SYNC).size)
        assertEquals(DeliveryStatus.ACCEPTED.status, backend.plan(3002)!!.get("Status").asInt)

        // the next download brings the plan back accepted
        var done = false
        DeliveryLogic.instance.downloadPlans({ done = true }, "test")
        waitUntil { done }
        // The address status is read from the plan as downloaded again, which the server now holds
        // as accepted.
        assertEquals(DeliveryStatus.ACCEPTED, DeliveryLogic.instance.getAdrStatus(plan(3002).addresses[0], plan(3002)))
    }

    @Test
    fun longPressOnAPickupSendsAFastAlertAndOffersToCallTheDispatcher() {
        logIn()
        downloadPlans()
        val tasks = openTasks("FTL/2024/0002")
        addressRows(tasks)[0].performLongClick()
        // Before acceptance, a long press opens no pickup menu.
        assertNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.dialog_address_pickup_menu_difficulties_button) != null })

        acceptPlan(tasks)
        addressRows(tasks)[0].performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_address_pickup_menu_difficulties_button).performClick()
        waitUntil { dialogWithText(tasks.getString(R.string.wyslano_alarm)) != null }
        val alert = statusesSent(OperationType.QUICK_ALERT).single()
        assertEquals(2, alert.get("ObjValue").asInt)

        dialogWithText(tasks.getString(R.string.wyslano_alarm))!!.findViewById<Button>(R.id.dialog_info_confirm_button).performClick()
        waitUntil { shownDialog { it.findViewById<View>(R.id.dialog_dispatcher_contact_number) != null } != null }
        val number = shownDialog { it.findViewById<View>(R.id.dialog_dispatcher_contact_number) != null }!!
            .findViewById<TextView>(R.id.dialog_dispatcher_contact_number).text.toString()
        // The dispatcher number comes from the sample data.
        assertEquals("+48 61 000 00 00", number)
    }

    @Test
    fun dutyAddressIsConfirmedFromItsMenuAndPickupListsTheVehicleEquipment() {
        logIn()
        downloadPlans()
        val stored = plan(3002)
        // Changed on the stored object, so the tasks screen reads it without a sync.
        stored.addresses[0].vehicleEquipment = arrayListOf(
            DeliveryAdditionalService().apply { name = "winda" },
            DeliveryAdditionalService().apply { name = "pasy"; plannedValue = 4 })
        stored.addresses.add(DeliveryAdress().apply {
            adressId = 4199; adressType = DeliveryAdressType.DUTY.type; deliveryName = "Urzad celny"
            shipments = arrayListOf(DeliveryShipment().apply { shipmentId = 6001; taskId = 2099 })
        })
        val tasks = openTasks("FTL/2024/0002")

        addressRows(tasks)[0].findViewById<View>(R.id.list_item_task_address_details_button).performClick()
        val equipment = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.vehicle_equipment_list)
        // Names show upper-case, and a planned value adds its count: "pasy" with 4 becomes "PASY
        // (x4)".
        assertEquals(listOf("WINDA", "PASY (x4)"), laidOut(equipment).map { it.findViewById<TextView>(R.id.list_item_vehicle_equipment_title).text.toString() })

        acceptPlan(tasks)
        // Index 2 is the duty address added above.
        addressRows(tasks)[2].performLongClick()
        val menu = ShadowDialog.getLatestDialog()
        assertEquals(tasks.getString(R.string.clo), menu.findViewById<TextView>(R.id.dialog_address_others_menu_title).text.toString())
        menu.findViewById<View>(R.id.dialog_address_others_menu_confirm_button).performClick()
        // Confirming from the menu completes the duty address at once and queues a task status
        // carrying taskId 2099.
        assertEquals(DeliveryStatus.COMPLETED_CONFIRMED.status, plan(3002).addresses[2].shipments[0].status)
        assertEquals(colour(R.color.st_green), statusColour(addressRows(tasks)[2]))
        assertTrue(app.statusDb.items.any { it.operationType == OperationType.DELIVERY_TASK_SYNC.operation && it.statusValue == 2099 })
    }

    @Test
    fun queuedStatusesLeaveWhenTheHomeScreenResumes() {
        openHome()
        downloadPlans()
        val tasks = openTasks("LN/2024/0001")
        acceptPlan(tasks)
        assertEquals(1, app.statusDb.items.size)
        // Resuming the home screen sends the queued statuses without an alarm.
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        waitUntil { app.statusDb.items.isEmpty() }
        assertEquals(DeliveryStatus.ACCEPTED.status, backend.plan(3001)!!.get("Status").asInt)
    }

    @Test
    fun addressStatusesMoveThePlanAndEachReachesTheServer() {
        logIn()
        downloadPlans()
        val plan = plan(3002)
        val logic = DeliveryLogic.instance
        // while the plan is new its addresses show the plan's status
        plan.addresses[0].shipments[0].status = DeliveryStatus.STARTED.status
        // While the plan is still CREATED, the shipment's STARTED does not show.
        assertEquals(DeliveryStatus.CREATED, logic.getAdrStatus(plan.addresses[0], plan))
        plan.addresses[0].shipments[0].status = DeliveryStatus.CREATED.status

        logic.setPlanAndTasksStatus(plan, DeliveryStatus.ACCEPTED, true)
        // The status is applied asynchronously, so the test waits for the stored plan.
        waitUntil { plan(3002).status == DeliveryStatus.ACCEPTED.status }
        logic.setAdrStatus(null, 3002, plan.addresses[0], DeliveryStatus.STARTED)
        assertEquals(DeliveryStatus.STARTED.status, plan.status)
        logic.setAdrStatus(null, 3002, plan.addresses[0], DeliveryStatus.COMPLETED)
        // With one of two addresses completed, the plan stays started.
        assertEquals(DeliveryStatus.STARTED.status, plan.status)
        logic.setAdrStatus(null, 3002, plan.addresses[1], DeliveryStatus.COMPLETED_CONFIRMED)
        // Once both addresses are done, one of them confirmed, the plan is completed.
        assertEquals(DeliveryStatus.COMPLETED.status, plan.status)

        fireAlarm(StatusyService::class.java)
        waitUntil { app.statusDb.items.isEmpty() }
        val server = backend.plan(3002)!!
        assertEquals(DeliveryStatus.COMPLETED.status, server.get("Status").asInt)
        val tasks = server.getAsJsonArray("Addresses").map { it.asJsonObject.getAsJsonArray("Shipments")[0].asJsonObject }
        assertEquals(listOf(DeliveryStatus.COMPLETED.status, DeliveryStatus.COMPLETED_CONFIRMED.status), tasks.map { it.get("Status").asInt })
        // plan statuses in order: accepted, started, completed
        assertEquals(listOf(5, 1, 3), statusesSent(OperationType.DELIVERY_PLAN_SYNC).map { it.get("Value").asInt })
    }

    @Test
    fun planSyncAddsUpdatesKeepsAndDropsPlans() {
        logIn()
        downloadPlans()
        val plans = Robolectric.buildActivity(DeliveryActivity::class.java).setup().get()
        val db = app.deliveryDb
        // changed here only: the server keeps it (PlansToKeep) and the local copy stays
        plan(3001).title = "local"
        assertTrue(plan(3001).isLine) // as the server types them
        assertFalse(plan(3002).isLine)
        // changed on both sides: the server sends it whole and it is updated; an address it adds comes whole
        plan(3002).title = "local"; plan(3002).lastModificationDate = "old"
        // 4102 is removed locally, to check that the server's copy brings it back whole.
        plan(3002).addresses.removeAll { it.adressId == 4102L }
        // plans the server no longer has: an unfinished one is reported cancelled, a finished one just goes
        db.add(DeliveryPlan().apply { planId = 9001; planNumber = "GONE/1"; status = DeliveryStatus.ACCEPTED.status })
        db.add(DeliveryPlan().apply { planId = 9002; planNumber = "DONE/2"; status = DeliveryStatus.COMPLETED.status })

        var done = false
        DeliveryLogic.instance.downloadPlans({ done = true }, "test")
        waitUntil { done }
        // 9001 and 9002 are dropped; 3001 and 3002 stay.
        assertEquals(listOf(3001, 3002), db.items.map { it.planId }.sorted())
        assertEquals("local", plan(3001).title)
        assertEquals("FTL Poznan - Berlin", plan(3002).title)
        val added = plan(3002).addresses.single { it.adressId == 4102L }
        // The restored address keeps the server's coordinates and country as strings.
        assertEquals(listOf("52.5200", "13.4050", "DE"), listOf(added.lat, added.lon, added.countryCode))
        val message = plans.getString(R.string.plan_cancelled_info, "GONE/1")
        waitUntil { dialogWithText(message) != null }
        // A finished plan leaves without a notice.
        assertNull(dialogWithText(plans.getString(R.string.plan_cancelled_info, "DONE/2")))

        // a plan removed here comes back
        db.remove(plan(3001))
        done = false
        DeliveryLogic.instance.downloadPlans({ done = true }, "test")
        waitUntil { done }
        // The plan removed locally returns with its number.
        assertEquals("LN/2024/0001", plan(3001).planNumber)
    }

    @Test
    fun logoutIsRefusedWhileAStatusWaitsToBeSent() {
        val home = openHome()
        downloadPlans()
        val tasks = openTasks("FTL/2024/0002")
        backend.stop() // the status cannot leave: no answer, no SID echoed
        acceptPlan(tasks)
        val logout = home.findViewById<View>(R.id.activity_main_log_out_section)
        logout.performClick()
        // The wait message counts the one status still queued.
        waitUntil { dialogWithText(home.getString(R.string.wait_before_logout_message, 1)) != null }
        assertEquals(1, app.statusDb.items.size)
        assertTrue(app.sessionLogic.user.isAuth)
        // Restarted so the backend is running again after this test.
        backend = BackendStandIn.start("stubs/backend/sample-data.json")
    }

    @Test
    fun logoutAsksThenLogsOutStopsTheLocationServiceAndOpensLogin() {
        val home = openHome()
        home.findViewById<View>(R.id.activity_main_log_out_section).performClick()
        waitUntil { dialogWithText(home.getString(R.string.pytanie_wylogowanie)) != null }
        dialogWithText(home.getString(R.string.pytanie_wylogowanie))!!.findViewById<Button>(R.id.dialog_question_ok_button).performClick()
        // Login opens at once, before the server logout is confirmed.
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        waitUntil { backend.logouts().isNotEmpty() && !app.sessionLogic.user.isAuth }
        // Exactly one logout reached the backend.
        assertEquals(listOf(7), backend.logouts())
        assertEquals(LocationService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }
}
