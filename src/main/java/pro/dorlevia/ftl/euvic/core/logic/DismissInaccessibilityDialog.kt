/*
 * Dialog callback that only dismisses the given SmarterInfoDialog; PlansInaccessibilityAction
 * passes it.
 */
package pro.dorlevia.ftl.euvic.core.logic

import pro.dorlevia.ftl.euvic.core.helpers.dialogs.SmarterInfoDialog

object DismissInaccessibilityDialog : ((SmarterInfoDialog) -> Unit) {
    override fun invoke(dialog: SmarterInfoDialog) {
        dialog.dismiss()
    }

}
