package pro.dorlevia.ftl.euvic.activities

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import pro.dorlevia.ftl.euvic.R

internal class ContactDialogCall(private val dialogView: View, private val activity: ActivityBase) : Function0<Unit> {
    override fun invoke() {
        // The number comes from the dialog's text view at click time, so edits made to it are
        // dialled.
        val callUri = Uri.parse("tel:" + (dialogView.findViewById<View>(R.id.dialog_dispatcher_contact_number) as TextView).text)
        // ACTION_CALL dials at once and needs the phone-call permission; without it startActivity
        // throws.
        val sendIntent = Intent(Intent.ACTION_CALL, callUri)
        activity.startActivity(sendIntent)
    }
}
