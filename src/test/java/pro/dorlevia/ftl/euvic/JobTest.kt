package pro.dorlevia.ftl.euvic

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import backend.BackendStandIn
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pro.dorlevia.ftl.euvic.activities.LoginActivity
import pro.dorlevia.ftl.euvic.features.ClientPreselectionActivity
import pro.dorlevia.ftl.euvic.features.ClientPreselectionRepository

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

    /** Runs the main looper until the condition holds; the app's background work runs on its own threads. */
    fun waitUntil(timeoutMs: Long = 20000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }

    /** Opens the launcher with the client code already given, which leads on to the login screen. */
    fun openLogin(clientCode: String = "DEV"): LoginActivity {
        ClientPreselectionRepository().saveClientPreselection(app, clientCode)
        val launcher = Robolectric.buildActivity(ClientPreselectionActivity::class.java).setup().get()
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        // The user allows what the login screen asks for.
        val request = shadowOf(login).lastRequestedPermission
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        shadowOf(login).nextStartedActivity
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        return login
    }

    /** Logs in on the login screen as a user does; returns the intent of the screen that opens. */
    fun logIn(user: String = "jan", password: String = "haslo123"): Intent {
        val login = openLogin()
        login.findViewById<EditText>(R.id.activity_login_username_input).setText(user)
        login.findViewById<EditText>(R.id.activity_login_password_input).setText(password)
        login.findViewById<Button>(R.id.activity_login_login_button).performClick()
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        return shadowOf(login).nextStartedActivity
    }
}
