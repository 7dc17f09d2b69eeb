/*
 * Reduces the active network reported by ConnectivityManager to an integer code, which
 * getConnectivityStatusString then maps to a status code. Both are called on the class through its
 * companion object.
 */
package pro.dorlevia.ftl.euvic.core.helpers

import android.content.Context
import android.net.ConnectivityManager

class NetworkHelper {
    companion object {
        /**
         * getConnectivityStatus returns these three codes, or 3 for a connected network of another
         * type.
         */
        private const val TYPE_NOT_CONNECTED = 0
        private const val TYPE_WIFI = 1
        private const val TYPE_MOBILE = 2
        val NETWORK_STATUS_NOT_CONNECTED = 0
        val NETWORK_STATUS_CONNECTED = 3
        private const val NETWORK_STATUS_WIFI = 1
        private const val NETWORK_STATUS_MOBILE = 2



        fun getConnectivityStatus(context: Context): Int {
            val cM = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cM.activeNetworkInfo
            if (null != activeNetwork) {
                // Wi-Fi and mobile are reported by type only once the network is connected.
                return if (activeNetwork.type == ConnectivityManager.TYPE_WIFI && activeNetwork.isConnected) TYPE_WIFI
                else if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE && activeNetwork.isConnected) TYPE_MOBILE
                else if(activeNetwork.isConnected) NETWORK_STATUS_CONNECTED
                else TYPE_NOT_CONNECTED
            }
            // No active network at all gives 0, the same code as a disconnected one.
            return TYPE_NOT_CONNECTED
        }

        /**
         * Maps connection type to a status code; another connected type (3) stays 3.
         */
        fun getConnectivityStatusString(context: Context): Int {
            val conn = getConnectivityStatus(context)
            var status = 0
            // Each code maps to an equal number, so wifi 1 stays 1 and mobile 2 stays 2.
            when (conn) {
                TYPE_WIFI -> status =
                    NETWORK_STATUS_WIFI
                TYPE_MOBILE -> status =
                    NETWORK_STATUS_MOBILE
                TYPE_NOT_CONNECTED -> status =
                    NETWORK_STATUS_NOT_CONNECTED
                NETWORK_STATUS_CONNECTED -> status =
                    NETWORK_STATUS_CONNECTED
            }
            return status
        }
    }
}
