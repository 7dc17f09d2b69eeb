/*
 * Runs the login screen: a user signs in by typing credentials or by scanning a barcode holding
 * "username;password". Either path builds an auth request with the app version and the device
 * language and hands it to authLogic in a coroutine via CoroutineHelper.byMain. onCreate wires the
 * views, reapplies the API URL, shows a session-expired notice when the launching intent asks for
 * one, and starts the permission request. The permission result (code 1234) leads to initSystem,
 * which calls swithToNextView when sessionLogic already reports an authenticated user. A hidden
 * environment spinner, revealed by tapping the logo with "." as the username, selects another API
 * and reapplies it to AppMain.api.
 */
package pro.dorlevia.ftl.euvic.activities

import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import javax.inject.Inject
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.adapters.ApiUrlAdapter
import pro.dorlevia.ftl.euvic.core.api.builders.RequestBuilder
import pro.dorlevia.ftl.euvic.core.config.ApiSelector
import pro.dorlevia.ftl.euvic.core.helpers.CoroutineHelper
import pro.dorlevia.ftl.euvic.core.helpers.DeviceHelper

@AndroidEntryPoint(ActivityBase::class)
class LoginActivity : Hilt_LoginActivity() {
    @Inject
    lateinit var apiSelector: ApiSelector

    val version: String = DeviceHelper.getVersion()

    private lateinit var environmentsAdapter: ApiUrlAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val btnLogo = findViewById<ImageButton>(R.id.activity_login_app_logo)
        btnLogo.setOnClickListener { onLogoClick() }

        setupEnvironmentsAdapter()

        // setUrlToDefault swallows any Throwable, so a failing URL setup never stops the screen
        // from opening; the api keeps whatever URL it had.
        setUrlToDefault()

        val btnLogin = findViewById<Button>(R.id.activity_login_login_button)

        btnLogin.setOnClickListener {
            val username = findViewById<EditText>(R.id.activity_login_username_input).text.toString()
            val password = findViewById<EditText>(R.id.activity_login_password_input).text.toString()
            val appVersion = DeviceHelper.getVersion()
            val rq = RequestBuilder.buildAuthRequest(
                    username,
                    password,
                    appVersion,
                    locale)

            // Typed logins go through authorizeWithTokenSync, while scanned logins use
            // authorizeSync; both pass an empty string as the third argument.
            CoroutineHelper.byMain {
                authLogic.authorizeWithTokenSync(this@LoginActivity, rq, "")
            }
        }

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        val toggler = findViewById<ImageView>(R.id.activity_login_toggle_password_button)
        toggler.setOnClickListener { onPasswdToggle() }

        val txtVersion = findViewById<TextView>(R.id.footer_main_app_version)
        txtVersion.text = DeviceHelper.getVersion()
        FirebaseCrashlytics.getInstance().log("AppStarted, ${DeviceHelper.getVersion()}")

        // The activity is registered as current before the permission flow starts; initSystem
        // registers it again once permissions settle.
        AppMain.instance.setCurrentActivity(this)
        checkIfSessionsEnded()
        requestPerms()
    }

    private fun setupEnvironmentsAdapter() {
        environmentsAdapter = ApiUrlAdapter(this, R.layout.list_item_apiurls, apiSelector.getApiUrls(AppMain.instance))

        val lstEnv = findViewById<Spinner>(R.id.lstEnvironments)
        lstEnv.adapter = environmentsAdapter
        findViewById<Spinner>(R.id.lstEnvironments).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) { }

            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, l: Long) {
                // Position 0 is never acted on, so choosing the first entry changes nothing and
                // leaves the spinner open.
                if (position == 0) return

                val item = environmentsAdapter.getItem(position)

                // Choosing the URL that is already selected does nothing; a different one is
                // selected by title, applied to AppMain.api, and the spinner is hidden again.
                if (item.url != apiSelector.getSelectedApiUrl(applicationContext)) {
                    apiSelector.selectApi(item.title)
                    AppMain.api.setApiUrl()
                    findViewById<Spinner>(R.id.lstEnvironments).visibility = View.GONE
                }
            }
        }
    }

    private fun checkIfSessionsEnded() {
        val sessionExpiredCalled = intent.getBooleanExtra("SESSION_EXPIRED", false)
        if (sessionExpiredCalled) {
            Toast.makeText(this, R.string.session_expired, Toast.LENGTH_LONG).show()
        }
    }

    override fun onBarcodeScanned(barcode: String) {
        // The shared flag lets only the first scan through until the login attempt ends; a scan
        // that holds no login resets it below.
        if (!AppMain.isScanned) {
            AppMain.isScanned = true
            // The field updates and the request start run on the UI thread because they set
            // EditText text.
            runOnUiThread {
                var username = ""
                var password = ""
                if (barcode != "") {
                    if (barcode.contains(';', ignoreCase = true)) {
                        // Splits at the first ';' only. For "ab;c;d", replaceAfter gives "ab;" and
                        // dropping ';' leaves "ab", while the substring after index 2 gives "c;d",
                        // so the password keeps any later semicolons.
                        username = barcode.replaceAfter(';', "").replace(";", "")
                        password = barcode.substring(barcode.indexOf(';', 0, true) + 1, barcode.length)
                    }
                }

                // A barcode without ';' or with an empty half on either side fills nothing,
                // sends no request and lets the next scan through.
                if (username != "" && password != "") {
                    findViewById<EditText>(R.id.activity_login_username_input).setText(username)
                    findViewById<EditText>(R.id.activity_login_password_input).setText(password)
                    val appVersion = DeviceHelper.getVersion()
                    val rq = RequestBuilder.buildAuthRequest(
                            username,
                            password,
                            appVersion,
                            locale)

                    CoroutineHelper.byMain {
                        authLogic.authorizeSync(this@LoginActivity, rq, "")
                    }
                } else {
                    AppMain.isScanned = false
                }
            }
        }
    }

    /**
     * Read fresh on each use as the default locale's language code, such as "en".
     */
    private val locale: String
        get() {
            return Locale.getDefault().language
        }

    /**
     * Counts re-requests. It starts at 0 and rises after each failed check, so six re-requests can
     * happen; the seventh failing result arrives with the count at 6 and goes straight to
     * initSystem without checkForUpdate.
     */
    private var requestCount = 0
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1234) {
            if (requestCount > 5) {
                initSystem()
            } else {
                if (!checkPermissions(permissions, grantResults)) {
                    requestPerms()
                    requestCount++
                } else {
                    initSystem()
                    // The update check runs only on the normal path and only while no user is
                    // authenticated.
                    if (!sessionLogic.user.isAuth) checkForUpdate()
                }
            }
        }
    }

    /**
     * Returns false only when a denied permission also gets true from checkRationale. A denial for
     * which checkRationale is false still counts as acceptable, and empty arrays yield true.
     */
    private fun checkPermissions(permissions: Array<out String>, grantResults: IntArray): Boolean {
        for (permission in permissions) {
            if (grantResults[permissions.indexOf(permission)] == PackageManager.PERMISSION_DENIED) {
                if (checkRationale(permissions[permissions.indexOf(permission)])) {
                    return false
                }
            }
        }

        return true
    }

    private fun onPasswdToggle() {
        if (findViewById<EditText>(R.id.activity_login_password_input).inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            // The value 1 is InputType.TYPE_CLASS_TEXT, so the password shows as plain text and
            // the icon changes to the "off" image. Any inputType other than the exact
            // text-password combination takes this branch on the next tap the other way.
            findViewById<EditText>(R.id.activity_login_password_input).inputType = 1
            val toggler = findViewById<ImageView>(R.id.activity_login_toggle_password_button)
            toggler.setImageResource(R.drawable.ic_visibility_off)
        } else {
            findViewById<EditText>(R.id.activity_login_password_input).inputType = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_VARIATION_PASSWORD
            val toggler = findViewById<ImageView>(R.id.activity_login_toggle_password_button)
            toggler.setImageResource(R.drawable.ic_visibility)
        }
    }

    private fun setUrlToDefault() {
        try {
            AppMain.api.setApiUrl()
        } catch (ex: Throwable) {
        }
    }

    private fun requestPerms() {
        // Below Android M runtime permissions do not exist, so no result callback will come and
        // initSystem is called directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            initSystem()
        } else {
            val permissions: ArrayList<String> = arrayListOf(
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.CAMERA)

            // API level 33 introduced the notification and media-image permissions, so they are
            // added only there.
            if (Build.VERSION.SDK_INT >= 33) {
                permissions.add(android.Manifest.permission.POST_NOTIFICATIONS)
                permissions.add(android.Manifest.permission.READ_MEDIA_IMAGES)
            }

            // The request code 1234 must match the one checked in onRequestPermissionsResult, or
            // the result is ignored.
            ActivityCompat.requestPermissions(this, permissions.toTypedArray(), 1234)
        }
    }

    override fun onResume() {
        // The API URL is reapplied on every resume, before super.onResume, so an environment
        // change is picked up when returning to the screen.
        setUrlToDefault()
        super.onResume()
    }

    private fun initSystem() {
        AppMain.instance.setCurrentActivity(this)
        AppMain.instance.container.initMedia()
        // An already authenticated user skips the login form entirely.
        if (sessionLogic.user.isAuth) swithToNextView()
    }

    private fun onLogoClick() {
        val txtUsername = findViewById<EditText>(R.id.activity_login_username_input)
        // The spinner toggles only when the username field holds exactly "."; any other text makes
        // the logo tap do nothing.
        if (txtUsername.text.toString() == ".") {
            if (findViewById<Spinner>(R.id.lstEnvironments).visibility == View.VISIBLE) {
                findViewById<Spinner>(R.id.lstEnvironments).visibility = View.GONE
            } else {
                findViewById<Spinner>(R.id.lstEnvironments).visibility = View.VISIBLE
            }
        }
    }

    override fun onBackPressed() {
        // back navigation is disabled on the login screen
    }

    companion object {
        const val TAG = "LoginActivity"
    }
}
