package pro.dorlevia.ftl.euvic

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.os.PowerManager
import android.widget.Button
import android.widget.EditText
import androidx.core.content.FileProvider
import backend.BackendStandIn
import java.io.File
import java.lang.reflect.Modifier
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import pro.dorlevia.ftl.euvic.activities.LoginActivity
import pro.dorlevia.ftl.euvic.activities.MainActivity
import pro.dorlevia.ftl.euvic.core.database.DbBase
import pro.dorlevia.ftl.euvic.core.database.IDbBase
import pro.dorlevia.ftl.euvic.core.database.targetCore.TargetBase
import pro.dorlevia.ftl.euvic.core.logger.FileLogger
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.AuthLogic
import pro.dorlevia.ftl.euvic.core.logic.ContactsLogic
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.logic.FilesLogic
import pro.dorlevia.ftl.euvic.core.logic.LocationLogic
import pro.dorlevia.ftl.euvic.core.logic.LogLogic
import pro.dorlevia.ftl.euvic.core.logic.MessagesLogic
import pro.dorlevia.ftl.euvic.core.logic.NotificationLogic
import pro.dorlevia.ftl.euvic.core.logic.SearchPackLogic
import pro.dorlevia.ftl.euvic.core.logic.SessionLogic
import pro.dorlevia.ftl.euvic.core.logic.SignalsLogic
import pro.dorlevia.ftl.euvic.core.logic.StatusLogic
import pro.dorlevia.ftl.euvic.core.logic.WarrningsLogic
import pro.dorlevia.ftl.euvic.features.ClientPreselectionActivity
import pro.dorlevia.ftl.euvic.features.ClientPreselectionRepository
import sun.misc.Unsafe

/**
 * Base of the job tests: the backend stand-in runs for each test, and the app reaches it as it
 * would its server (the test JVM resolves the environment's host to this machine).
 */
abstract class JobTest {
    lateinit var backend: BackendStandIn

    val app: AppMain get() = RuntimeEnvironment.getApplication() as AppMain

    @Before
    fun startBackend() {
        backend = BackendStandIn.start("stubs/backend/sample-data.json")
    }

    @After
    fun stopBackend() {
        backend.stop()
    }

    /**
     * Each test runs a new Application in the same JVM, while the app keeps process-wide state from
     * the first one: TargetBase's folders, the logic singletons' Application, session and
     * notification manager, the logger's file, the stores' container, the selection and flags.
     * They are set up as a fresh start of the app on this Application would have them, its storage
     * mounted and empty.
     */
    @Before
    fun startTheAppAsAFreshProcess() {
        // Every folder is put under this one, and it must exist, as the !! throws otherwise.
        val main = app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath
        // Field.set cannot write a static final field, but Unsafe writes at the field's offset
        // whatever its modifiers.
        val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
        // Each field gets the main folder plus its suffix, e.g. dbExternalDirectory becomes main +
        // "/db"; the field names are matched exactly as declared.
        for ((name, sub) in listOf("mainExternalDirectory" to "", "dbExternalDirectory" to "/db", "gudieFilesExternalDirectory" to "/gudies",
                "logsExternalDirectory" to "/logs", "imagesExternalDirectory" to "/images", "updatesDirectory" to "/updates",
                "documentsExternalDirectory" to "/documents")) {
            val field = TargetBase::class.java.getDeclaredField(name)
            unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), main + sub)
        }
        // Set before checkMediaAndInitSotrage below, which runs against this state and these
        // folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // The public directory is the nearest ancestor of the main folder named "external-files";
        // first throws if there is none.
        ShadowEnvironment.setExternalStoragePublicDirectory(generateSequence(File(main)) { it.parentFile }.first { it.name == "external-files" }.toPath())
        TargetBase.checkMediaAndInitSotrage()
        // A Kotlin lazy property keeps its value in a field named "loggerDb$delegate"; reading
        // value creates the logger's store if it is not yet made.
        val loggerDb = (FileLogger::class.java.getDeclaredField("loggerDb\$delegate").apply { isAccessible = true }.get(null) as Lazy<*>).value
        // If the store is null, nothing is set; otherwise it writes to this test's logs folder, in
        // a file named by the day as yyyy.MM.dd.
        loggerDb?.javaClass?.getDeclaredField("dbPath")?.apply { isAccessible = true }
            ?.set(loggerDb, "$main/logs/${SimpleDateFormat("yyyy.MM.dd").format(Date())}.log")
        // Cleared so the app's stores are not those built on an earlier test's Application.
        AppMain::class.java.getDeclaredField("_container").apply { isAccessible = true }.set(app, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        app.sessionLogic = SessionLogic()
        for (singleton in listOf(AppLogic.instance, AuthLogic.instance, DeliveryLogic.instance, StatusLogic, LocationLogic.instance, LogLogic.instance,
                NotificationLogic.instance, MessagesLogic.instance, FilesLogic.instance, ContactsLogic.instance, SignalsLogic.instance,
                WarrningsLogic.instance, SearchPackLogic.instance)) {
            // Fields may be declared in a parent class, so the whole chain up to Object is walked.
            var type: Class<*>? = singleton.javaClass
            while (type != null) {
                for (field in type.declaredFields.filter { !Modifier.isStatic(it.modifiers) }) {
                    field.isAccessible = true
                    // Only fields whose current value has one of these types are replaced; a field
                    // holding null matches none and stays null.
                    when (field.get(singleton)) {
                        is AppMain -> field.set(singleton, app)
                        is SessionLogic -> field.set(singleton, app.sessionLogic)
                        is NotificationManager -> field.set(singleton, app.getSystemService(NotificationManager::class.java))
                    }
                }
                type = type.superclass
            }
        }
        // Timers left by an earlier test would otherwise still run during this one.
        DeliveryLogic.instance.cancelAllTimers()
        AppLogic.instance.selectedPlan = null
        AppLogic.instance.selectedAdress = null
        AppMain.additionalTab = 0
        AppMain.canTakePhoto = true
        AppMain.isProcessingComplaint = false
        AppMain.isScanned = false
        LogLogic.isSendingLogs = false
    }

    /** Runs the main looper until the condition holds; the app's background work runs on its own threads. */
    fun waitUntil(timeoutMs: Long = 20000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Idling before each check lets work posted to the main thread by background threads
            // count toward the condition.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // Checked after the condition, so a condition met right at the deadline still passes;
            // otherwise this throws IllegalStateException.
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            // The pause gives the app's own threads time to progress between checks.
            Thread.sleep(20)
        }
    }

    /** Runs the service as its alarm (set by AppMain) starts it. */
    fun <T : Service> fireAlarm(service: Class<T>) {
        // single throws unless exactly one scheduled alarm targets this service.
        val intent = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .map { shadowOf(it.operation).savedIntent }
            .single { it.component?.className == service.name }
        val started = Robolectric.buildService(service, intent).create().startCommand(0, 1).get()
        // Waits until the service stops itself, so its work is done when this returns.
        waitUntil { shadowOf(started).isStoppedBySelf }
    }

    /** What a store holds in memory: reading `items` of an empty store rereads its file, which the app writes later. */
    @Suppress("UNCHECKED_CAST")
    fun <T> held(store: IDbBase<T>): List<T> = DbBase::class.java.getDeclaredField("_items").apply { isAccessible = true }.get(store) as List<T>

    /** Opens the launcher with the client code already given, which leads on to the login screen. */
    fun openLogin(clientCode: String = "DEV"): LoginActivity {
        // With the code already saved, the launcher goes straight on to the login screen.
        ClientPreselectionRepository().saveClientPreselection(app, clientCode)
        val launcher = Robolectric.buildActivity(ClientPreselectionActivity::class.java).setup().get()
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        // The user allows what the login screen asks for.
        val request = shadowOf(login).lastRequestedPermission
        // Granted before the result is delivered, so the app's own checks see the permissions as
        // held.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // Consumes whatever the login screen started so far, so a later peek sees only what
        // follows.
        shadowOf(login).nextStartedActivity
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        return login
    }

    /** Logs in on the login screen as a user does; returns the intent of the screen that opens. */
    fun logIn(user: String = "jan", password: String = "haslo123"): Intent {
        val login = openLogin()
        // The driver types once the login screen's own update check is answered.
        waitUntil { backend.requestLog().any { it.startsWith("POST /updates") } }
        login.findViewById<EditText>(R.id.activity_login_username_input).setText(user)
        login.findViewById<EditText>(R.id.activity_login_password_input).setText(password)
        login.findViewById<Button>(R.id.activity_login_login_button).performClick()
        // The started activity is also consumed by the return below, so callers get it once.
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        return shadowOf(login).nextStartedActivity
    }

    /** Opens the home screen that the login started, the user having let the app ignore battery optimisation. */
    fun openHome(intent: Intent = logIn()): MainActivity {
        // Set before the activity is built, since setup runs its creation and resume steps.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }
}
