/*
 * Argument-free callback that hides the held activity's progress dialog when invoked.
 */
package pro.dorlevia.ftl.euvic.core.logic

import pro.dorlevia.ftl.euvic.activities.ActivityBase

class HideProgressOnReload(private val activity: ActivityBase) : () -> Unit {

    override fun invoke() {
        activity.hideProgressDialog()
    }
}
