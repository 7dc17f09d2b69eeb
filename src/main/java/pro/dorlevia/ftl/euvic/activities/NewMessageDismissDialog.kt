/*
 * Shared stateless callback whose only step is to dismiss the info dialog it is given.
 */
package pro.dorlevia.ftl.euvic.activities

import pro.dorlevia.ftl.euvic.core.helpers.dialogs.SmarterInfoDialog

internal object NewMessageDismissDialog : Function1<SmarterInfoDialog, Unit> {
    override fun invoke(it: SmarterInfoDialog) {
        it.dismiss()
    }
}
