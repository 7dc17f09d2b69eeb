/*
 * Static helpers for an activity's dialogs and map navigation. Two identical factories return an
 * AlertDialog.Builder themed with the light AppCompat dialog style. displayEditTextDialog inflates
 * a text-entry layout into a dialog built from that factory and hands the typed text to a
 * callback. showGoogleMaps starts navigation in the maps app when that app can handle the intent.
 */
package pro.dorlevia.ftl.euvic.core.helpers

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.activities.ActivityBase

class ContextHelper{
    companion object {
        fun getDeafultDialog(ctx: Context) : AlertDialog.Builder
        {
            return AlertDialog.Builder(ctx, R.style.Theme_AppCompat_Light_Dialog)
        }

        fun getDeafultDialogBuilder(ctx: Context) : AlertDialog.Builder
        {
            return AlertDialog.Builder(ctx, R.style.Theme_AppCompat_Light_Dialog)
        }

        /**
         * Any exception while building or showing the dialog is logged and swallowed, so the
         * caller gets neither a callback nor an error.
         */
        fun displayEditTextDialog(activity: ActivityBase, message: String, callBack: (String) -> Unit,  acceptCancelBtn : Boolean = false  ) {
            try {
                val inflater = LayoutInflater.from (activity)
                val view = inflater.inflate (R.layout.dialog_edit, null)
                val deafultDialog = ContextHelper.getDeafultDialog(activity)
                view.findViewById<TextView>(R.id.dialog_edit_title).text = message
                val dialog = deafultDialog.create()
                dialog.setView (view, 0, 0, 0, 0)

                // Without acceptCancelBtn the cancel button is hidden, and its handler below also
                // skips the callback, so only OK reports the text.
                if (!acceptCancelBtn) {
                    view.findViewById<TextView>(R.id.dialog_edit_cancel_button).visibility = View.GONE
                }

                view.findViewById<TextView>(R.id.dialog_edit_cancel_button).setOnClickListener {
                    dialog.dismiss()
                    if (acceptCancelBtn) callBack(view.findViewById<EditText>(R.id.dialog_edit_input).text.toString())
                }

                view.findViewById<TextView>(R.id.dialog_edit_ok_button).setOnClickListener {
                    dialog.dismiss()
                    callBack(view.findViewById<EditText>(R.id.dialog_edit_input).text.toString())
                }

                // The speech button passes the input field itself to activity.onTextSpech and
                // leaves the dialog open.
                view.findViewById<ImageView>(R.id.dialog_edit_speech_button).setOnClickListener {
                    view.findViewById<EditText>(R.id.dialog_edit_input).also { editText ->
                        activity.onTextSpech(editText)
                    }
                }

                dialog.setCancelable (true)
                dialog.show ()
                // This runs after show() so that the full-width, content-height layout is applied
                // to the window that is now showing.
                dialog.window?.setLayout (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            catch (ex : Exception){
                AppMain.instance.logger.exception("err in display fast alert dialog", ex)
            }
        }

        fun showGoogleMaps(activity: ActivityBase, lon: String, lat : String){
            // Commas become dots so that locale-formatted coordinates parse, and latitude comes
            // first: lat "52,23" with lon "21,01" gives q=52.23,21.01.
            val gmmIntentUri = Uri.parse("google.navigation:q=${lat.replace(',','.')},${lon.replace(',','.')}")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            // When no activity resolves the intent, the method silently does nothing.
            if (mapIntent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(mapIntent)
            }
        }
    }
}
