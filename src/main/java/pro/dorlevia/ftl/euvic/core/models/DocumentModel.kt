/*
 * Mutable holder for one document image tied to an object by objId, with its kind, sending status,
 * optional confirmation attempt, expiry, type and coordinates. Non-null fields start at an empty
 * string, zero, false or a fixed enum value, and the nullable ones start at null.
 */
package pro.dorlevia.ftl.euvic.core.models

import java.util.Date
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentObjType
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentStatus
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentType

class DocumentModel {
    var imageName: String = ""
    var additionalId: Long = 0
    var objId: Long = 0
    var documentObjType: DocumentObjType = DocumentObjType.SHIPMENT
    var documentType: DocumentType = DocumentType.DOCUMENT
    var status: DocumentStatus = DocumentStatus.TO_SEND
    var planId: Int = 0
    var confirmationAttemptId: Long? = null
    var comment: String = ""
    var expiryDate: Date? = null
    var typeId: Int? = null
    var needConfirmation: Boolean = false
    var lat: Double? = null
    var lon: Double? = null
    var complaintSid: String = ""


    /**
     * Prints only imageName and objId, so "a.jpg" with objId 5 gives "[a.jpg, 5]".
     */
    override fun toString(): String {
        return "[" + imageName + ", " + objId + "]"
    }
}
