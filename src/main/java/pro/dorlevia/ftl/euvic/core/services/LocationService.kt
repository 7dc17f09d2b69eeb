/*
 * Runs a foreground service that holds a partial wake lock and receives fused location updates at
 * the GPS interval stored in Hawk. Each update first passes a two-minute throttle in the callback.
 * It is then turned into a LocationModel with device, battery and radio data and queued in the
 * location database. Every queued location is then sent in turn, and each is removed once the API
 * returns a response. The companion holds the running instance and the time of the last accepted
 * fix. On destroy the service releases its wake lock, stops the updates and broadcasts to
 * LocationRestarterBroadcastReceiver.
 */
package pro.dorlevia.ftl.euvic.core.services

import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.orhanobut.hawk.Hawk

import java.io.IOException
import java.util.Calendar

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.core.api.builders.RequestBuilder
import pro.dorlevia.ftl.euvic.core.api.responseModels.LocationResponse
import pro.dorlevia.ftl.euvic.core.helpers.CoroutineHelper
import pro.dorlevia.ftl.euvic.core.helpers.DeviceHelper
import pro.dorlevia.ftl.euvic.core.helpers.LocaleHelper
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.models.IntervalsConfig
import pro.dorlevia.ftl.euvic.core.models.LocationModel
import pro.dorlevia.ftl.euvic.core.receivers.LocationRestarterBroadcastReceiver
import pro.dorlevia.ftl.euvic.core.receivers.NotificationsActionReceiver

class LocationService : Service() {
    companion object {
        fun forceRun() {
            logger.info("LOCATION_SERVICE forceRun")
        }

        private val logger = AppMain.instance.logger
        /**
         * Set to the running service in onCreate.
         */
        var instance: LocationService? = null

        private const val CHANNEL_ID = "sa_location_channel"
        const val LOCATION_NOTIFICATION_ID = 62012

        /**
         * Time of the last fix passed on for sending. It is null until the first one, so the first
         * fix is never throttled.
         */
        private var lastLocSent: Calendar? = null
    }

    /**
     * Created and acquired in startRequestingLocations, and released in onDestroy only if it is
     * still held.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * Created on first use, by either startLocationUpdates or removeFusedRequests.
     */
    val fusedLocationClient: FusedLocationProviderClient by lazy { LocationServices.getFusedLocationProviderClient(this) }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context through LocaleHelper.setLocale, so strings read later, such as
        // the notification texts, come from the returned context.
        super.attachBaseContext(LocaleHelper.setLocale(newBase))
    }

    override fun onCreate() {
        try {
            instance = this
            // The service goes foreground at once in onCreate. If that fails, the error is only
            // logged and location requests still start below.
            startForeground(LOCATION_NOTIFICATION_ID, createNotification())
        } catch (e: Exception) {
            logger.exception("Error LOCATION_SERVICE onCreate", e)
        }
        // Both location updates (given a location permission) and the wake lock start here, and
        // onDestroy releases both.
        startRequestingLocations()
        logger.info("LOCATION_SERVICE onCreate")
    }

    override fun onDestroy() {
        logger.info("LOCATION_SERVICE onDestroy")
        super.onDestroy()
        wakeLock?.apply { if (isHeld) release() }
        stopForeground(true)
        removeFusedRequests()
        // Sent on every destroy, after updates have been removed.
        sendBroadcast(Intent(this, LocationRestarterBroadcastReceiver::class.java))
    }

    private fun removeFusedRequests() {
        try {
            // Passes the same lazy callback object that startLocationUpdates registered, so
            // removal matches the registration. Any failure is only logged.
            fusedLocationClient.removeLocationUpdates(locationCallback)
        } catch (e: Throwable) {
            AppMain.instance.logger.exception("removeFusedRequests", e)
        }
    }

    override fun onBind(intent: Intent): IBinder {
        TODO("Not yet implemented")
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        val config = Hawk.get("intervalsConfig", IntervalsConfig.getDefault())

        // Intervals above three minutes allow updates up to one minute sooner
        val locationRequest: LocationRequest? = LocationRequest.create()?.apply {
            interval = config.gpsInterval
            // For example, a gpsInterval of 300000 ms gives a fastestInterval of 240000 ms, while
            // 180000 ms or less keeps both equal.
            fastestInterval = if (config.gpsInterval  > 3 * 60 * 1000) config.gpsInterval - (1 * 60000) else config.gpsInterval
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }

        if (ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                &&
                ActivityCompat.checkSelfPermission(
                        this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without either location permission the request would throw, so it is not issued.
            logger.warn("Error in startLocationUpdates - permissions not granted")
            return
        }
        // Updates arrive on the main looper, so the callback runs on the main thread and hands the
        // conversion and upload to IO in convertAndSendLocation.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
    }

    private fun createNotification(): Notification {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, "EUVIC-FTL - LOKALIZACJA",
                    NotificationManager.IMPORTANCE_DEFAULT)
            channel.setShowBadge(false)

            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }

        val resId = if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) R.mipmap.ic_launcher else R.drawable.ic_location_on

        val intent = Intent(applicationContext, NotificationsActionReceiver::class.java)

        intent.action = "DEFAULT"
        val pIntent = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            // The request code is the current time in milliseconds cut down to an Int.
            PendingIntent.getBroadcast(applicationContext, Calendar.getInstance().timeInMillis.toInt(), intent, PendingIntent.FLAG_IMMUTABLE)
        else
            PendingIntent.getBroadcast(applicationContext, Calendar.getInstance().timeInMillis.toInt(), intent, PendingIntent.FLAG_IMMUTABLE)

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(resId)
                .setContentIntent(pIntent)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setContentTitle(getString(R.string.application_name))
                .setContentText(getString(R.string.location_service_notification_message))
                .build()

        return notification
    }

    private fun startRequestingLocations() {
        startLocationUpdates()

        val mgr = getSystemService(Context.POWER_SERVICE) as PowerManager
        // A partial wake lock keeps the CPU running while the screen may be off.
        wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LocationService::lock")

        // Acquired without a timeout, so it stays held until onDestroy releases it.
        wakeLock?.acquire()

        logger.debug("WAKELOCK STARTED")
    }

    private val locationCallback by lazy {
        return@lazy object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                if (locationResult == null) {
                    logger.warn("WARN onLocationResult: locationResult is null")
                    return
                }
                // Copies lastLocSent into a new Calendar, so adding two minutes below does not
                // change the stored time.
                val lastLocSentCal = if (lastLocSent != null) Calendar.getInstance().apply { time = lastLocSent!!.time } else null

                lastLocSentCal?.apply {
                    val now = Calendar.getInstance()
                    add(Calendar.MINUTE, 2)

                    // With the last send at 10:00:00, a fix at 10:01:30 is before 10:02:00 and is
                    // dropped. A fix at 10:02:00 or later goes through.
                    if (now < this) {
                        logger.debug("LOC TOO EARLY - NOT SENDING ${locationResult.lastLocation}")
                        return
                    }
                }

                logger.debug("TO CONVERT AND SEND LOC ${locationResult.lastLocation}")

                // The time is recorded before sending, so a failed upload still starts a new
                // two-minute window.
                lastLocSent = Calendar.getInstance()

                convertAndSendLocation(locationResult.lastLocation)
            }
        }
    }

    /**
     * Runs on IO. A null model or a user id of 0 drops the fix without storing it. Storing before
     * sending keeps the fix queued if the upload fails.
     */
    internal fun convertAndSendLocation(loc: Location) = CoroutineHelper.byIO {
        try {
            val location = convertLocation(loc)
            if (location == null || location.userId == 0) {
                logger.warn("Current user is null - return")
                return@byIO
            }

            AppMain.instance.locationDb.add(location)
            AppLogic.instance.lastLocation = location
            sendLocations()
        } catch (e: Exception) {
            logger.exception("Error in convertAndSendLocation", e)
        }
    }

    /**
     * Synchronized on the service instance, so two IO jobs never walk the queue at the same time.
     */
    @Synchronized
    private fun sendLocations() {
        logger.debug("SEND LOC START")
        var response: LocationResponse? = null
        // Iterates over a copy, so entries can be removed from the database during the loop.
        for (location in AppMain.instance.locationDb.items.toList()) {
            try {
                response = AppMain.api.sendLocationSync(RequestBuilder.buildLocationRequest(location))

                if (response != null) {
                    logger.info("LOC SENT LAT:${location.lat} LON: ${location.lon}")
                    AppMain.instance.locationDb.remove(location)
                }
            } catch (e: IOException) {
                // An IOException ends the whole pass without logging. The current location and all
                // later ones stay queued for the next call.
                return
            } catch (e: Throwable) {
                logger.exception("err in processing location request", e)
            }
            if (response == null) {
                logger.warn("LOC  LAT:${location.lat} LON: ${location.lon}")
            }
        }
    }

    private fun convertLocation(loc: Location): LocationModel? {
        // The first user in the user database takes precedence over the session user.
        val user = if (AppMain.instance.userDbBase.items.firstOrNull() != null)
            AppMain.instance.userDbBase.items.firstOrNull()
        else
            AppLogic.instance.sessionLogic.user

        val userId = user?.userId

        if (userId != 0) {
            return LocationModel().apply {
                imei = DeviceHelper.getImei()
                isMobileDataOn = DeviceHelper.getMobileState()
                isWifOn = DeviceHelper.getWiFiState()
                lat = loc.latitude
                lon = loc.longitude
                provider = loc.provider ?: ""
                speed = loc.speed
                accuracy = loc.accuracy
                cid = DeviceHelper.getCID()
                lac = DeviceHelper.getLAC()
                this.userId = userId!!
                // The battery text is parsed as a double and truncated, so "87.0" becomes 87. Text
                // that can't be parsed gives 0.
                batteryPercent = DeviceHelper.batteryPercent().toDoubleOrNull()?.toInt() ?: 0
                isCharging = DeviceHelper.isCharging()
                satellitesInUse = AppMain.connectionData.satellitesInUse
                satellitesTotal = AppMain.connectionData.totalSatellites
                signalStrength = AppMain.connectionData.gsmLevel
                signalType = AppMain.connectionData.connectionType
            }
        }

        return null
    }
}
