/*
 * Wraps a delivery plan as an EventBus message, posted for the SHOW_CONTACT_DIALOG_DEFAULT
 * notification action.
 */
package pro.dorlevia.ftl.euvic.core.models.updaters

import pro.dorlevia.ftl.euvic.core.models.DeliveryPlan

data class ShowContactDispatcherDialogMessageWithQuestion(val plan: DeliveryPlan) {
}
