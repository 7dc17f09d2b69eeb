/*
 * Turns scanner broadcasts into calls to the current activity's onBarcodeScanned. One action reads
 * the result through the scanner and decoder objects built with the receiver. The other action
 * takes it from an intent extra. Both go through notifyView.
 */
package pro.dorlevia.ftl.euvic.core.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import device.common.DecodeResult

import java.util.Locale

import pro.dorlevia.ftl.euvic.AppMain

class BarcodeBrodcastRecevier: BroadcastReceiver() {
    private val scanner = device.sdk.ScanManager()
    private val decoder = DecodeResult()
    private var resultType = 2
    /**
     * The previous result type is kept before 0 is set; any SDK exception is swallowed, so the
     * receiver still constructs.
     */
    init {
        try {
            resultType = scanner.aDecodeGetResultType()
            scanner.aDecodeSetResultType(0)
        }catch (e: Exception){ }

    }

    override fun onReceive(context: Context, intent: Intent) {
        try {
            if ("device.common.USERMSG" == intent.action) {
                // The recycled decoder is handed to the scanner, and its string form is read
                // afterwards, so this order must hold.
                scanner.aDecodeGetResult(decoder.recycle())
                val value = decoder.toString()
                notifyView(value)
            }else  if ("device.scanner.EVENT" == intent.action){
                val value = intent.getStringExtra("EXTRA_EVENT_DECODE_VALUE")
                notifyView(value?:"")
            }
        }catch (e: Exception) {
            Log.e("onReceive",e.message?:"")
        }
    }
    private fun notifyView(msg: String){
        // Empty text is dropped, and so is READ_FAIL in any case or padding: " read_fail " trims
        // and upper-cases to READ_FAIL. The untrimmed msg is what gets passed on.
        if(msg !=""){
            val message = msg.trim()
            if (message.toUpperCase(Locale.getDefault()) != "READ_FAIL") {
                AppMain.instance.currentActivity?.onBarcodeScanned(msg)
            }
        }
    }
}
