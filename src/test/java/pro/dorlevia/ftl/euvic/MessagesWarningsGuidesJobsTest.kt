package pro.dorlevia.ftl.euvic

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.IntentService
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.PowerManager
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import backend.BackendStandIn
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import devs.mulham.horizontalcalendar.HorizontalCalendarView
import java.io.File
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import pro.dorlevia.ftl.euvic.activities.GuidesActivity
import pro.dorlevia.ftl.euvic.activities.MainActivity
import pro.dorlevia.ftl.euvic.activities.MessagesActivity
import pro.dorlevia.ftl.euvic.activities.ProfileActivity
import pro.dorlevia.ftl.euvic.activities.WarningsActivity
import pro.dorlevia.ftl.euvic.activities.WarrningActivity
import pro.dorlevia.ftl.euvic.core.database.targetCore.TargetBase
import pro.dorlevia.ftl.euvic.core.helpers.DeviceHelper
import pro.dorlevia.ftl.euvic.core.models.enums.OperationType
import pro.dorlevia.ftl.euvic.core.services.ACTION_SYNC_ALL
import pro.dorlevia.ftl.euvic.core.services.ACTION_SYNC_STATUS

/** Issue 12: messages, warnings, guides and contacts, and the profile, as the driver uses them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MessagesWarningsGuidesJobsTest : JobTest() {

    /** Leaves no stored session, data or night mode to the next test. */
    @After
    fun uninstall() {
        // The external directory holds the stored session and downloaded data; removing it makes
        // the next test log in and download from scratch. The `!!` throws if the directory was
        // never set.
        File(TargetBase.mainExternalDirectory!!).deleteRecursively()
        // The default night mode is a static AppCompat setting, so a mode chosen in one test would
        // otherwise carry into the next one in this process.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    @Test
    fun typedMessageIsSentAndTheDispatchersMessageIsDownloadedShownAndMarkedRead() {
        val messages = open(home(), R.id.activity_main_messages_section, MessagesActivity::class.java).get()
        val input = messages.findViewById<EditText>(R.id.activity_messages_message_input)
        input.setText("Jestem na rozladunku")
        messages.findViewById<View>(R.id.activity_messages_send_button).performClick()
        // Sending clears the input at once, before the backend has received anything; the wait
        // below covers the post itself, which happens off the main thread.
        assertEquals("", input.text.toString())
        waitUntil { backend.postedMessages().any { it.get("Message").asString == "Jestem na rozladunku" } }

        // The download after sending brings the dispatcher's message; the conversation shows both.
        val list = messages.findViewById<ListView>(R.id.activity_messages_list)
        // The download after sending runs asynchronously. Two rows means the one sent message plus
        // the one downloaded message.
        waitUntil { list.adapter.count == 2 }
        // Sent and received rows use different layouts, so each freshly inflated row has only one
        // of the two message text views. That is how the sent and received rows are told apart
        // below.
        val rows = (0 until 2).map { list.adapter.getView(it, null, list)!! }
        assertEquals("Jestem na rozladunku", rows.firstNotNullOf { it.findViewById<TextView>(R.id.list_item_message_sent_message) }.text.toString())
        val received = rows.first { it.findViewById<TextView>(R.id.list_item_message_received_message) != null }
        assertEquals("Prosze potwierdzic odbior zlecenia LN/2024/0001.", received.findViewById<TextView>(R.id.list_item_message_received_message).text.toString())
        assertEquals("Anna Nowak", received.findViewById<TextView>(R.id.list_item_message_received_user).text.toString())

        // Shown means read: the read status goes out with the queued statuses.
        assertTrue(app.statusDb.items.any { it.operationType == OperationType.MESSAGE_READED.operation && it.statusValue == 1 })
        // This runs the status service, which sends the queued read status; the wait below holds
        // until the backend has set a read date on message 1.
        fireAlarm(ACTION_SYNC_STATUS)
        waitUntil { backend.messages().first { it.get("Id").asInt == 1 }.get("JvmReadDate").asString.isNotEmpty() }

        // The next sync asks only for messages after the last one stored and adds nothing twice.
        val before = backend.requestLog().size
        fireAlarm(ACTION_SYNC_ALL)
        val asked = backend.requestLog().drop(before).filter { it.startsWith("GET /message") }
        // A request containing "after 0:" would ask for messages from the start. The list must be
        // non-empty, so the sync did ask, and none of its requests may start from zero.
        assertTrue(asked.isNotEmpty() && asked.none { it.contains("after 0:") })
        // Two stored messages means the pair already held was not added again.
        assertEquals(2, app.messageDb.items.size)

        // Blank text is not sent.
        input.setText("   ")
        messages.findViewById<View>(R.id.activity_messages_send_button).performClick()
        // Whitespace only counts as blank: the stored count stays at 2.
        assertEquals(2, app.messageDb.items.size)
    }

    @Test
    fun aPhotoAndAPickedFileAreSentAsMessageAttachments() {
        // Both permissions are granted up front, so no permission prompt comes between the tap and
        // the camera or picker start.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
        val messages = open(home(), R.id.activity_main_messages_section, MessagesActivity::class.java).get()

        messages.findViewById<View>(R.id.header_additional_button_1).performClick()
        val camera = shadowOf(messages).nextStartedActivityForResult
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.action)
        // No camera runs here. The test writes a 40×30 JPEG into the screen's own file and then
        // answers OK with no data, and the screen reads the photo back from that file.
        messages.file!!.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(messages).receiveResult(camera.intent, Activity.RESULT_OK, null)
        waitUntil { sentFiles().any { it.endsWith(".jpeg") } }

        // A small file whose exact bytes are compared with the posted attachment below.
        val pdf = File(app.cacheDir, "trasa.pdf").apply { writeBytes("%PDF-1.4 trasa".toByteArray()) }
        messages.findViewById<View>(R.id.header_additional_button_2).performClick()
        // "No" to granting a folder picks a single document.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.dialog_question_cancel_button).performClick()
        val picker = shadowOf(messages).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        // The picker's answer carries only a file Uri as its data.
        shadowOf(messages).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pdf)))
        waitUntil { "trasa.pdf" in sentFiles() }
        val posted = backend.postedMessages().flatMap { it.getAsJsonArray("FilesData").map { f -> f.asJsonObject } }
        // The attachment's Content is the file in Base64. Decoding it must give back the file byte
        // for byte.
        assertArrayEquals(pdf.readBytes(), Base64.decode(posted.first { it.get("FileName").asString == "trasa.pdf" }.get("Content").asString, Base64.DEFAULT))
    }

    @Test
    fun warningsAreDownloadedListedByDayAndOpeningOneMarksItRead() {
        // Warning 901 is dated today and 902 yesterday, and the already read 903 is added for
        // today.
        useWarnings(today = listOf(0), yesterday = listOf(1), readToday = true)
        val home = home()
        fireAlarm(ACTION_SYNC_ALL)
        // All three are stored whatever their day; the list filters by the chosen day.
        assertEquals(3, app.warrningDb.items.size)
        val warnings = open(home, R.id.activity_main_warnings_section, WarningsActivity::class.java)
        val list = warnings.get().findViewById<ListView>(R.id.activity_warnings_list)
        // The list shows only today's warnings, and true marks an unread (red) title.
        assertEquals(listOf("Zmiana godzin rozladunku" to true, "Przeczytane" to false), warningRows(list))

        // The calendar's first child is the row of day views.
        val days = warnings.get().findViewById<HorizontalCalendarView>(R.id.activity_warnings_calendar).getChildAt(0) as ViewGroup
        days.getChildAt(2).performClick() // yesterday: the range starts three days back
        assertEquals(listOf("Utrudnienia na A2" to true), warningRows(list))
        // Index 3 is today again, so the warning opened below comes from today's list.
        days.getChildAt(3).performClick()

        val detail = openWarning(warnings, list, 0)
        assertEquals("Zmiana godzin rozladunku", detail.findViewById<TextView>(R.id.activity_warning_title).text.toString())
        assertEquals("Rozladunek we Wroclawiu od 14:00.", detail.findViewById<TextView>(R.id.activity_warning_description).text.toString())
        detail.findViewById<Button>(R.id.activity_warning_ok_button).performClick()
        assertTrue(detail.isFinishing)
        assertFalse(warnings.get().isFinishing) // OK goes back to the list, which shows the warning read
        // Restarting the list screen makes it reload, so the read state shows.
        warnings.restart().resume()
        assertEquals(listOf("Zmiana godzin rozladunku" to false, "Przeczytane" to false), warningRows(list))
        // Opening with OK marks the warning read locally and queues a WARNING_SYNC status whose
        // value is the warning id.
        assertTrue(app.warrningDb.items.first { it.id == 901L }.isReaded)
        assertTrue(app.statusDb.items.any { it.operationType == OperationType.WARNING_SYNC.operation && it.value == 901L })
        fireAlarm(ACTION_SYNC_STATUS)
        // On the backend, 901's status becomes 2, the same status the pre-read sample 903 carries.
        waitUntil { backend.warnings().first { it.get("Id").asLong == 901L }.get("Status").asInt == 2 }
    }

    @Test
    fun aNotificationWarningLeftWithBackIsMarkedReadOnTheDeviceOnlyAndStaysRead() {
        useWarnings(today = listOf(1), yesterday = listOf(), readToday = false)
        val home = home()
        fireAlarm(ACTION_SYNC_ALL)
        assertTrue(app.warrningDb.items.any { it.id == 902L })
        val warnings = open(home, R.id.activity_main_warnings_section, WarningsActivity::class.java)
        val list = warnings.get().findViewById<ListView>(R.id.activity_warnings_list)
        assertEquals(listOf("Utrudnienia na A2" to true), warningRows(list))

        val detail = openWarning(warnings, list, 0)
        // Back is used here rather than OK.
        detail.onBackPressed()
        assertTrue(detail.isFinishing)
        assertTrue(app.warrningDb.items.first { it.id == 902L }.isReaded)
        // Leaving with Back queues no WARNING_SYNC status, so the backend is not told.
        assertFalse(app.statusDb.items.any { it.operationType == OperationType.WARNING_SYNC.operation })

        // The driver's warnings are kept when the app starts again, read as they were.
        app.onCreate()
        // Running the app's start again keeps the stored warning and its read flag.
        assertTrue(app.warrningDb.items.first { it.id == 902L }.isReaded)
    }

    @Test
    fun guidesAndContactsAreDownloadedAndTheTreeOpensFilesAndLinks() {
        // Adds a zip file to the folder with Id 100, after its two sample entries.
        useData { it.getAsJsonArray("files").add(JsonParser.parseString(
            """{"Id":104,"IsFolder":false,"IsLink":false,"ParentFileId":100,"StoreFileId":9002,"Name":"trasy.zip","Type":"application/zip","Content":"UEsFBgAAAAAAAAAAAAAAAAAAAAAAAA=="}""")) }
        val home = home()
        fireAlarm(ACTION_SYNC_ALL)
        // The contacts are stored as a single record that holds the whole list.
        assertEquals(listOf("Anna Nowak", "Tomasz Wisniewski"), app.contactsDb.items.single().contacts.map { it.displayName })
        val guides = open(home, R.id.activity_main_guides_section, GuidesActivity::class.java).get()
        val list = guides.findViewById<ListView>(R.id.activity_guides_list)
        // Only top-level entries show here, those with ParentFileId 0.
        assertEquals(listOf("Instrukcje"), guideNames(list))

        clickItem(list, 0)
        assertEquals(listOf("zaladunek.pdf", "Portal przewoznika", "trasy.zip"), guideNames(list))
        // Row 1 is a link: it opens in a browser with ACTION_VIEW on its address and downloads
        // nothing.
        clickItem(list, 1)
        val browser = shadowOf(guides).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://kt-debug.apps.example/portal", browser.dataString)

        clickItem(list, 0)
        // A file asks before downloading; yes starts the download.
        questionAbout("zaladunek.pdf").findViewById<Button>(R.id.dialog_question_ok_button).performClick()
        // The download runs off the main thread, so the test waits for the viewer start.
        waitUntil { shadowOf(guides).peekNextStartedActivity() != null }
        val viewer = shadowOf(guides).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        // The viewer's MIME type comes from the entry's Type.
        assertEquals("application/pdf", viewer.type)
        // The file is saved under the guide files directory with its own name, holding the sample
        // content of StoreFileId 9001.
        assertArrayEquals(sampleFileContent(9001), File(TargetBase.gudieFilesExternalDirectory, "zaladunek.pdf").readBytes())
        clickItem(list, 2)
        questionAbout("trasy.zip").findViewById<Button>(R.id.dialog_question_ok_button).performClick()
        waitUntil { shadowOf(guides).peekNextStartedActivity() != null }
        assertEquals("application/zip", shadowOf(guides).nextStartedActivity.type) // an archive opens as one

        // Back goes up one level, and from the top level returns home.
        guides.onBackPressed()
        assertEquals(listOf("Instrukcje"), guideNames(list))
        guides.onBackPressed()
        assertTrue(guides.isFinishing)
        assertFalse(home.get().isFinishing)
    }

    @Test
    fun anEmptyFolderSaysSoAndADeclinedFileIsNotDownloaded() {
        useData { it.getAsJsonArray("files").add(JsonParser.parseString("""{"Id":103,"IsFolder":true,"IsLink":false,"ParentFileId":0,"Name":"Puste"}""")) }
        val home = home()
        fireAlarm(ACTION_SYNC_ALL)
        // Four entries: the three sample entries plus the empty folder.
        assertEquals(4, app.gudiesDb.items.size)
        val guides = open(home, R.id.activity_main_guides_section, GuidesActivity::class.java).get()
        val list = guides.findViewById<ListView>(R.id.activity_guides_list)
        assertEquals(listOf("Instrukcje", "Puste"), guideNames(list))

        // An empty folder shows an info dialog, and the list stays at the same level.
        clickItem(list, 1)
        // Earlier dialogs stay in the shown list, so the last showing info dialog is picked.
        val info = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<TextView>(R.id.dialog_info_message) != null }
        assertEquals(guides.getString(R.string.pusty_folder), info.findViewById<TextView>(R.id.dialog_info_message).text.toString())
        assertEquals(listOf("Instrukcje", "Puste"), guideNames(list))

        clickItem(list, 0)
        // The first click opens the folder and the second picks zaladunek.pdf inside it.
        clickItem(list, 0)
        questionAbout("zaladunek.pdf").findViewById<Button>(R.id.dialog_question_cancel_button).performClick()
        // Idling lets any download the screen had started reach the request log before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(backend.requestLog().none { it.startsWith("GET /filereqv2") })
        assertEquals(null, shadowOf(guides).peekNextStartedActivity())
    }

    @Test
    fun profileShowsTheUserAndTheNightModeChoicesApplyAndAreRemembered() {
        val profile = open(home(), R.id.header_main_profile, ProfileActivity::class.java)
        // AppCompat keeps each screen's delegate in a process-wide set; the screens that finished in
        // this and earlier tests, which Android would have destroyed, are dropped from it, so only
        // the shown screen takes a new night mode.
        @Suppress("UNCHECKED_CAST")
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableCollection<WeakReference<AppCompatDelegate>>)
            .removeAll { it.get() !== profile.get().delegate }
        // Lets the screen's delayed work run before its fields are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        fun text(id: Int) = profile.get().findViewById<TextView>(id).text.toString()
        assertEquals(listOf("Jan", "Kowalski", "+48 600 100 200", "jan.kowalski@example.com", "DV"),
            listOf(text(R.id.text_first_name), text(R.id.text_last_name), text(R.id.text_user_phone), text(R.id.text_user_email), text(R.id.text_user_plan_builder)))
        assertEquals(DeviceHelper.getVersion(), text(R.id.text_app_version))

        // Each choice applies at once (the screen is recreated in its mode). A screen Robolectric
        // recreates takes the system's day or night, so the phone's system mode is dark from "always" on.
        for ((choice, mode, system) in listOf(Triple(R.string.tryb_nigdy, AppCompatDelegate.MODE_NIGHT_NO, "notnight"),
                Triple(R.string.tryb_zawsze, AppCompatDelegate.MODE_NIGHT_YES, "night"),
                Triple(R.string.tryb_systemowy, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, "night"),
                Triple(R.string.tryb_nigdy, AppCompatDelegate.MODE_NIGHT_NO, "notnight"))) {
            // The system mode is set before the tap, so a screen recreated in "system" mode takes
            // night. The sequence ends on "never", so NO is the choice remembered below.
            RuntimeEnvironment.setQualifiers("+$system")
            radio(profile.get(), choice).performClick()
            assertEquals(mode, AppCompatDelegate.getDefaultNightMode())
            // Runs the recreation the choice triggers before the next choice.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The screen is destroyed so that its delegate plays no part in the next start.
        profile.pause().stop().destroy()

        // The next start of the app (the mode follows the system again) applies the remembered choice.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        // The app's start reads the remembered choice and sets the default mode from it.
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        // A fresh screen must show the stored choice checked.
        val again = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(radio(again, R.string.tryb_nigdy).isChecked)
        assertFalse(radio(again, R.string.tryb_systemowy).isChecked)
    }

    /** Logs in and shows the home screen. */
    private fun home(): ActivityController<MainActivity> {
        val next = logIn()
        // The system reports the app as exempt from battery optimisation before home starts.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        return Robolectric.buildActivity(MainActivity::class.java, next).setup()
    }

    /** Taps a view that switches screens: the screen it starts shows, and the one left stops below it, or goes if it finished. */
    private fun <T : Activity> open(from: ActivityController<out Activity>, viewId: Int, cls: Class<T>): ActivityController<T> {
        from.get().findViewById<View>(viewId).performClick()
        return next(from, cls)
    }

    private fun <T : Activity> next(from: ActivityController<out Activity>, cls: Class<T>): ActivityController<T> {
        val intent = shadowOf(from.get()).nextStartedActivity
        // Fails at once if the tap started a screen of another class.
        assertEquals(cls.name, intent.component!!.className)
        val shown = Robolectric.buildActivity(cls, intent).setup()
        // A finished screen is destroyed. One that did not finish is only stopped, as it stays
        // below the new one.
        if (from.get().isFinishing) from.pause().stop().destroy() else from.pause().stop()
        return shown
    }

    /** Runs the service that the app's repeating alarm for this action starts, until it stops itself. */
    private fun fireAlarm(action: String) {
        // The app must already have scheduled a repeating alarm for this action; first() throws if
        // none exists.
        val intent = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .map { shadowOf(it.operation).savedIntent }.first { it.action == action }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<IntentService>
        // An IntentService handles the intent on its own worker thread; the wait below holds until
        // it stops itself.
        val service = Robolectric.buildIntentService(cls, intent).create().startCommand(0, 1).get()
        waitUntil { shadowOf(service).isStoppedBySelf }
    }

    /** Restarts the backend stand-in on a changed copy of the sample data. */
    private fun useData(change: (JsonObject) -> Unit) {
        // The path is relative to the test's working directory.
        val data = JsonParser.parseString(File("stubs/backend/sample-data.json").readText()).asJsonObject
        change(data)
        val file = File.createTempFile("sample-data", ".json").apply { deleteOnExit() }
        file.writeText(data.toString())
        backend.stop()
        // Any state the previous backend held is lost. The tests call this before home(), so the
        // login and the syncs see the changed data.
        backend = BackendStandIn.start(file.path)
    }

    /** The sample warnings (index 0: 901, 1: 902) dated today or yesterday; optionally a read one (903) today. */
    private fun useWarnings(today: List<Int>, yesterday: List<Int>, readToday: Boolean) = useData { data ->
        fun day(offset: Int) = SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().apply { add(Calendar.DATE, offset) }.time) + " 12:00:00"
        val warnings = data.getAsJsonArray("warnings")
        today.forEach { warnings[it].asJsonObject.addProperty("SaveDate", day(0)) }
        yesterday.forEach { warnings[it].asJsonObject.addProperty("SaveDate", day(-1)) }
        // 903 has Status 2, so it arrives already read.
        if (readToday) warnings.add(JsonParser.parseString("""{"Id":903,"UserId":7,"Type":0,"Status":2,"Title":"Przeczytane","Message":"-","SaveDate":"${day(0)}"}"""))
    }

    private fun sentFiles() = backend.postedMessages().flatMap { it.getAsJsonArray("FilesData").map { f -> f.asJsonObject.get("FileName").asString } }

    private fun sampleFileContent(storeFileId: Int): ByteArray {
        val data = JsonParser.parseString(File("stubs/backend/sample-data.json").readText()).asJsonObject
        // Folders and links carry no StoreFileId, hence the has() check.
        val file = data.getAsJsonArray("files").map { it.asJsonObject }.first { it.has("StoreFileId") && it.get("StoreFileId").asInt == storeFileId }
        return Base64.decode(file.get("Content").asString, Base64.DEFAULT)
    }

    /** Title of each row, and whether it is marked unread. */
    private fun warningRows(list: ListView): List<Pair<String, Boolean>> = (0 until list.adapter.count).map {
        val title = list.adapter.getView(it, null, list).findViewById<TextView>(R.id.list_item_warning_title)
        // Unread rows are drawn in st_red, and any other color counts as read.
        title.text.toString() to (title.currentTextColor == ContextCompat.getColor(app, R.color.st_red))
    }

    private fun openWarning(warnings: ActivityController<WarningsActivity>, list: ListView, position: Int): WarrningActivity {
        clickItem(list, position)
        return next(warnings, WarrningActivity::class.java).get()
    }

    private fun guideNames(list: ListView) = (0 until list.adapter.count).map {
        list.adapter.getView(it, null, list).findViewById<TextView>(R.id.list_item_guide_name).text.toString()
    }

    private fun clickItem(list: ListView, position: Int) {
        // Passes a freshly inflated row, its position and its id, as a real tap would, so the
        // list's item listener runs.
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
    }

    private fun questionAbout(name: String) = ShadowDialog.getShownDialogs().last {
        // Earlier dialogs remain in the shown list, so the last showing question ending with the
        // name is taken.
        it.isShowing && it.findViewById<TextView>(R.id.dialog_question_message)?.text?.endsWith(name) == true
    }

    private fun radio(activity: Activity, text: Int): RadioButton {
        fun find(v: View): RadioButton? = if (v is RadioButton && v.text == activity.getString(text)) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Searches the whole window tree for the radio button whose text is the choice; the `!!`
        // fails if there is none.
        return find(activity.window.decorView)!!
    }
}
