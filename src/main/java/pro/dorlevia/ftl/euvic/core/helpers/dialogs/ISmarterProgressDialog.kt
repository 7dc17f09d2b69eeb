/*
 * Setters for a dialog with a progress bar: message, message colour, bar colour and cancel button
 * visibility.
 */
package pro.dorlevia.ftl.euvic.core.helpers.dialogs

import androidx.annotation.ColorInt

interface ISmarterProgressDialog {
    fun setMessage(message: String)
    fun showCancelButton(visible: Boolean)
    fun setMessageTextColor(@ColorInt color: Int)
    fun setProgressBarColor(@ColorInt color: Int)

}
