/*
 * Builds a one-button information dialog from the dialog_info layout, with a title icon chosen by
 * InfoType. The constructor sets the window features and content, then the texts and the confirm
 * listener, then the icon type, and finally sets id to empty. The confirm button dismisses before
 * its callback runs, and the class is open, so subclasses inherit these setters. Unlike the
 * question dialog, the button colour comes from a colour resource applied as a tint.
 */
package pro.dorlevia.ftl.euvic.core.helpers.dialogs

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import pro.dorlevia.ftl.euvic.R

/**
 * type has a default but onConfirmClick after it has none, so callers skipping type must name
 * onConfirmClick or pass it as a trailing lambda.
 */
open class SmarterInfoDialog(
    context: Context,
    title: String,
    message: String,
    type: InfoType = InfoType.ICON_INFO_TYPE,
    onConfirmClick: ((dialog: SmarterInfoDialog) -> Unit)?
) : Dialog(context), ISmarterDialog, ISmarterConfirmDialog {

    /**
     * Always starts as "", since no constructor parameter feeds it.
     */
    override lateinit var id: String
    /**
     * Starts true without running the setter, so setType alone decides the first visibility; after
     * NO_ICON_TYPE the icon is gone while this still reads true.
     */
    override var isTitleIconVisible: Boolean = true
        set(visible) {
            field = visible
            if (!visible)
                findViewById<ImageView>(R.id.dialog_info_title_icon).visibility = View.GONE
            else
                findViewById<ImageView>(R.id.dialog_info_title_icon).visibility = View.VISIBLE
        }

    init {
        setupDialogParams()
        initValues(
            title,
            message,
            onConfirmClick
        )
        setType(type)
        this.id = ""
    }

    /**
     * Same window setup as the question dialog: no title bar, a transparent background and full
     * width.
     */
    private fun setupDialogParams() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_info)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    private fun initValues(
        title: String,
        message: String,
        onConfirmClick: ((SmarterInfoDialog) -> Unit)?
    ) {
        findViewById<TextView>(R.id.dialog_info_title).text = title
        findViewById<TextView>(R.id.dialog_info_message).text = message
        findViewById<Button>(R.id.dialog_info_confirm_button).setOnClickListener {
            dismiss()
            onConfirmClick?.invoke(this)
        }
    }

    private fun setType(type: InfoType) {
        when (type) {
            // Hides the icon but leaves whatever image the layout gave it.
            InfoType.NO_ICON_TYPE -> {
                findViewById<ImageView>(R.id.dialog_info_title_icon).visibility = View.GONE
            }
            InfoType.ICON_INFO_TYPE -> {
                findViewById<ImageView>(R.id.dialog_info_title_icon).apply {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.ic_info_outline_black_72dp)
                }
            }
            InfoType.ICON_ERROR_TYPE -> {
                findViewById<ImageView>(R.id.dialog_info_title_icon).apply {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.ic_error_outline_black_72dp)
                    // Tints the error icon with st_red; any exception is swallowed, and the icon
                    // then keeps its own colour.
                    try {
                        DrawableCompat.setTint(
                            DrawableCompat.wrap(
                                drawable
                            ),
                            ContextCompat.getColor(
                                context,
                                R.color.st_red
                            )
                        )
                    } catch (_: Exception) {
                    }

                }
            }
        }
    }

    override fun setTitleTextColor(@ColorInt color: Int) {
        findViewById<TextView>(R.id.dialog_info_title).setTextColor(color)
    }

    override fun setMessageTextColor(@ColorInt color: Int) {
        findViewById<TextView>(R.id.dialog_info_message).setTextColor(color)
    }

    override fun setTitle(title: String) {
        findViewById<TextView>(R.id.dialog_info_title).text = title
    }

    override fun setMessage(message: String) {
        findViewById<TextView>(R.id.dialog_info_message).text = message
    }

    override fun setConfirmButtonText(text: String) {
        findViewById<Button>(R.id.dialog_info_confirm_button).text = text
    }

    /**
     * As in the cancel dialog, src is a colour resource id; a lookup failure leaves the button
     * unchanged.
     */
    override fun setConfirmButtonColor(src: Int) {
        try {
            // The tint goes on the background drawable, so its shape stays and only its colour
            // changes.
            DrawableCompat.setTint(
                DrawableCompat.wrap(
                    findViewById<Button>(R.id.dialog_info_confirm_button).background
                ), ContextCompat.getColor(context, src)
            )
        } catch (_: Exception) {
        }
    }

    override fun cancel() {
        TODO("not implemented")
    }

    /**
     * setType switches on the constant itself, so the numbers 1 to 3 are not read here.
     */
    enum class InfoType(val type: Int) {
        ICON_INFO_TYPE(1), ICON_ERROR_TYPE(2), NO_ICON_TYPE(3)
    }
}
