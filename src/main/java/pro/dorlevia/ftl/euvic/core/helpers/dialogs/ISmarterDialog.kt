/*
 * Shared title, message, icon and id contract implemented by both SmarterCancelDialog and
 * SmarterInfoDialog.
 */
package pro.dorlevia.ftl.euvic.core.helpers.dialogs

import androidx.annotation.ColorInt

interface ISmarterDialog {
    var id: String
    var isTitleIconVisible: Boolean
    fun setTitleTextColor(@ColorInt color: Int)
    fun setMessageTextColor(@ColorInt color: Int)
    fun setTitle(title: String)
    fun setMessage(message: String)
}
