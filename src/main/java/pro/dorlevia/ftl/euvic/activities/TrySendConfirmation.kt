/*
 * Sends one shipment document through StatusLogic.trySendSingleDocument, always with the boolean
 * argument set to false.
 */
package pro.dorlevia.ftl.euvic.activities

import pro.dorlevia.ftl.euvic.core.logic.StatusLogic
import pro.dorlevia.ftl.euvic.core.logic.documentsLogic.ShipmentDocumentLogic
import pro.dorlevia.ftl.euvic.core.models.DocumentModel

internal fun trySendConfirmation(logic: ShipmentDocumentLogic, document: DocumentModel) {
    StatusLogic.trySendSingleDocument(logic, document, false)
}
