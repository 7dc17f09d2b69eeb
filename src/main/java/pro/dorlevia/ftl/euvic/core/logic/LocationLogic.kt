package pro.dorlevia.ftl.euvic.core.logic

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import java.io.IOException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.activities.LOCATION_SETTINGS_INTENT
import pro.dorlevia.ftl.euvic.activities.LoginActivity
import pro.dorlevia.ftl.euvic.core.api.builders.RequestBuilder
import pro.dorlevia.ftl.euvic.core.api.responseModels.LocationResponse
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper
import pro.dorlevia.ftl.euvic.core.helpers.DeviceHelper
import pro.dorlevia.ftl.euvic.core.models.LocationModel

class LocationLogic : LogicBase() {

    companion object {
        val instance: LocationLogic by lazy { Holder.instance }
        var dialogShowed = false
    }

    private object Holder {
        val instance = LocationLogic()
    }

    /**
     * A single thread runs every save in order, so lastLocation and the store are not written by
     * two saves at once.
     */
    private val threadPool = newSingleThreadContext("LOCATION POOL")
    private val handler = CoroutineExceptionHandler { _, exception ->
        AppMain.instance.logger.exception("err in save loc", exception)
    }
    private val ctx = threadPool + handler

    /**
     * A null location returns at once without touching lastLocation or the store. Errors are
     * logged and never reach the caller.
     */
    fun saveLocation(loc: Location?): Job {
        return GlobalScope.launch(ctx) {
            try {
                loc ?: return@launch
                val model = convertLocation(loc)
                AppLogic.instance.lastLocation = model
                AppMain.instance.locationDb.add(model)
                AppMain.instance.logger.info("LOCATION_SERVICE GPS SAVE: $loc")
            } catch (ex: Throwable) {
                AppMain.instance.logger.exception("err in save location ex", ex)
            }
        }
    }

    fun locationEnabled(): Boolean {
        // The cast throws if the application context is null; only the provider query below is
        // guarded.
        val locationManager = AppMain.instance.applicationContext?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return try {
            // True when either GPS or network provider is enabled, false if the query fails.
            locationManager.getProviders(true).any { it == LocationManager.GPS_PROVIDER || it == LocationManager.NETWORK_PROVIDER }
        } catch (ex: OutOfMemoryError) {
            false
        } catch (ex: Exception) {
            false
        }
    }

    fun convertLocation(loc: Location): LocationModel {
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
            // userId falls back to 0 when no user is stored, and sendLocations never sends such
            // rows to a signed-in user with a real id.
            userId = AppMain.instance.userDbBase.items.firstOrNull()?.userId ?: 0
            // A battery string that won't parse gives 0; a decimal such as "57.8" becomes 57.
            batteryPercent = DeviceHelper.batteryPercent().toDoubleOrNull()?.toInt() ?: 0
            isCharging = DeviceHelper.isCharging()

            satellitesInUse = AppMain.connectionData.satellitesInUse
            satellitesTotal = AppMain.connectionData.totalSatellites
            signalStrength = AppMain.connectionData.gsmLevel
            signalType = AppMain.connectionData.connectionType
        }
    }

    /**
     * Never throws; when any lookup fails the result is a blank LocationModel, not null.
     */
    fun getLastKnownLocation(context: Context): LocationModel {
        val mLocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var result: LocationModel = LocationModel()
        try {
            val gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)!!
            val networkLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)!!
            // On equal accuracy the network fix wins. If either provider has no fix, the !! throws
            // and the empty model is returned instead.
            result =
                    if (gpsLocation.accuracy < networkLocation.accuracy) convertLocation(gpsLocation)
                    else convertLocation(networkLocation)
        } catch (ex: Throwable) {
            AppMain.instance.logger.exception("Error in getLastKnownLocation", ex)
        }
        return result
    }

    fun sendTurnOffLocation() {
        // Without a previous fix there is nothing to send, so the shutdown notice is skipped.
        val model = AppLogic.instance.lastLocation ?: return
        // This changes the shared lastLocation object itself, not a copy.
        model.currDate = DateHelper.utcCalendar()
        model.phoneTurnOff = true
        try {
            AppMain.api.sendLocationSync(RequestBuilder.buildLocationRequest(model))
        } catch (ex: Throwable) {
            AppMain.instance.logger.exception("{ERROR] in sendTurnOffLocation", ex)
        }
    }

    fun sendLocations() {
        try {
            // The snapshot copy lets remove() run on the store while this list is walked.
            val requests = AppMain.instance.locationDb.items.toList().filter {
                it.userId == sessionLogic.user.userId &&
                        it.tries < sessionLogic.maximumRequestTries
            }

            for (request in requests) {
                var resp: LocationResponse? = null
                do {
                    request.tries += 1
                    try {
                        resp = AppMain.api.sendLocationSync(RequestBuilder.buildLocationRequest(request))
                        if (resp != null)
                            AppMain.instance.logger.info("LOC SENT LAT:${request.lat} LON: ${request.lon}")
                    } catch (ignore: IOException) {
                        break
                    } catch (ex: Throwable) {
                        AppMain.instance.logger.exception("err in processing location request", ex)
                    }
                } while (resp == null && request.tries <= 3)

                // Only a non-null response removes the item, so failed items stay stored with
                // their tries raised until the filter above drops them.
                if (resp != null) {
                    AppMain.instance.locationDb.remove(request)
                }
            }
        } catch (ex: Throwable) {
            AppMain.instance.logger.exception("err in processing location requests", ex)
        }
    }

    fun displayGpsDialog() {
        val activity = AppMain.instance.currentActivity
        if (activity is LoginActivity) {
            return
        }
        // Login is skipped above; with no current activity nothing is shown and dialogShowed stays
        // unchanged.
        if (activity != null)
            activity.runOnUiThread {
                val title = activity.getString(R.string.uwaga)
                val message = activity.getString(R.string.gps_dialog_text)

                activity.showInfoDialog(
                    title,
                    message
                ) { activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_SETTINGS_INTENT) }
                // Set when the dialog is posted on the UI thread, not when the user acts on it.
                dialogShowed = true
            }
    }

    /**
     * Returns true only when every permission needed for this SDK level is already granted; any
     * other path asks for it and returns false.
     */
    fun checkPermissions(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                var permRequired = false
                for (p in permissions) {
                    // Once one permission is missing the rest are not checked; the flags are set
                    // once.
                    if (!permRequired) {
                        if (ContextCompat.checkSelfPermission(appMain.applicationContext, p) != PackageManager.PERMISSION_GRANTED) {
                            permRequired = true
                            AppMain.requestingLocationPermission = true
                            AppMain.requestOnResume = true
                        }
                    }
                }
                if (permRequired) {
                    // While stopped no dialog is shown; requestOnResume, set above, asks again
                    // later.
                    if (AppMain.stopped) {
                        return false
                    } else {
                        val currentActivity = AppMain.instance.currentActivity ?: return false
                        var permRequestBlocked = false
                        for (p in permissions)
                            if (currentActivity.checkRationale(p)) {
                                permRequestBlocked = true
                                break
                            }
                        // With no rationale to show for any permission, the user is sent to the
                        // app settings instead of a request.
                        if (!permRequestBlocked) {
                            currentActivity.showAppSettingsDialog()
                            return false
                        }
                        // Fine location is asked for first; background is asked for only after
                        // fine is granted.
                        if (ContextCompat.checkSelfPermission(appMain.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            currentActivity.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) { }
                        } else
                            currentActivity.checkPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) { }
                    }
                    return false
                }
            } else {
                val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
                if (ContextCompat.checkSelfPermission(appMain.applicationContext, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    AppMain.requestingLocationPermission = true
                    AppMain.requestOnResume = true
                    if (AppMain.stopped) {
                        AppMain.requestOnResume = true
                    } else {
                        AppMain.instance.currentActivity?.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) { }
                    }
                    return false
                } else
                    return true
            }
        }
        return true
    }
}
