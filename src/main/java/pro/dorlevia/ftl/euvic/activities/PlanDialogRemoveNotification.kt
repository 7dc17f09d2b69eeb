package pro.dorlevia.ftl.euvic.activities

import kotlin.jvm.internal.Ref
import pro.dorlevia.ftl.euvic.core.helpers.dialogs.SmarterCancelDialog
import pro.dorlevia.ftl.euvic.core.logic.NotificationLogic

internal class PlanDialogRemoveNotification(private val tag: Ref.ObjectRef<String>, private val infoType: Int) : (SmarterCancelDialog) -> Unit {
    override fun invoke(s: SmarterCancelDialog) {
        s.dismiss()
        // Reads tag.element at click time, so later writes to the shared ref are seen. Only
        // infoType 0 maps to 3333.
        NotificationLogic.instance.removeNotification(tag.element, if (infoType == 0) 3333 else 2137)
    }
}
