/*
 * Manages shipment paperwork images. Bitmaps for selectedShipment are saved as DOCUMENT, and
 * getDocs lists only that type. Signatures are saved as CONFIRMATION for an explicit taskId,
 * already marked SENDING. switchToView opens ComplaintDocumentsActivity.
 */
package pro.dorlevia.ftl.euvic.core.logic.documentsLogic

import android.graphics.Bitmap
import android.location.Location
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.activities.ComplaintDocumentsActivity
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.models.DocumentModel
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentObjType
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentStatus
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentType

open class ShipmentDocumentLogic : DocumentLogicBase(), IDocumentLogic {

    override fun switchToView() {
        AppMain.instance.currentActivity?.switchScreen(ComplaintDocumentsActivity::class.java)
    }

    /**
     * With no selected shipment nothing is stored and a blank DocumentModel() is returned.
     */
    override fun saveDocument(img: Bitmap): DocumentModel {
        var model : DocumentModel? =null
        val shipment =  AppLogic.instance.selectedShipment
        if(shipment != null)
        {
            model =  AppMain.instance.imagesDb.save(img,shipment.taskId,  DocumentObjType.SHIPMENT, DocumentType.DOCUMENT)
        }
        return model ?: DocumentModel()
    }

    override fun getDocs(objtId: Long): ArrayList<DocumentModel> {
        // Only DOCUMENT matches, so OTHERS, COMPLAINT and CONFIRMATION records of the same
        // shipment are excluded.
        return ArrayList(AppMain.instance.docsDb.items.filter { e -> e.documentObjType == DocumentObjType.SHIPMENT && e.documentType == DocumentType.DOCUMENT && e.objId == objtId })
    }

    override fun saveOtherTypeDoc(img: ByteArray, fileName: String): DocumentModel {
        TODO("not implemented")
    }

    /**
     * Does not read selectedShipment. The caller supplies taskId, and the record starts in
     * DocumentStatus.SENDING, with a null attempt id and location allowed.
     */
    open fun saveSignatureDocumentForImmediateSending(img: Bitmap, taskId: Long, comment: String, confirmationAttemptId: Long? = null, location: Location? = null): DocumentModel {
       return AppMain.instance.imagesDb.save(img, comment,taskId,
                DocumentObjType.SHIPMENT, DocumentType.CONFIRMATION, confirmationAttemptId, DocumentStatus.SENDING, location)
    }
}
