package pro.dorlevia.ftl.euvic.activities

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import pro.dorlevia.ftl.euvic.R

internal class ContactDispatcherCallFirst(private val dialogView: View, private val activity: ActivityBase) : () -> Unit {
    override fun invoke() {
        // Reads the number when invoked, not when built, so edits made in the dialog are used.
        // ACTION_CALL dials at once without a confirm screen.
        val uri = Uri.parse("tel:" + dialogView.findViewById<TextView>(R.id.dialog_dispatcher_contact_number).text)
        val intent = Intent(Intent.ACTION_CALL, uri)
        activity.startActivity(intent)
    }
}
