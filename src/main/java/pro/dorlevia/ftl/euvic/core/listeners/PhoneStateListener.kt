package pro.dorlevia.ftl.euvic.core.listeners

import android.content.Context
import android.telephony.SignalStrength

import pro.dorlevia.ftl.euvic.AppMain

/**
 * Keeps AppMain.connectionData up to date with the mobile signal, which location reports carry.
 */
@Suppress("DEPRECATION")
class PhoneStateListener(@Suppress("UNUSED_PARAMETER") context: Context) : android.telephony.PhoneStateListener() {

    override fun onSignalStrengthsChanged(signalStrength: SignalStrength?) {
        super.onSignalStrengthsChanged(signalStrength)
        // Null leaves the last stored values in place.
        signalStrength ?: return
        // getLevel needs API 23; catching Throwable also covers a missing method on older systems.
        try {
            // Level runs from 0 (none) to 4 (great).
            AppMain.connectionData.gsmLevel = signalStrength.level
            // Anything not GSM is reported as CDMA.
            AppMain.connectionData.connectionType = if (signalStrength.isGsm) "GSM" else "CDMA"
        } catch (e: Throwable) {
            AppMain.instance.logger.exception("err in signal strength", e)
        }
    }
}
