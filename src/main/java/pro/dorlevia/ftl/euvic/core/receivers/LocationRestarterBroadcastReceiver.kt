/*
 * Restarts the location service on any broadcast it receives, ignoring context and intent, unless
 * AppMain.doNotResumeService is set.
 */
package pro.dorlevia.ftl.euvic.core.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import pro.dorlevia.ftl.euvic.AppMain

class LocationRestarterBroadcastReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if(!AppMain.doNotResumeService) {
            AppMain.instance.startLocationService("LocationRestarterBroadcastReceiver.onReceive")
        }
    }

}
