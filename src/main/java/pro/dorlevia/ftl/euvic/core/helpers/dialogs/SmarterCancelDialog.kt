/*
 * Builds a question dialog from the dialog_question layout with a title, a message, and confirm
 * and cancel buttons, plus setters that write straight to those views. The constructor sets the
 * window features and content before filling the views, because the views exist only after
 * setContentView, and then assigns id. Confirm runs its callback and then dismisses, while cancel
 * dismisses and then runs its callback. Both colour setters read a string resource, parse it as a
 * colour and tint the button background, ignoring failures.
 */
package pro.dorlevia.ftl.euvic.core.helpers.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import pro.dorlevia.ftl.euvic.R

/**
 * Question dialog with confirm and cancel buttons; id starts as the id argument, "" by default.
 */
class SmarterCancelDialog(
    context: Context,
    title: String,
    message: String,
    onConfirmClick: ((dialog: SmarterCancelDialog) -> Unit)?,
    onCancelClick: ((dialog: SmarterCancelDialog) -> Unit)?,
    id: String = ""
) : Dialog(context), ISmarterDialog, ISmarterConfirmDialog, ISmarterCancelDialog {

    /**
     * lateinit because it is assigned in init from the constructor parameter it shadows.
     */
    override lateinit var id: String
    /**
     * The setter does not run for this initial value, so the icon keeps the layout's visibility
     * until this is assigned.
     */
    override var isTitleIconVisible: Boolean = false
        set(visible) {
            field = visible
            if (!visible)
                findViewById<ImageView>(R.id.dialog_question_icon).visibility = View.GONE
            else
                findViewById<ImageView>(R.id.dialog_question_icon).visibility = View.VISIBLE
        }

    init {
        setupDialogParams()
        initValues(title, message, onConfirmClick, onCancelClick)
        this.id = id
    }

    private fun setupDialogParams() {
        // Must precede setContentView, which the platform enforces by throwing.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_question)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // With the transparent background, only the layout's own background shows; the window
        // spans the full width and wraps its content height.
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    private fun initValues(title: String, message: String, onConfirmClick : ((SmarterCancelDialog) -> Unit)?, onCancelClick : ((SmarterCancelDialog) -> Unit)?) {
        findViewById<TextView>(R.id.dialog_question_title).text = title
        findViewById<TextView>(R.id.dialog_question_message).text = message
        findViewById<Button>(R.id.dialog_question_cancel_button).visibility = View.VISIBLE
        findViewById<Button>(R.id.dialog_question_ok_button).setOnClickListener {
            onConfirmClick?.invoke(this)
            dismiss()
        }
        findViewById<Button>(R.id.dialog_question_cancel_button).setOnClickListener {
            dismiss()
            onCancelClick?.invoke(this)
        }
    }

    override fun setTitleTextColor(@ColorInt color: Int) {
        findViewById<TextView>(R.id.dialog_question_title).setTextColor(color)
    }

    override fun setMessageTextColor(@ColorInt color: Int) {
        findViewById<TextView>(R.id.dialog_question_message).setTextColor(color)
    }

    override fun setTitle(title: String) {
        findViewById<TextView>(R.id.dialog_question_title).text = title
    }

    override fun setMessage(message: String) {
        findViewById<TextView>(R.id.dialog_question_message).text = message
    }

    override fun setCancelButtonText(text: String) {
        findViewById<Button>(R.id.dialog_question_cancel_button).text = text
    }

    /**
     * src is read as a string resource whose text, such as "#FF0000", Color.parseColor turns into
     * a colour; SRC_IN keeps the background's shape and replaces its colour. A missing resource or
     * unparseable text throws and is swallowed, leaving the button as it was.
     */
    override fun setCancelButtonColor(src: Int) {
        try {
            findViewById<Button>(R.id.dialog_question_cancel_button).background?.setColorFilter(
                Color.parseColor((context.resources.getString(src))),
            PorterDuff.Mode.SRC_IN)
                } catch (_: Exception) {}
    }

    override fun setConfirmButtonText(text: String) {
        findViewById<Button>(R.id.dialog_question_ok_button).text = text
    }

    override fun setConfirmButtonColor(src: Int) {
        try {
        findViewById<Button>(R.id.dialog_question_ok_button).background?.setColorFilter(Color.parseColor((context.resources.getString(
            src))),
            PorterDuff.Mode.SRC_IN)
                } catch (_: Exception) {}
    }

    /**
     * GONE rather than INVISIBLE, so the button's layout space is freed too.
     */
    override fun setCancelButtonInvisible(setInvisible: Boolean) {
        if (setInvisible)
            findViewById<Button>(R.id.dialog_question_cancel_button).visibility = View.GONE
        else
            findViewById<Button>(R.id.dialog_question_cancel_button).visibility = View.VISIBLE

    }

}
