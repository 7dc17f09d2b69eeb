/*
 * Calls LocationLogic.sendTurnOffLocation on every broadcast received, without checking the
 * intent's action.
 */
package pro.dorlevia.ftl.euvic.core.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import pro.dorlevia.ftl.euvic.core.logic.LocationLogic

class ShutDownRecevier: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent:
    Intent?) {
        LocationLogic.instance.sendTurnOffLocation()
    }

}
