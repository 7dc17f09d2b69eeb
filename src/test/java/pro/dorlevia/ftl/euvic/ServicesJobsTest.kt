package pro.dorlevia.ftl.euvic

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.service.notification.StatusBarNotification
import android.widget.TextView
import com.orhanobut.hawk.Hawk
import device.sdk.ScanManager
import java.time.Duration
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import pro.dorlevia.ftl.euvic.activities.MainActivity
import pro.dorlevia.ftl.euvic.activities.MessagesActivity
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.logic.LocationLogic
import pro.dorlevia.ftl.euvic.core.logic.MessagesLogic
import pro.dorlevia.ftl.euvic.core.logic.NotificationLogic
import pro.dorlevia.ftl.euvic.core.logic.cancelTimerForTasks
import pro.dorlevia.ftl.euvic.core.logic.documentsLogic.ShipmentDocumentLogic
import pro.dorlevia.ftl.euvic.core.logic.setAlertForTask
import pro.dorlevia.ftl.euvic.core.models.IntervalsConfig
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryStatus
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentStatus
import pro.dorlevia.ftl.euvic.core.models.enums.OperationType
import pro.dorlevia.ftl.euvic.core.services.LocationService
import pro.dorlevia.ftl.euvic.core.services.NewSyncService

@RunWith(RobolectricTestRunner::class)
class ServicesJobsTest : JobTest() {

    /**
     * lastLocSent is static and outlives each test, so a send in an earlier test would make this
     * test's first fix fall within the two-minute window and be dropped.
     */
    @Before
    fun noLocationSentYet() = lastLocationSent(null)

    private val notifications: NotificationManager get() = app.getSystemService(NotificationManager::class.java)

    private fun active(tag: String?, id: Int): StatusBarNotification? =
        notifications.activeNotifications.firstOrNull { it.tag == tag && it.id == id }

    private fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    /** Logs in and opens the home screen, the user having allowed location and battery use. */
    private fun openHomeWithLocation(): MainActivity {
        val next = logIn()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val home = openHome(next)
        // Opening the home screen posts /updates twice. Waiting for both keeps them out of later
        // request counts that start from the log's size.
        waitUntil { backend.requestLog().count { it.startsWith("POST /updates") } == 2 }
        return home
    }

    /** The sync alarm goes off: its intent starts NewSyncService, which handles it on its worker thread. */
    private fun fireSyncAlarm() {
        // single() fails if the sync alarm was scheduled more than once or not at all. The
        // interval is 60000 ms, one minute.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .single { shadowOf(it.operation).savedIntent.component?.className == NewSyncService::class.java.name }
        assertEquals(60000L, alarm.interval)
        alarm.operation!!.send()
        // The service is built from the intent the alarm actually started, so it sees the same
        // extras the system would pass.
        val intent = shadowOf(app).allStartedServices.last { it.component?.className == NewSyncService::class.java.name }
        val service = Robolectric.buildService(NewSyncService::class.java, intent).create().startCommand(0, 1).get()
        // The service stops itself only after its run is done, so the assertions that follow see
        // the finished sync.
        waitUntil { shadowOf(service).isStoppedBySelf }
    }

    private fun homeWithPlans(): MainActivity {
        val home = openHomeWithLocation()
        fireSyncAlarm()
        waitUntil { held(app.deliveryDb).size == 2 }
        return home
    }

    /**
     * This keeps only the method and path. For example, "GET /files?x=1 -> 200" becomes "GET
     * /files".
     */
    private fun requestsSince(start: Int) = backend.requestLog().drop(start).map { it.substringBefore(" ->").substringBefore("?") }

    private fun locationServiceStarts() = shadowOf(app).allStartedServices.count { it.component?.className == LocationService::class.java.name }

    private var service: LocationService? = null
    private var fixes = 0L

    /** The location service as the system creates it for the start the app asked for. */
    private fun startLocationService(): ServiceController<LocationService> {
        val intent = shadowOf(app).allStartedServices.last { it.component?.className == LocationService::class.java.name }
        // This clears the record so that locationServiceStarts() afterwards counts only restarts
        // made after this point.
        shadowOf(app).clearStartedServices()
        return Robolectric.buildService(LocationService::class.java, intent).create().also { service = it.get() }
    }

    /** A GPS fix reaches the service; fixes are three minutes apart in the device's clock, as its request asks. */
    private fun fix(lat: Double) {
        fixes++
        shadowOf(service!!.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = 16.9; accuracy = 5f; time = System.currentTimeMillis()
            // Each fix is 180_000_000_000 ns (180 s) later than the previous one in elapsed time.
            // This keeps the fixes ordered regardless of the wall clock.
            elapsedRealtimeNanos = fixes * 180_000_000_000L
        })
        idleMain()
    }

    /** When the service last sent a location (kept for the whole process). */
    private fun lastLocationSent(at: Calendar?) =
        LocationService::class.java.getDeclaredField("lastLocSent").apply { isAccessible = true }.set(null, at)

    private fun sentLats() = backend.locations().map { it.get("Lat").asDouble }

    private fun signature() = ShipmentDocumentLogic().saveSignatureDocument(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 1002, "", null, null)

    @Test
    fun syncServiceOnItsAlarmSyncsEveryPartForTheLoggedInUser() {
        val home = openHomeWithLocation()
        runBlocking { LocationLogic.instance.saveLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.4; longitude = 16.9 }).join() }
        signature()
        val start = backend.requestLog().size

        fireSyncAlarm()
        // 64646 is the plans notification, on the BADGES channel, and it appears only after the
        // plans are stored.
        waitUntil { held(app.deliveryDb).size == 2 && active(null, 64646) != null }

        val requests = requestsSince(start)
        for (r in listOf("POST /delivery", "POST /gps", "POST /delivery/confirm", "GET /files", "GET /contacts", "GET /message", "POST /intervals"))
            assertTrue("$r in $requests", requests.contains(r))
        assertEquals(DocumentStatus.SENT, app.docsDb.items.single().status)
        // Only the location saved before the run is sent, and it is sent once.
        assertEquals(listOf(52.4), sentLats())
        assertEquals(1, backend.confirmations().size)
        assertTrue(app.gudiesDb.items.any() && app.contactsDb.items.any())
        assertEquals(1, app.messageDb.items.size)
        // The home screen counts the new plans and message, and both are announced, each on its channel.
        assertEquals("2", home.findViewById<TextView>(R.id.activity_main_orders_count).text.toString())
        assertEquals("BADGES", active(null, 64646)!!.notification.channelId)
        assertEquals("RH_FTL_NOTIFICATIONS", active("MSG", 2115)!!.notification.channelId)
    }

    @Test
    fun eachSyncPartWaitsForItsIntervalAndFilesWaitWhileAComplaintIsProcessed() {
        // Nobody is logged in: nothing is synced.
        fireSyncAlarm()
        // The request log is empty from the start, so with nobody logged in not a single request
        // went out.
        assertEquals(listOf<String>(), requestsSince(0))
        homeWithPlans()
        // Right after a run no part is due.
        var start = backend.requestLog().size
        fireSyncAlarm()
        // Every part's interval is still running, so not a single request goes out.
        assertEquals(listOf<String>(), requestsSince(start))

        // Intervals of 0 make messages and files due on every run; a complaint being processed holds the files back.
        Hawk.put("intervalsConfig", Hawk.get<IntervalsConfig>("intervalsConfig").copy(messagesInterval = 0, filesInterval = 0))
        signature()
        AppMain.isProcessingComplaint = true
        start = backend.requestLog().size
        fireSyncAlarm()
        var requests = requestsSince(start)
        assertTrue(requests.toString(), requests.contains("GET /message") && !requests.contains("POST /delivery/confirm"))
        // Delivery, GPS, file and interval parts keep their own intervals and are still not due.
        assertFalse(requests.any { it == "POST /delivery" || it == "POST /gps" || it == "GET /files" || it == "POST /intervals" })

        AppMain.isProcessingComplaint = false
        start = backend.requestLog().size
        fireSyncAlarm()
        requests = requestsSince(start)
        // With the complaint finished, the held signature document goes out on the next run.
        assertTrue(requests.toString(), requests.contains("GET /message") && requests.contains("POST /delivery/confirm"))
        assertEquals(DocumentStatus.SENT, app.docsDb.items.single().status)
    }

    @Test
    fun locationServiceRunsInTheForegroundSendsFixesAndStopsAtLogout() {
        openHomeWithLocation()
        // Created while location is not allowed, the service asks for no fixes.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val start = shadowOf(app).allStartedServices.last { it.component?.className == LocationService::class.java.name }
        // This service was created while the permission was denied. The fix it gets must never
        // reach the backend, which the single 52.41 below confirms.
        service = Robolectric.buildService(LocationService::class.java, start).create().get()
        fix(52.40)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val service = startLocationService().get()
        assertEquals(LocationService.LOCATION_NOTIFICATION_ID, shadowOf(service).lastForegroundNotificationId)
        assertEquals("sa_location_channel", active(null, LocationService.LOCATION_NOTIFICATION_ID)!!.notification.channelId)

        fix(52.41)
        // The location is stored first and removed once sent, so an empty table means the send
        // finished.
        waitUntil { backend.locations().size == 1 && held(app.locationDb).isEmpty() }
        assertEquals(listOf(52.41), sentLats())
        assertEquals(7, backend.locations()[0].get("UserId").asInt)

        app.sessionLogic.onLogout()
        assertEquals(LocationService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // Logout removes both the foreground notification and any arrival notification (id 1).
        assertEquals(listOf<Int>(), notifications.activeNotifications.map { it.id }.filter { it == LocationService.LOCATION_NOTIFICATION_ID || it == 1 })
    }

    @Test
    fun fixesWithinTwoMinutesOfTheLastSentOneAreDropped() {
        openHomeWithLocation()
        startLocationService()
        fix(52.41)
        waitUntil { backend.locations().size == 1 }
        // This fix comes within two minutes of the sent one and is dropped. The three-minute
        // elapsed spacing does not help, because lastLocSent is compared on the wall clock.
        fix(52.42)
        // Moving the last send two minutes back lets the next fix through.
        lastLocationSent(Calendar.getInstance().apply { add(Calendar.MINUTE, -2) })
        fix(52.43)
        waitUntil { backend.locations().size == 2 }
        assertEquals(listOf(52.41, 52.43), sentLats())
    }

    @Test
    fun destroyedLocationServiceIsRestartedUnlessTheUserLoggedOut() {
        openHomeWithLocation()
        startLocationService().destroy()
        idleMain()
        // Destroying the service while logged in starts it once more.
        assertEquals(1, locationServiceStarts())

        val again = startLocationService()
        // After logout, destroying the service must not start it again.
        app.sessionLogic.onLogout()
        again.destroy()
        idleMain()
        assertEquals(0, locationServiceStarts())
    }

    @Test
    fun shutdownSendsTheLastLocationAsTurnedOff() {
        openHomeWithLocation()
        startLocationService()
        fix(52.44)
        waitUntil { backend.locations().size == 1 }
        app.sendBroadcast(Intent(Intent.ACTION_SHUTDOWN))
        waitUntil { backend.locations().size == 2 }
        // The shutdown send repeats the last fix, with a delta of 0, and flags it as the phone
        // turning off.
        assertEquals(52.44, backend.locations()[1].get("Lat").asDouble, 0.0)
        assertTrue(backend.locations()[1].get("PhoneTurnOff").asBoolean)
    }

    @Test
    fun messagesNotificationOpensMessagesWhichRemovesItAndPlansNotificationGoesWhenNoPlanIsNew() {
        homeWithPlans()
        val messages = active("MSG", 2115)!!.notification.contentIntent
        assertEquals(MessagesActivity::class.java.name, shadowOf(messages).savedIntent.component!!.className)
        // Opening the activity with the notification's own intent is what removes the
        // notification.
        Robolectric.buildActivity(MessagesActivity::class.java, shadowOf(messages).savedIntent).setup()
        assertEquals(null, active("MSG", 2115))

        // Accepting every plan leaves none new. Only then does refreshing the plans info drop
        // notification 64646.
        for (plan in DeliveryLogic.instance.sortedPlans) DeliveryLogic.instance.setPlanAndTasksStatus(plan, DeliveryStatus.ACCEPTED, false)
        waitUntil { DeliveryLogic.instance.countOfNewPlans == 0 }
        NotificationLogic.instance.setNotStartedPlansInfo()
        assertEquals(null, active(null, 64646))
    }

    @Test
    fun arrivalNotificationRejectRemovesItAndConfirmSetsTheArrival() {
        homeWithPlans()
        val plan = DeliveryLogic.instance.getPlanById(3002)!!
        val adr = plan.addresses.first { it.adressId == 4101L }
        val tag = "3002_4101_0"
        NotificationLogic.instance.showArrivedToPointNotification(adr, plan)
        val shown = active(tag, 1)!!.notification
        assertEquals("RH_FTL_NOTIFICATIONS", shown.channelId)
        assertEquals(listOf(app.getString(R.string.potwierdz), app.getString(R.string.odrzuc)), shown.actions.map { it.title.toString() })
        // actions[1] is reject, as the order of titles asserted above shows.
        shown.actions[1].actionIntent.send()
        waitUntil { active(tag, 1) == null }
        assertFalse(adr.shipments.single().arrivedToPoint)

        NotificationLogic.instance.showArrivedToPointNotification(adr, plan)
        active(tag, 1)!!.notification.actions[0].actionIntent.send()
        waitUntil { active(tag, 1) == null }
        // The plan is read again so the arrival flag comes from stored state.
        assertTrue(DeliveryLogic.instance.getPlanById(3002)!!.addresses.first { it.adressId == 4101L }.shipments.single().arrivedToPoint)
        assertTrue(app.statusDb.items.any { it.operationType == OperationType.ARRIVAL_TO_POINT.operation })
        // The reminder to contact the dispatcher is armed for two hours after the arrival, until the task starts.
        assertTrue(DeliveryLogic.instance.timerTasks.any { it.first == 2001L })
        DeliveryLogic.instance.cancelTimerForTasks(listOf(2001L))
        assertTrue(DeliveryLogic.instance.timerTasks.isEmpty())
    }

    @Test
    fun dispatcherReminderAsksOnScreenAndItsNotificationAnswerOpensTheDispatcherDialog() {
        homeWithPlans()
        // The reminder is tested on a plan that is already accepted, so the test waits for that
        // status to be stored first.
        DeliveryLogic.instance.setPlanAndTasksStatus(DeliveryLogic.instance.getPlanById(3002)!!, DeliveryStatus.ACCEPTED, false)
        waitUntil { DeliveryLogic.instance.getPlanById(3002)!!.status == DeliveryStatus.ACCEPTED.status }
        val plan = DeliveryLogic.instance.getPlanById(3002)!!
        val adr = plan.addresses.first { it.adressId == 4101L }
        // Arrived three hours ago: the two hours are up, so the reminder comes at once.
        val shipment = adr.shipments.single().apply { locationDataStartTimeManual = System.currentTimeMillis() - 3 * 3600 * 1000 }
        DeliveryLogic.instance.setAlertForTask(shipment, adr, plan)
        // This tag goes with notification id 2, unlike the arrival notification's tag with id 1.
        val tag = "2_3002_4101_0"
        waitUntil { active(tag, 2) != null }
        // The question text is the string resource with {adr} replaced by the address.
        val question = app.getString(R.string.adr_question).replace("{adr}", adr.adress)
        assertEquals(question, active(tag, 2)!!.notification.extras.getCharSequence("android.text").toString())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        active(tag, 2)!!.notification.actions[0].actionIntent.send()
        waitUntil { active(tag, 2) == null }
        // Advancing the main looper 500 ms lets delayed main-thread work run before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(plan.phoneNumber, dialog.findViewById<TextView>(R.id.dialog_dispatcher_contact_number).text.toString())
    }

    @Test
    fun pointMobileSendsWaitingMessagesWhenTheConnectionReturns() {
        ShadowBuild.setManufacturer("pointmobile")
        // The manufacturer is read when the app is created, so onCreate runs again after setting
        // it.
        app.onCreate() // the app starting on that device registers its receivers
        openHomeWithLocation()
        app.messageDb.add(MessagesLogic.instance.buildMessage("Jestem na rozladunku"))
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // With no active network, the queued message must stay unsent.
        connectivity.setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idleMain()
        assertEquals(0, backend.postedMessages().size)

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitUntil { backend.postedMessages().size == 1 }
        assertEquals("Jestem na rozladunku", backend.postedMessages()[0].get("Message").asString)
    }

    @Test
    fun pointMobileScannerEventLogsInAndAFailedReadIsIgnored() {
        ShadowBuild.setManufacturer("pointmobile")
        app.onCreate()
        val login = openLogin()
        // A scan result of READ_FAIL must not count as a scan.
        ScanManager.setLastResult("READ_FAIL")
        app.sendBroadcast(Intent("device.common.USERMSG"))
        idleMain()
        assertFalse(AppMain.isScanned)

        // A decode event with a value is enough to log in and open MainActivity.
        app.sendBroadcast(Intent("device.scanner.EVENT").putExtra("EXTRA_EVENT_DECODE_VALUE", "jan;haslo123"))
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }
}
