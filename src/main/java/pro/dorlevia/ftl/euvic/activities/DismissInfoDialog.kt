/*
 * A reusable callback that just dismisses whichever SmarterInfoDialog it is given.
 */
package pro.dorlevia.ftl.euvic.activities

import pro.dorlevia.ftl.euvic.core.helpers.dialogs.SmarterInfoDialog

internal object DismissInfoDialog : (SmarterInfoDialog) -> Unit {
    override fun invoke(it: SmarterInfoDialog) {
        it.dismiss()
    }
}
