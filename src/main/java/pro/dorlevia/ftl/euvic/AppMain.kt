/*
 * Sets up process-wide state when the app starts and exposes it to the rest of the app. onCreate
 * initialises Hawk, applies the saved night mode and loads the stored user into the session. It
 * then installs a crash handler that restarts into the login screen on authentication failures and
 * registers the scanner, connectivity and shutdown receivers. It finishes by initialising the
 * downloader, forcing device radios on and scheduling repeating sync alarms. Database objects come
 * from one lazily created DataBaseContainer, and the companion object holds shared flags, dialog
 * queues and lazily built RxJava schedulers.
 */
package pro.dorlevia.ftl.euvic

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex

import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.orhanobut.hawk.Hawk

import dagger.hilt.android.HiltAndroidApp

import device.sdk.Control

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue

import javax.inject.Inject

import kotlin.system.exitProcess

import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.activities.LoginActivity
import pro.dorlevia.ftl.euvic.activities.UiPreferencesRepository
import pro.dorlevia.ftl.euvic.core.api.ApiProxy
import pro.dorlevia.ftl.euvic.core.config.ConfigKeys
import pro.dorlevia.ftl.euvic.core.database.DataBaseContainer
import pro.dorlevia.ftl.euvic.core.database.IContactsDb
import pro.dorlevia.ftl.euvic.core.database.IDeliveryDb
import pro.dorlevia.ftl.euvic.core.database.IDictionaryDb
import pro.dorlevia.ftl.euvic.core.database.IDocumentDb
import pro.dorlevia.ftl.euvic.core.database.IFileDb
import pro.dorlevia.ftl.euvic.core.database.IGudiesDb
import pro.dorlevia.ftl.euvic.core.database.IImageDb
import pro.dorlevia.ftl.euvic.core.database.ILocationDb
import pro.dorlevia.ftl.euvic.core.database.IMessagesDb
import pro.dorlevia.ftl.euvic.core.database.ISortedTasksDb
import pro.dorlevia.ftl.euvic.core.database.IStatusesDb
import pro.dorlevia.ftl.euvic.core.database.IWarrningDb
import pro.dorlevia.ftl.euvic.core.database.UserSettingsDb
import pro.dorlevia.ftl.euvic.core.exceptions.UserNotAuthenticatedException
import pro.dorlevia.ftl.euvic.core.helpers.DeviceHelper
import pro.dorlevia.ftl.euvic.core.helpers.LocaleHelper
import pro.dorlevia.ftl.euvic.core.helpers.dialogs.SmarterCancelDialog
import pro.dorlevia.ftl.euvic.core.logger.FileLogger
import pro.dorlevia.ftl.euvic.core.logic.NotificationLogic
import pro.dorlevia.ftl.euvic.core.logic.SessionLogic
import pro.dorlevia.ftl.euvic.core.models.ConnectionData
import pro.dorlevia.ftl.euvic.core.models.ContactNotifyQueueModel
import pro.dorlevia.ftl.euvic.core.models.NotifyQueueModel
import pro.dorlevia.ftl.euvic.core.models.PlanNotifyModel
import pro.dorlevia.ftl.euvic.core.receivers.BarcodeBrodcastRecevier
import pro.dorlevia.ftl.euvic.core.receivers.NetworkConnectionChangeRecevier
import pro.dorlevia.ftl.euvic.core.receivers.ShutDownRecevier
import pro.dorlevia.ftl.euvic.core.services.ACTION_SYNC_ALL
import pro.dorlevia.ftl.euvic.core.services.ACTION_SYNC_STATUS
import pro.dorlevia.ftl.euvic.core.services.LocationService
import pro.dorlevia.ftl.euvic.core.services.NewSyncService
import pro.dorlevia.ftl.euvic.core.services.ServiceBase
import pro.dorlevia.ftl.euvic.core.services.StatusyService

/**
 * Hilt generates Hilt_AppMain as the real base class and injects fields during super.onCreate(),
 * so apiProxy, and the companion's api that reads it, cannot be used before that call returns.
 */
@HiltAndroidApp(android.app.Application::class)
    class AppMain : Hilt_AppMain() {

        /**
         * Runs at construction, before onCreate, so the companion's instance is usable as early as
         * possible; onCreate assigns it again.
         */
        init {
            instance = this
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

        @Inject lateinit var apiProxy: ApiProxy

        /**
         * Backing field for container; it stays null until the first read of container or of any
         * database property below.
         */
        private var _container: DataBaseContainer? = null

        /**
         * Creates the container on first access and returns the same one afterwards, so every
         * database property below shares one container.
         */
        val container: DataBaseContainer
            get() {
                if (_container == null) {
                    _container = DataBaseContainer()
                }
                return _container!!;
            }

        private var _currentActivity: ActivityBase? = null

        /**
         * Yields null once the stored activity is finishing or destroyed, so callers must handle
         * null even after setCurrentActivity has been called.
         */
        val currentActivity: ActivityBase?
            get() {
                return if (_currentActivity != null && !_currentActivity!!.isFinishing && !_currentActivity!!.isDestroyed) {
                    _currentActivity
                } else {
                    null
                }
            }

        fun setCurrentActivity(activity: ActivityBase) {
            _currentActivity = activity
        }

        /**
         * Keeps the handler that was installed before ours, so crashes unrelated to authentication
         * are still passed on to it.
         */
        private var defaultUEH: Thread.UncaughtExceptionHandler? = null

        override fun onCreate() {
            super.onCreate()

            Hawk.init(this).build();
            logger.info("Application onCreate start")

            // appContext must be set before initDb and initServices, because registerAction builds
            // its Intent and AlarmManager from it.
            appContext = applicationContext
            // The night mode chosen on the profile screen holds from the start.
            AppCompatDelegate.setDefaultNightMode(UiPreferencesRepository().getNightMode(this))

            instance = this
            // appPrefix holds the package name; the !! throws if applicationContext were null at
            // this point.
            appPrefix = applicationContext!!.getPackageName()

            // Runs before the custom crash handler is installed, so an exception here reaches the
            // previous handler.
            initDb()

            defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);

            // The scanner broadcast receiver is registered only when DeviceHelper.isPm() is true.
            if (DeviceHelper.isPm()) {

                val intentFilter = IntentFilter()
                // Both actions are delivered by the device scanner SDK and handled by
                // BarcodeBrodcastRecevier.
                intentFilter.addAction("device.common.USERMSG")
                intentFilter.addAction("device.scanner.EVENT")

                val broadcastBarcodeRecevier = BarcodeBrodcastRecevier()
                registerReceiver(broadcastBarcodeRecevier, intentFilter)
            }

            val netWorkIntentFilter = IntentFilter();
            // Connectivity changes are observed through the CONNECTIVITY_ACTION broadcast.
            netWorkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)

            val networkBroadcastRecevier = NetworkConnectionChangeRecevier()
            registerReceiver(networkBroadcastRecevier, netWorkIntentFilter)


        val shutDownReceviver = ShutDownRecevier()
        val shutDownFilter = IntentFilter()
        // Listens for both shutdown and reboot, so ShutDownRecevier sees either way the device
        // goes down.
        shutDownFilter.addAction(Intent.ACTION_SHUTDOWN)
        shutDownFilter.addAction(Intent.ACTION_REBOOT)
        registerReceiver(shutDownReceviver, shutDownFilter)

        // With the database enabled, PRDownloader keeps download progress on disk so interrupted
        // downloads can resume.
        val config =
            PRDownloaderConfig.newBuilder().setDatabaseEnabled(true).build()
        PRDownloader.initialize(applicationContext, config)

        enableDataAndLocationServices()

        logger.info("Application onCreate end")

        // Called last, after the end-of-onCreate log line, so the sync alarms start only once
        // storage and receivers are ready.
        initServices()
    }

    /**
     * Only on devices where DeviceHelper.isPm() is true, it uses the device SDK to keep GPS,
     * mobile data and NFC switched on. Any exception is logged and swallowed, so onCreate
     * continues even if the SDK call fails.
     */
    fun enableDataAndLocationServices() {

        try {
            if (DeviceHelper.isPm()) {
                val ctrl = Control()
                ctrl.setGpsAlwaysOn(true)
                ctrl.setDataEnabled(true)
                ctrl.setNfcEnabled(true)
            }
        } catch (ex: Exception) {
            logger.exception("err in setGps and Data", ex)
        }
    }


        /**
         * Synchronized on the application object. If the user table has rows, the first one is
         * loaded into sessionLogic. isInitialized becomes true either way, so with an empty table
         * the flag is set while no user is loaded.
         */
        @Synchronized
        fun initDb() {

            if (userDbBase.items.any()) {
                sessionLogic.loadUserFromDb(userDbBase.items.first())
            }

            isInitialized = true
        }

        var sessionLogic = SessionLogic()

        fun clearCurrentActivity() {
        }

        /**
         * Builds a service Intent carrying the action and wraps it with request code 0. Intents
         * differing in class or action still yield distinct PendingIntents, and a repeat call with
         * an equal one replaces that alarm. Android 12 and later need an explicit mutability flag,
         * hence FLAG_MUTABLE.
         */
        private fun <T : ServiceBase> registerAction(cls: Class<T>, seconds: Long, action: String) {
            val intent = Intent(appContext, cls)

            intent.action = action

            var pendingIntent: PendingIntent
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getService(appContext, 0, intent, PendingIntent.FLAG_MUTABLE)
            } else {
                pendingIntent = PendingIntent.getService(appContext, 0, intent, 0)
            }

            val alarm = appContext?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The first run is now and the interval is 1000 × seconds ms, for example 60 gives
            // 60000 ms. RTC_WAKEUP wakes the device, and repeating alarms are inexact since API
            // 19.
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000 * seconds, pendingIntent)

        }

        override fun attachBaseContext(base: Context) {
            super.attachBaseContext(base)
            // MultiDex.install must run after super.attachBaseContext and before classes from
            // secondary dex files load.
            MultiDex.install(base)
        }

        /**
         * Every database property below forwards each read to the shared container and does no
         * caching of its own.
         */
        val userDbBase: UserSettingsDb
            get() = container.getUserDb()

        val imagesDb: IImageDb
            get() = container.getImageDb()

        val filesDb: IFileDb
            @Throws(IllegalAccessException::class, InstantiationException::class)
            get() = container.getFilesDb()

        val logger: FileLogger
            get() = container.getLogger()


        val deliveryDb: IDeliveryDb
            get() = container.getDeliveryDb()

        val sortedTaskDb: ISortedTasksDb
            @Throws(IllegalAccessException::class, InstantiationException::class)
            get() = container.getSortedTasksDb()

        val locationDb: ILocationDb
            get() = container.getLocationDb()

        val contactsDb: IContactsDb
            @Throws(IllegalAccessException::class, InstantiationException::class)
            get() = container.getContactsDb()

        val warrningDb: IWarrningDb
            get() = container.getWarningDb()

        val statusDb: IStatusesDb
            get() = container.getStatusDb()

        val config: ConfigKeys
            get() = container.getConfig()

        val docsDb: IDocumentDb
            get() = container.getDocsDb()

        val dictionariesDb: IDictionaryDb
            @Throws(IllegalAccessException::class, InstantiationException::class)
            get() = container.getDictionariesDb()

        val messageDb: IMessagesDb
            get() = container.getMessageDb()

        val gudiesDb: IGudiesDb
                get() = container.getGudiesDb()


        override fun onLowMemory() {
            // Only logs the event; no memory is freed here.
            logger.action("LOW MEMORY ERROR")
            super.onLowMemory()
        }

        override fun onTerminate() {
            // onTerminate is only invoked in emulated environments, so this log line is not
            // written when a real device kills the process.
            logger.action("APPLICATION TERMINATED")
            super.onTerminate()
        }

        override fun onConfigurationChanged(newConfig: Configuration) {
            super.onConfigurationChanged(newConfig)
            // A configuration change can reset the locale, so the app's chosen locale is applied
            // again.
            LocaleHelper.setLocale(this)
        }

        /**
         * These fields are shared by the whole process and reset to their defaults when the
         * process restarts, for example after restartApp.
         */
        companion object {

            var requestingLocationPermission = false

            var requestOnResume = false

            var isInitialized = false

            var isScanned = false

            var adrToCheck : Long = 0

            var confirmationDialogShown = false

            var doNotResumeService: Boolean = false

            var planToCheck : Int = 0

            var stopped : Boolean = false

            var canTakePhoto : Boolean = true

            var additionalTab : Int = 0

            var isProcessingComplaint = false

            /**
             * Set in init, so reading it before the application object exists throws
             * UninitializedPropertyAccessException.
             */
            lateinit var instance: AppMain

            var appContext: Context? = null

            var appPrefix: String = ""

            var adrToShow: String = ""

            var phone: String = ""

            var tag: String = ""

            var connectionData: ConnectionData = ConnectionData()

            /**
             * A blocking queue, so dialogs can be added from any thread; the three lists below are
             * plain ArrayLists.
             */
            var dialogsToShow = LinkedBlockingQueue<SmarterCancelDialog>()

            var dialogsToShowAfterResume = ArrayList<NotifyQueueModel>()

            var contactDialogsToShowAfterResume = ArrayList<ContactNotifyQueueModel>()

            var planDialogToShowAfterResume =ArrayList<PlanNotifyModel>()

            private var _scheduler: Scheduler? = null

            /**
             * Creates a fixed pool with one thread more than the processor count on first use, for
             * example 4 cores gives 5 threads. A value set through the setter replaces it.
             */
            var scheduler: Scheduler
                get() {
                    if (_scheduler == null) {
                        val coreCount = Runtime.getRuntime().availableProcessors() + 1
                        _scheduler = Schedulers.from(Executors.newFixedThreadPool(coreCount))
                    }
                    return _scheduler ?: Schedulers.from(Executors.newFixedThreadPool(1))
                }
                set(value) {
                    _scheduler = value
                }

            private var _serviceScheduler: Scheduler? = null

            /**
             * A separate fixed pool sized to the processor count, for example 4 cores gives 4
             * threads, kept apart from scheduler.
             */
            var serviceScheduler: Scheduler
                get() {
                    if (_serviceScheduler == null) {
                        val coreCount = Runtime.getRuntime().availableProcessors()
                        _serviceScheduler = Schedulers.from(Executors.newFixedThreadPool(coreCount))
                    }
                    return _serviceScheduler ?: Schedulers.from(Executors.newFixedThreadPool(1))
                }
                set(value) {
                    _serviceScheduler = value
                }

            /**
             * Reads the Hilt-injected ApiProxy of the single application instance.
             */
            val api: ApiProxy
                get() = instance.apiProxy
        }

        /**
         * Registers the app's own PhoneStateListener for signal-strength updates; any failure,
         * such as a missing telephony service, is logged instead of thrown.
         */
        private fun tryAddPhoneStateListener() {
            try {
                val telephonyManager =
                    getSystemService(TELEPHONY_SERVICE) as TelephonyManager
                telephonyManager.listen( pro.dorlevia.ftl.euvic.core.listeners.PhoneStateListener(this),
                    PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
            } catch (ex: Exception) {
                logger.exception("err in remove location from db", ex)
            }
        }

        /**
         * An authentication exception, whether thrown directly or found anywhere in the cause
         * chain, restarts into the login screen. Any other exception goes to the previous handler.
         */
        private val _unCaughtExceptionHandler = object : Thread.UncaughtExceptionHandler {
            override fun uncaughtException(thread: Thread?, ex: Throwable) {
                if (ex is UserNotAuthenticatedException) {
                    restartApp();
                } else if (checkCauses(ex)) {
                    restartApp();
                } else {
                    defaultUEH?.uncaughtException(thread, ex);
                }
                logger.exception("Uncaught exception", ex)
                logger.forceSave()
            }
        }

        /**
         * Schedules LoginActivity with the SESSION_EXPIRED extra and task-clearing flags 100 ms
         * ahead, then ends the process with status 2. The alarm opens the login screen in a fresh
         * process.
         */
        private fun restartApp() {
            val intent = Intent(this, LoginActivity::class.java)
            intent.putExtra("SESSION_EXPIRED", true)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            val pendingIntent: PendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent =  PendingIntent.getActivity(
                    baseContext, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            } else {
                pendingIntent =  PendingIntent.getActivity(
                    baseContext, 0, intent, PendingIntent.FLAG_ONE_SHOT)
            }
            val mgr = baseContext.getSystemService(ALARM_SERVICE) as AlarmManager
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent)
            exitProcess(2)
        }

        // Walks the cause chain looking for a UserNotAuthenticatedException
        private fun checkCauses(ex: Throwable): Boolean {
            var throwable: Throwable?   = ex.cause
            while (throwable != null && throwable !is UserNotAuthenticatedException) {
                   throwable = throwable.cause
            }
            return throwable is UserNotAuthenticatedException
        }

        fun startLocationService(invokingSource: String = ""){
            try {
                // Clearing doNotResumeService lets other code restart the service again after an
                // earlier stopLocationService.
                doNotResumeService = false
                val locationServiceIntent = Intent(this, LocationService::class.java)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On Android 8 and later a foreground start is required, and the service must
                    // then call startForeground promptly.
                    startForegroundService(locationServiceIntent)
                } else {
                    startService(locationServiceIntent)
                }
                logger.info("LOC SERVICE STARTED")
                // An empty source, the default, skips the second log line.
                if (invokingSource != "") {
                    logger.info("LOC SERVICE: invoking source - $invokingSource")
                }
            } catch (ex: Exception) {
                logger.exception("Error in startLocationService ($invokingSource)", ex)
            }
        }

        fun initServices() {
            logger.info("init services start")

            // Both sync services get a repeating 60-second alarm, each told apart by its own
            // action.
            registerAction(NewSyncService::class.java, 60, ACTION_SYNC_ALL)
            registerAction(StatusyService::class.java, 60, ACTION_SYNC_STATUS)

            // The notification channel is created after the alarms are registered.
            NotificationLogic.instance.createNotificationChannel()

        }

        fun stopLocationService(){
            try {
                // Setting doNotResumeService marks the stop as intentional, so code that reads the
                // flag will not restart the service.
                doNotResumeService = true
                stopService(Intent(this, LocationService::class.java))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val notificationManager =
                        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                    // On Android 8 and later the service's foreground notification is cancelled by
                    // its id, so it does not remain after the stop.
                    notificationManager.cancel(LocationService.LOCATION_NOTIFICATION_ID)
                }
                logger.info("LOC SERVICE STOPPED")
            } catch (ex: Exception) {
                logger.exception("Error in stopLocationService", ex)
            }
        }


    }
