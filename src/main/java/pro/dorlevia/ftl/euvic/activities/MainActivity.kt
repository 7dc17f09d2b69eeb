/*
 * Main menu shown after login: it fills the footer with the driver's name, number and the app
 * version, shows counters for new plans, new messages and unread warnings, and sends section taps
 * to the matching screens. Each resume starts a background upload of statuses and files and
 * redraws the counters; the first resume for a user also resets plans and status. Logging out is
 * refused while any status or shipment document is still waiting to be sent. Permission requests
 * form a chain: the general set uses code 1234, and once it is granted background location follows
 * with code 4321.
 */
package pro.dorlevia.ftl.euvic.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat

import com.google.firebase.crashlytics.FirebaseCrashlytics

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.activities.dialogFragments.AdditionalInformationDialog
import pro.dorlevia.ftl.euvic.core.helpers.CoroutineHelper
import pro.dorlevia.ftl.euvic.core.helpers.DeviceHelper
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.logic.LogLogic
import pro.dorlevia.ftl.euvic.core.logic.MessagesLogic
import pro.dorlevia.ftl.euvic.core.logic.NotificationLogic
import pro.dorlevia.ftl.euvic.core.logic.StatusLogic
import pro.dorlevia.ftl.euvic.core.logic.SyncLogic
import pro.dorlevia.ftl.euvic.core.logic.documentsLogic.ShipmentDocumentLogic

class MainActivity : ActivityBase() {

    /**
     * Counts how many times the 1234 set was asked again after a denial. It is checked before it
     * is increased, so the set is asked again at counts 0 to 5, six repeats in all. It is never
     * reset in this class and lasts for this activity instance.
     */
    private var requestCount = 0

    /**
     * Starts SyncLogic.resetPlansAndStatus on an IO coroutine and returns at once. It is called
     * from a footer logo tap and from the first resume.
     */
    private fun forceRunAction() =
            CoroutineHelper.byIO {
                SyncLogic.resetPlansAndStatus()
            }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<TextView>(R.id.footer_main_driver_number).visibility = View.VISIBLE
        findViewById<TextView>(R.id.footer_main_driver_name).visibility = View.VISIBLE

        findViewById<TextView>(R.id.footer_main_driver_name).text =
        sessionLogic.user.displayName
        findViewById<TextView>(R.id.footer_main_driver_number).text =
                sessionLogic.user.driverNumber

        // This header button is hidden here. Its handler does the same as the log-out section set
        // in onResume, but it counts every status item without filtering.
        with(findViewById<ImageView>(R.id.header_main_log_out_button))
        {
            visibility = View.GONE
            setOnClickListener {
                // runSync only starts the upload in the background. The counts below are read
                // straight away, so items still being sent count as pending.
                runSync()
                val pendingStatusesCount = AppMain.instance.statusDb.items.size
                val pendingDocsCount = ShipmentDocumentLogic().getDocsToSend().size

                // Any pending item blocks logout. For example, 2 documents and 1 status show the
                // waiting message with 3.
                if (pendingDocsCount+pendingStatusesCount > 0)
                {
                    showErrorDialog(
                            getString(R.string.uwaga),
                            getString(R.string.wait_before_logout_message, pendingDocsCount+pendingStatusesCount)) {
                        it.dismiss()
                    }
                    return@setOnClickListener
                }

                showQuestionDialog(getString(R.string.uwaga),
                        getString(R.string.pytanie_wylogowanie),
                        {
                            // The session is cleared before moving to the login screen, which also
                            // cancels all notifications.
                            sessionLogic.logout()
                            swithToBackView()
                            it.dismiss()
                        },
                        {
                            it.dismiss()
                        })
            }
        }

       findViewById<ConstraintLayout>(R.id.activity_main_orders_section)
               .setOnClickListener {
           onDeliveryClick()
       }

        // A long press compresses the logs and sends them. Progress is reported through the toast
        // callbacks in logsSendingActions.
        findViewById<ImageView>(R.id.header_main_logo).setOnLongClickListener {
            LogLogic.instance.compressLogsAndSend(applicationContext, logsSendingActions)
            true
        }

        findViewById<ConstraintLayout>(R.id.activity_main_guides_section).setOnClickListener {
            switchScreen(GuidesActivity::class.java)
        }

        findViewById<ImageView>(R.id.footer_main_logo)
                .setOnClickListener {
                    forceRunAction()
                }
        findViewById<ConstraintLayout>(R.id.activity_main_warnings_section)
               .setOnClickListener {
            switchScreen(WarningsActivity::class.java)
           }

        findViewById<ConstraintLayout>(R.id.activity_main_messages_section)
               .setOnClickListener {
            switchScreen(MessagesActivity::class.java)
           }

        findViewById<TextView>(R.id.footer_main_app_version).text =
                DeviceHelper.getVersion()
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        setupProfileView()
        // With any plans in the session, onCreate stops here, so the login message and the update
        // check are skipped for this activity instance.
        if(sessionLogic.plans.any())
            return

        checkIfShouldShowMessage(intent)
        checkForUpdate()
    }

    private fun setupProfileView() {
        findViewById<ImageView>(R.id.header_main_profile).setOnClickListener {
            switchScreen(ProfileActivity::class.java)
        }
    }

    /**
     * On Android Q and later, background location is asked only once fine location is granted and
     * checkRationale agrees. Code 4321 sends the result back to the branch that calls this method
     * again if the permission is still refused. In every other case, fine location is asked with
     * code 1234, so a denial there counts toward requestCount.
     */
    private fun requestBackgroundLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && checkRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                        4321
                )
                return
            }
        }
        if(checkRationale(Manifest.permission.ACCESS_FINE_LOCATION))
            ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    1234
            )
    }

    /**
     * Asks for location, storage and camera, and on Tiramisu and later also for notifications and
     * media images. Below M nothing is asked. This method is also passed as a callback to
     * AdditionalInformationDialog.
     */
    internal fun requestPerms() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissionsLocation = arrayListOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            )

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionsLocation.add(Manifest.permission.POST_NOTIFICATIONS)
                permissionsLocation.add(Manifest.permission.READ_MEDIA_IMAGES)
            }

            ActivityCompat.requestPermissions(this, permissionsLocation.toTypedArray(), 1234)
        }
    }

    /**
     * Returns null when there is no intent. The dialog opens only when the SOURCE extra is exactly
     * "LoginActivity" and the user's message is not empty. onCreate reaches this only when the
     * session has no plans.
     */
    private fun checkIfShouldShowMessage(intent: Intent?) = intent?.run {
        if (getStringExtra("SOURCE") == "LoginActivity")
            if (sessionLogic.user.additionalInfoMessage.isNotEmpty())
                showInformationDialog(sessionLogic.user.additionalInfoMessage)
    }

    private fun showInformationDialog(additionalInfoMessage: String) {
        // Passes requestPerms to the dialog, so the permission request is started from the
        // dialog's flow and not from here.
        AdditionalInformationDialog().show(supportFragmentManager, "", additionalInfoMessage, ::requestPerms)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // For code 4321, a result that fails the check asks for background location again, with no
        // counter to stop it.
        if (requestCode == 4321) {
            if (!checkPermissions(permissions, grantResults))
                requestBackgroundLocation()
        } else if (requestCode == 1234) {
            // Stop asking again after a few denied attempts
            if (requestCount > 5)
                return
            if (!checkPermissions(permissions, grantResults)) {
                requestPerms()
                requestCount++
            } else {
                requestBackgroundLocation()
                // The update check after a grant runs only for a user whose isAuth is false.
                if (!sessionLogic.user.isAuth) {
                    checkForUpdate()
                }
            }
        }
    }

    /**
     * Returns false at the first permission that was denied and for which checkRationale is true.
     * A denial where checkRationale is false does not fail the check. For example, [FINE, CAMERA]
     * with [GRANTED, DENIED] gives false only if checkRationale(CAMERA) is true.
     */
    private fun checkPermissions(permissions: Array<String>, grantResults: IntArray): Boolean {
        permissions.forEach {
            val ind = permissions.indexOf(it)
            if (grantResults[ind] == PackageManager.PERMISSION_DENIED
                    && checkRationale(permissions[ind]))
                return false
        }
        return true
    }

    /**
     * A new set of four callbacks is built on each read. Each callback posts a toast with its own
     * string for one stage of sending the logs.
     */
    private val logsSendingActions: LogLogic.LogsSendingActions
        get() {
            return LogLogic.LogsSendingActions (
            { showToast(getString(R.string.logs_sending_started)) },
             { showToast(getString(R.string.sending_logs_inprogress)) },
             { showToast(getString(R.string.sending_logs_end_succesfully)) },
             { showToast(getString(R.string.sending_logs_failed)) },
            )
        }

    /**
     * Goes through runOnUiThread so the log callbacks can be called from any thread. The toast
     * uses the application context, not this activity.
     */
    private fun showToast(message: String, duration: Int = Toast.LENGTH_SHORT) =
        runOnUiThread {
            Toast.makeText(AppMain.appContext, message, duration).show()
        }

    @SuppressLint("HardwareIds")
    override fun onResume() {
        super.onResume()
        // Only the first resume after login resets plans, sets the Crashlytics user id to
        // driverId, and then clears the flag so later resumes skip this step.
        if (sessionLogic.user.isFirstActivityRun) {
            forceRunAction()
            FirebaseCrashlytics.getInstance().setUserId(sessionLogic.user.driverId.toString())
            sessionLogic.user.isFirstActivityRun = false
        }
        openPowerSettings()
        refreshLayout()
        // When isBatteryInfoDialog() returns true, this resume sets no listener on the log-out
        // section.
        if (!isBatteryInfoDialog()) {
            findViewById<ConstraintLayout>(R.id.activity_main_log_out_section)
                .setOnClickListener {
                runSync()
                // Null entries, and statuses whose userId is 0 or driverId is 0, do not block
                // logout. For example, three statuses where one has driverId 0 give 2 pending.
                val pendingStatuses = AppMain.instance.statusDb.items.filterNotNull().filter { it.userId != 0 && it.driverId != 0L }
                val pendingDocs = ShipmentDocumentLogic().getDocsToSend().filterNotNull()
                val pendingCount = pendingStatuses.size + pendingDocs.size

                if (pendingCount > 0) {

                // Both pending lists are written to the log before the dialog opens, so any
                // blocked logout leaves a record of what was waiting.
                AppMain.instance.logger.info("Statuses to send dump: ${pendingStatuses.joinToString(prefix = "[", postfix = "]", separator = " | ") { it.toString()}}")
                AppMain.instance.logger.info("Docs to send dump: ${pendingDocs.joinToString(prefix = "[", postfix = "]", separator = " | ") { it.toString()}}")

                showErrorDialog(
                                getString(R.string.uwaga),
                                getString(R.string.wait_before_logout_message, pendingCount)) {
                            it.dismiss()
                        }
                        return@setOnClickListener
                    }

                            showQuestionDialog(
                                    getString(R.string.uwaga),
                                    getString(R.string.pytanie_wylogowanie),
                                    {
                                        sessionLogic.logout()
                                        swithToBackView()
                                    it.dismiss()
                            },
                                {
                                    it.dismiss()
                            })
                        }
                     }
        // Every resume starts an upload, whether or not the log-out listener was set.
        runSync()
    }

    /**
     * Inside one IO block, statuses are sent first and files are synced after that, in that order.
     */
    private fun runSync() = CoroutineHelper.byIO {
        StatusLogic.sendStatusesSync()
        SyncLogic.syncFiles()
    }
    @Synchronized
    override fun refreshLayout() {
        super.refreshLayout()
        if (isMainThread())
            runRefreshLayout()
        else runOnUiThread {
            runRefreshLayout()
        }
    }

    private fun runRefreshLayout() {
        // Any exception while counting or updating is swallowed, so the counters can keep their
        // old values.
        try {
            val newOrders = DeliveryLogic.instance.countOfNewPlans
            // A zero order count hides the badge with GONE, which removes its space. Messages and
            // warnings below clear their text and use INVISIBLE, which keeps their space.
            if (newOrders > 0) {
                findViewById<TextView>(R.id.activity_main_orders_count).visibility = View.VISIBLE
                findViewById<TextView>(R.id.activity_main_orders_count).text = newOrders.toString()
            } else {
                findViewById<TextView>(R.id.activity_main_orders_count).visibility = View.GONE
            }
            findViewById<TextView>(R.id.activity_main_orders_count).refreshDrawableState()

            val newMessages = MessagesLogic.instance.countOfNewMessages()

            if (newMessages > 0) {
                findViewById<TextView>(R.id.activity_main_messages_count).visibility = View.VISIBLE
                findViewById<TextView>(R.id.activity_main_messages_count).text = newMessages.toString()
            } else {
                findViewById<TextView>(R.id.activity_main_messages_count).text = ""
                findViewById<TextView>(R.id.activity_main_messages_count).visibility = View.INVISIBLE
            }

            // Warnings are counted as those whose isReaded is false.
            val newWarrnings = AppMain.instance.warrningDb.items.count { !it.isReaded }

            if (newWarrnings > 0) {
                findViewById<TextView>(R.id.activity_main_warnings_count).visibility = View.VISIBLE
                findViewById<TextView>(R.id.activity_main_warnings_count).text = newWarrnings.toString()
            } else {
                findViewById<TextView>(R.id.activity_main_warnings_count).text = ""
                findViewById<TextView>(R.id.activity_main_warnings_count).visibility = View.INVISIBLE
            }
        }
        catch (e: Exception) {
        }
    }

    override fun swithToBackView() {
        switchScreen(LoginActivity::class.java)
        NotificationLogic.instance.cancelAllNotifications()
    }

    /**
     * Left empty, so the back button does nothing on this screen.
     */
    override fun onBackPressed() {
    }

    private fun onDeliveryClick() {
        switchScreen(DeliveryActivity::class.java)
    }

}
