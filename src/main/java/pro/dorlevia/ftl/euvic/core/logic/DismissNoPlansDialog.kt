/*
 * Dismisses the given SmarterInfoDialog; PlansSuccessAction uses it on the no-plans dialog.
 */
package pro.dorlevia.ftl.euvic.core.logic

import pro.dorlevia.ftl.euvic.core.helpers.dialogs.SmarterInfoDialog

object DismissNoPlansDialog : ((SmarterInfoDialog) -> Unit) {
    override fun invoke(dialog: SmarterInfoDialog) {
        dialog.dismiss()
    }

}
