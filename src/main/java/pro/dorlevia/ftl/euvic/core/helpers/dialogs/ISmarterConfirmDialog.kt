/*
 * Confirm-button text and colour setters, implemented by both dialog classes here.
 */
package pro.dorlevia.ftl.euvic.core.helpers.dialogs

import androidx.annotation.DrawableRes

interface ISmarterConfirmDialog {
    fun setConfirmButtonText(text: String)
    fun setConfirmButtonColor(@DrawableRes src: Int)
}
