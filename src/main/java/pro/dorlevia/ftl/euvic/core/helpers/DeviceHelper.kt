/*
 * Answers static queries about the device: battery-optimization exemption, IMEI, GSM cell id and
 * area code, Wi-Fi or mobile connectivity, app and OS versions, maker and model, battery level and
 * charging state, and radio generation. Most methods do not take a context; they reach one through
 * AppMain (the current activity or appContext). Many wrap their work in try/catch and return a
 * fallback of an empty string, 0, false or -1 instead of throwing. The methods share no state and
 * may be called in any order.
 */
package pro.dorlevia.ftl.euvic.core.helpers

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.telephony.TelephonyManager
import android.telephony.gsm.GsmCellLocation
import pro.dorlevia.ftl.euvic.AppMain
import java.util.Locale

@Suppress("DEPRECATION")
class DeviceHelper {
    companion object {
        fun gpsEnabled(): Boolean {
            return false
        }

        /**
         * True only on API 23 or later when the package is not exempt from battery optimizations;
         * a null appCtx or an older API gives false. The PowerManager comes from AppMain's
         * context, while the package name comes from appCtx.
         */
        fun checkBatteryOptimized(appCtx:Context?):Boolean {
            if(appCtx == null) return  false
            var optimized = false
            val pm = AppMain.instance.applicationContext?.getSystemService(Context.POWER_SERVICE) as PowerManager

            if(Build.VERSION.SDK_INT >= 23)
                optimized = !pm.isIgnoringBatteryOptimizations(appCtx.packageName);

            return optimized
        }

        fun getImei(): String {
            // Prefers the current activity as context and falls back to AppMain.appContext; API 26
            // and later read imei, older versions read deviceId, and a null manager or any thrown
            // error yields an empty string.
            try {
                var context: Context? = AppMain.instance.currentActivity
                if(context == null) context = AppMain.appContext
                val mTelephonyManager = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                val imei = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) mTelephonyManager?.imei ?: "" else mTelephonyManager?.deviceId ?: ""
                return imei
            } catch (e:Throwable){
                return ""
            }
        }

        fun getCID():Int {
            // With no current activity, or a cell location that is null or not GSM, the cast
            // throws and the catch turns it into 0, so 0 also means unknown.
            try {
                val telephonyManager = AppMain.instance.currentActivity?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val cl = telephonyManager.cellLocation as GsmCellLocation
                return cl.cid
            } catch (e: Throwable){
            }
            return 0
        }

        fun getLAC():Int {
            // Same lookup and fallback as getCID, but returns the location area code.
            try {
                val telephonyManager = AppMain.instance.currentActivity?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val cl = telephonyManager.cellLocation as GsmCellLocation
                return cl.lac
            } catch (e: Throwable){
            }
            return 0
        }

        fun getWiFiState(): Boolean {
            // True only when the active network is connected and of TYPE_WIFI; no active network,
            // a null appContext (the !! throws) or any other failure gives false.
            try {
                var netInfo = getNetworkInfo(AppMain.appContext!!)
                if (netInfo == null) return false
                else if (netInfo.isConnected && netInfo.type == ConnectivityManager.TYPE_WIFI) return true
                else return false
            } catch (e: Throwable) {
            }
            return false
        }

        fun getVersion():String {
            // Returns an empty string when the app context or its package manager is unavailable.
            val pInfo = AppMain.appContext?.packageManager?.getPackageInfo(AppMain.appContext?.packageName ?: "", 0) ?: return ""
            return pInfo.versionName
        }

        fun getSystemVersion(): String {
            var systemVersion = ""
            try {
                var baseOS = Build.VERSION.CODENAME
                var releaseOS = Build.VERSION.RELEASE
                // Joins codename and release with a space, e.g. "REL 10" on a release build.
                systemVersion = "$baseOS $releaseOS"
            } catch (e: Throwable) {
            }
            return systemVersion
        }

        fun getManufacturerAndModel():String
        {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            // The check is case-sensitive, so the maker is not repeated when the model already
            // starts with it: maker "Maker" with model "Maker X1" gives "Maker X1", and with model
            // "X1" gives "Maker X1".
            if (model.startsWith(manufacturer))
                return model
            else
            {
                return manufacturer+" "+model
            }
        }

        fun isPm(): Boolean {
            return Build.MANUFACTURER.toLowerCase(Locale.getDefault()) == "pointmobile"
        }

        fun getApiLevel(): Int {
            try {
                return Build.VERSION.SDK_INT
            } catch (e:Throwable){
            }
            return -1
        }

        /**
         * Same checks and fallbacks as getWiFiState, but for TYPE_MOBILE.
         */
        fun getMobileState(): Boolean {
            try {
                var netInfo = getNetworkInfo(AppMain.appContext!!)
                if (netInfo == null) return false
                else if (netInfo.isConnected && netInfo.type == ConnectivityManager.TYPE_MOBILE) return true
                else return false
            } catch (e: Throwable) {
            }
            return false
        }

        private fun getNetworkInfo(context: Context):NetworkInfo? {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return cm.activeNetworkInfo
        }

        fun batteryPercent(): String {
            var batteryPct = ""
            try {
                val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast
                // returns its last intent without subscribing; if there is no intent, the result
                // is an empty string.
                val batteryStatus = AppMain.appContext?.registerReceiver(null, ifilter ) ?: return batteryPct
                val level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                // Scales the level to 100 and floors it, then returns it as a Double string: level
                // 57 of scale 100 gives "57.0".
                val batteryPctN = level.toDouble() * 100.0 / scale.toDouble()
                try {
                    batteryPct = Math.floor(batteryPctN).toString()
                } catch (e:Throwable){
                }
            } catch (e :Throwable){
            }
            return batteryPct
        }

        fun isCharging(): Boolean {
            try {
                val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                val batteryStatus = AppMain.appContext?.registerReceiver(null, intentFilter)
                // A null intent leaves status null, which matches no plug constant, so the result
                // is false; an unplugged status of 0 also gives false.
                val status: Int? = batteryStatus?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
                val usbCharge = status == BatteryManager.BATTERY_PLUGGED_USB
                val acCharge = status == BatteryManager.BATTERY_PLUGGED_AC
                val wirelessCharge = status == BatteryManager.BATTERY_PLUGGED_WIRELESS
                return(usbCharge || acCharge || wirelessCharge)
            } catch (e: Throwable) {
            }
            return false
        }

        fun getNetworkType(context: Context): String {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Maps the radio technology to a generation label; any type not listed, including
            // unknown, gives "-".
            when (tm.networkType) {
                TelephonyManager.NETWORK_TYPE_1xRTT -> return "2G"
                TelephonyManager.NETWORK_TYPE_CDMA -> return "2G"
                TelephonyManager.NETWORK_TYPE_EDGE -> return "2G"
                TelephonyManager.NETWORK_TYPE_EHRPD -> return "3G"
                TelephonyManager.NETWORK_TYPE_EVDO_0 -> return "3G"
                TelephonyManager.NETWORK_TYPE_EVDO_A -> return "3G"
                TelephonyManager.NETWORK_TYPE_EVDO_B -> return "3G"
                TelephonyManager.NETWORK_TYPE_GPRS -> return "2G"
                TelephonyManager.NETWORK_TYPE_HSDPA -> return "3G"
                TelephonyManager.NETWORK_TYPE_HSPA -> return "3G"
                TelephonyManager.NETWORK_TYPE_HSPAP -> return "3G"
                TelephonyManager.NETWORK_TYPE_HSUPA -> return "3G"
                TelephonyManager.NETWORK_TYPE_IDEN -> return "2G"
                TelephonyManager.NETWORK_TYPE_LTE -> return "4G"
                TelephonyManager.NETWORK_TYPE_UMTS -> return "3G"
                // Unknown
                TelephonyManager.NETWORK_TYPE_UNKNOWN -> return "-"
                else -> return "-"
            }
        }
    }
}
