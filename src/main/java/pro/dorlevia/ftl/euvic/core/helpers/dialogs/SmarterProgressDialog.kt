package pro.dorlevia.ftl.euvic.core.helpers.dialogs

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorInt
import pro.dorlevia.ftl.euvic.R

/**
 * Loading dialog: a spinning indicator with a message. Back and outside touches do not close it;
 * the cancel button stays hidden until showCancelButton(true).
 */
class SmarterProgressDialog(
    context: Context,
    message: String
) : Dialog(context), ISmarterProgressDialog {

    /**
     * The content view must exist before initValues looks up views.
     */
    init {
        setupDialogParams()
        initValues(message)
    }

    private fun setupDialogParams() {
        // Must come before setContentView; requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_progress)
        // Transparent, so only the layout's own background shows.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Full width, content height.
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // This also stops outside touches, which only cancel a cancelable dialog.
        setCancelable(false)
    }

    private fun initValues(message: String) {
        findViewById<TextView>(R.id.dialog_progress_message).text = message
        findViewById<Button>(R.id.dialog_progress_cancel_button).visibility = View.GONE
        findViewById<Button>(R.id.dialog_progress_cancel_button).setOnClickListener {
            // dismiss, not cancel: an OnCancelListener is never called from here.
            dismiss()
        }
    }

    override fun setMessage(message: String) {
        findViewById<TextView>(R.id.dialog_progress_message).text = message
    }

    override fun showCancelButton(visible: Boolean) {
        if (visible)
            findViewById<Button>(R.id.dialog_progress_cancel_button).visibility = View.VISIBLE
        else
            findViewById<Button>(R.id.dialog_progress_cancel_button).visibility = View.GONE
    }

    override fun setMessageTextColor(@ColorInt color: Int) {
        findViewById<TextView>(R.id.dialog_progress_message).setTextColor(color)
    }

    override fun setProgressBarColor(@ColorInt color: Int) {
        // Tints the spinner's indeterminate drawable; the call needs API 21.
        findViewById<ProgressBar>(R.id.dialog_progress_bar).indeterminateTintList = ColorStateList.valueOf(color)
    }
}
