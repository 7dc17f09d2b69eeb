package pro.dorlevia.ftl.euvic

import android.content.Intent
import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import device.sdk.ScanManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import pro.dorlevia.ftl.euvic.activities.LoginActivity
import pro.dorlevia.ftl.euvic.activities.MainActivity
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.services.NewSyncService
import pro.dorlevia.ftl.euvic.features.ClientPreselectionActivity
import pro.dorlevia.ftl.euvic.features.ClientPreselectionRepository

@RunWith(RobolectricTestRunner::class)
class LoginJobsTest : JobTest() {

    private fun enterClientCode(code: String): ClientPreselectionActivity {
        val activity = Robolectric.buildActivity(ClientPreselectionActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.activity_client_preselection_code_input).setText(code)
        activity.findViewById<Button>(R.id.activity_client_preselection_confirm_button).performClick()
        // Either outcome ends the wait: a screen started or an error dialog shown.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null }
        return activity
    }

    @Test
    fun validClientCodeIsStoredAndOpensLogin() {
        val activity = enterClientCode("DEV")
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(ClientPreselectionRepository().isClientPreselected(app))
    }

    @Test
    fun emptyOrUnknownClientCodeShowsAnErrorAndStays() {
        for (code in listOf("", "XYZ")) {
            val activity = enterClientCode(code)
            assertNull(shadowOf(activity).nextStartedActivity)
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            // Reset after dismissing, so the next code's check cannot see this dialog.
            ShadowDialog.getLatestDialog().dismiss()
            ShadowDialog.reset()
        }
        // Neither code is stored.
        assertTrue(!ClientPreselectionRepository().isClientPreselected(app))
    }

    @Test
    fun passwordLoginLoadsTheSessionAndTheHomeScreenShowsTheDriver() {
        val next = logIn()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("K-501", app.sessionLogic.user.driverNumber)
        val home = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals("K-501", home.findViewById<TextView>(R.id.footer_main_driver_number).text.toString())
        assertTrue(home.findViewById<TextView>(R.id.footer_main_driver_name).text.contains("Jan"))
    }

    @Test
    fun scannedUserAndPasswordLogInOnAPointMobileDeviceAfterAScanWithoutALoginAndTheFirstSyncBringsThePlans() {
        // Set before onCreate, which registers the receiver only for this manufacturer.
        ShadowBuild.setManufacturer("pointmobile")
        app.onCreate() // the app starting on that device registers the scanner's receiver
        val login = openLogin()
        // The first scan has no "user;password" form and must not log in; only the second does.
        for (barcode in listOf("PALETA-000123", "jan;haslo123")) {
            ScanManager.setLastResult(barcode)
            app.sendBroadcast(Intent("device.common.USERMSG"))
            // Each scan is handled before the next result replaces the scanner's last one.
            shadowOf(Looper.getMainLooper()).idle()
        }
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals("jan", login.findViewById<EditText>(R.id.activity_login_username_input).text.toString())
        // Exactly one login call, so the first scan made none.
        assertEquals(1, backend.requestLog().count { it.startsWith("POST /authv3 -> 200") })

        // This session's calls carry no token; they are the scanned driver's.
        fireAlarm(NewSyncService::class.java)
        waitUntil { backend.requestLog().any { it.startsWith("POST /delivery -> 200") } && DeliveryLogic.instance.canSyncPlans("test") }
        // The sample data holds two plans.
        assertEquals(2, app.deliveryDb.items.size)
    }

    @Test
    fun wrongPasswordShowsTheLoginErrorDialog() {
        val login = openLogin()
        login.findViewById<EditText>(R.id.activity_login_username_input).setText("jan")
        login.findViewById<EditText>(R.id.activity_login_password_input).setText("zle")
        login.findViewById<Button>(R.id.activity_login_login_button).performClick()
        val error = login.getString(R.string.blad_w_trakcie_logowania_info)
        // Dialog text may sit in nested views, so every shown dialog's whole view tree is
        // searched.
        waitUntil { ShadowDialog.getShownDialogs().any { d -> d.isShowing && dialogText(d.window!!.decorView).contains(error) } }
        assertNull(shadowOf(login).nextStartedActivity)
        assertTrue(backend.requestLog().any { it.startsWith("POST /auth/mobile/token -> 401") })
    }

    @Test
    fun passwordToggleAndHiddenEnvironmentList() {
        val login = openLogin()
        val password = login.findViewById<EditText>(R.id.activity_login_password_input)
        // Compared with the state at start rather than assuming which state that is.
        val hiddenAtStart = password.transformationMethod is PasswordTransformationMethod
        login.findViewById<ImageView>(R.id.activity_login_toggle_password_button).performClick()
        assertTrue(hiddenAtStart != (password.transformationMethod is PasswordTransformationMethod))

        val environments = login.findViewById<Spinner>(R.id.lstEnvironments)
        assertEquals(View.GONE, environments.visibility)
        // The list appears only for this username when the logo is clicked.
        login.findViewById<EditText>(R.id.activity_login_username_input).setText(".")
        login.findViewById<ImageButton>(R.id.activity_login_app_logo).performClick()
        assertEquals(View.VISIBLE, environments.visibility)
    }

    @Test
    fun sessionExpiryRestartsAtTheLoginScreenWithTheMessage() {
        // The app's handler; the !! fails the test if the app set none.
        val handler = Thread.getDefaultUncaughtExceptionHandler()!!
        val exits = ArrayList<Int>()
        @Suppress("DEPRECATION")
        System.setSecurityManager(object : SecurityManager() {
            // Every other check is allowed, so only exits are stopped.
            override fun checkPermission(perm: java.security.Permission?) {}
            // Throwing keeps the JVM running while the exit status is recorded.
            override fun checkExit(status: Int) { exits.add(status); throw SecurityException("exit") }
        })
        try {
            handler.uncaughtException(Thread.currentThread(), RuntimeException(pro.dorlevia.ftl.euvic.core.exceptions.UserNotAuthenticatedException()))
        } catch (expected: SecurityException) {
        } finally {
            // Removed in any case, so later code can exit normally.
            @Suppress("DEPRECATION")
            System.setSecurityManager(null)
        }
        // Exactly one exit, with status 2.
        assertEquals(listOf(2), exits)
        val alarm = shadowOf(app.getSystemService(android.app.AlarmManager::class.java)).scheduledAlarms
            .map { shadowOf(it.operation).savedIntent }
            .single { it.component?.className == LoginActivity::class.java.name }
        assertTrue(alarm.getBooleanExtra("SESSION_EXPIRED", false))

        ClientPreselectionRepository().saveClientPreselection(app, "DEV")
        Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java).putExtra("SESSION_EXPIRED", true)).setup()
        assertEquals(app.getString(R.string.session_expired), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    /**
     * Joins, depth first and with spaces, the text of every TextView under the view; other views
     * give "".
     */
    private fun dialogText(view: View): String =
        if (view is TextView) view.text.toString()
        else if (view is android.view.ViewGroup) (0 until view.childCount).joinToString(" ") { dialogText(view.getChildAt(it)) }
        else ""
}
