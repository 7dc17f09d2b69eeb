/*
 * Stateless callback for an info dialog that does nothing and does not dismiss the dialog.
 */
package pro.dorlevia.ftl.euvic.activities

import pro.dorlevia.ftl.euvic.core.helpers.dialogs.SmarterInfoDialog

internal object ErrorDialogIgnore : Function1<SmarterInfoDialog, Unit> {
    override fun invoke(it: SmarterInfoDialog) {
    }
}
