/*
 * Places a phone call to the number currently shown in the dispatcher contact dialog.
 */
package pro.dorlevia.ftl.euvic.activities

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import pro.dorlevia.ftl.euvic.R

internal class ContactDispatcherCall(private val dialogView: View, private val activity: ActivityBase) : Function0<Unit> {
    override fun invoke() {
        // The number is read when the call starts; the cast throws if the view is missing or is
        // not a TextView, and ACTION_CALL needs the CALL_PHONE permission.
        val callUri = Uri.parse("tel:" + (dialogView.findViewById<View>(R.id.dialog_dispatcher_contact_number) as TextView).text)
        val sendIntent = Intent(Intent.ACTION_CALL, callUri)
        activity.startActivity(sendIntent)
    }
}
