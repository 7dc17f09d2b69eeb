/*
 * Cancel-button setters that SmarterCancelDialog implements alongside the confirm and base dialog
 * interfaces.
 */
package pro.dorlevia.ftl.euvic.core.helpers.dialogs

import androidx.annotation.DrawableRes

interface ISmarterCancelDialog {
    fun setCancelButtonText(text: String)
    fun setCancelButtonColor(@DrawableRes src: Int)
    fun setCancelButtonInvisible(setInvisible: Boolean)
}
