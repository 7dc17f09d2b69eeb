/*
 * On a connectivity broadcast, it calls enableDataAndLocationServices when NetworkHelper reports
 * no connection. Otherwise it calls MessagesLogic.sendMessages.
 */
package pro.dorlevia.ftl.euvic.core.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.core.helpers.NetworkHelper
import pro.dorlevia.ftl.euvic.core.logic.MessagesLogic

class NetworkConnectionChangeRecevier : BroadcastReceiver() {
    override  fun onReceive(context: Context?, intent: Intent?) {
        // A null context ends the call before the status lookup.
        if(context ==  null) return
        var status: Int = NetworkHelper.getConnectivityStatus(context)

        // A null intent or any other action does nothing, although the status was already read.
        if(ConnectivityManager.CONNECTIVITY_ACTION == intent?.action){
            if(status == NetworkHelper.NETWORK_STATUS_NOT_CONNECTED){
                AppMain.instance.enableDataAndLocationServices()
            }
            if(status !=  NetworkHelper.NETWORK_STATUS_NOT_CONNECTED){
                try{
                    // Failures are logged, not rethrown, so a send error never escapes onReceive.
                    MessagesLogic.instance.sendMessages()
                }catch (e: Exception){
                    AppMain.instance.logger.exception("NetworkConnectionChangeRecevier -> sendMessages error", e)
                }
            }
        }
    }
}
