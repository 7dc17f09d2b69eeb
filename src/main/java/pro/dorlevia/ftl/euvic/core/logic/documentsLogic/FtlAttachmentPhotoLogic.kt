/*
 * Saves bitmaps as shipment-level images through imagesDb, lists stored shipment documents from
 * docsDb, and opens FtlAdditionalPhotosActivity. The two saveDocument methods take the shipment
 * from AppLogic's selectedShipment. saveDocAfterConfirmation instead takes the first shipment of
 * the selected address, and also persists deliveryDb and records the image name in
 * attachmentSessionPhotos. With no shipment, every save method returns a blank DocumentModel and
 * stores nothing.
 */
package pro.dorlevia.ftl.euvic.core.logic.documentsLogic

import android.graphics.Bitmap
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.activities.FtlAdditionalPhotosActivity
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.models.DocumentModel
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentObjType
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentType

open class FtlAttachmentPhotoLogic  : DocumentLogicBase(), IDocumentLogic {
    /**
     * The type is always OTHERS. When no shipment is selected, a blank DocumentModel() is
     * returned, so a non-null result does not mean anything was stored.
     */
    override fun saveDocument(img: Bitmap): DocumentModel {
        var model: DocumentModel? = null
        val shipment = AppLogic.instance.selectedShipment
        if (shipment != null) {
            model =  AppMain.instance.imagesDb.save(img, shipment.taskId,
                DocumentObjType.SHIPMENT, DocumentType.OTHERS)
        }
        return model ?: DocumentModel()
    }

     fun saveDocument(img: Bitmap, documentType: DocumentType): DocumentModel {
        var model: DocumentModel? = null
        val shipment = AppLogic.instance.selectedShipment
        if (shipment != null) {
            model =  AppMain.instance.imagesDb.save(img, shipment.taskId,
                DocumentObjType.SHIPMENT, documentType)
        }
        return model ?: DocumentModel()
    }

    fun saveDocAfterConfirmation(img: Bitmap, docType: DocumentType): DocumentModel {
        var model: DocumentModel? = null

        // A null address, or null or empty shipments, leaves model null and skips all three side
        // effects below.
        val shipment = AppLogic.instance.selectedAdress?.shipments?.firstOrNull()

        if (shipment != null) {
            model =  AppMain.instance.imagesDb.save(img, shipment.taskId,
                DocumentObjType.SHIPMENT, docType)
            // deliveryDb is saved right after the image is stored.
            AppMain.instance.deliveryDb.saveDb()
            // Only the image name is copied into a fresh DocumentModel for the session list, not
            // the stored model itself.
            AppLogic.instance.attachmentSessionPhotos.add(DocumentModel().apply {
                this.imageName = model.imageName
            })
        }
        return model ?: DocumentModel()

    }

    override fun saveOtherTypeDoc(img: ByteArray, fileName: String): DocumentModel {
        TODO("not implemented")
    }

    override fun getDocs(objtId: Long): ArrayList<DocumentModel> {
        // Any type except COMPLAINT matches, so complaint photos of the same shipment stay out of
        // this list. A shipment document typed OTHERS with a matching objId is included.
        return ArrayList(AppMain.instance.docsDb.items.filter { e -> e.documentObjType == DocumentObjType.SHIPMENT && e.documentType != DocumentType.COMPLAINT && e.objId == objtId })
    }

    fun getDocs(objtId: Long, documentType: DocumentType): ArrayList<DocumentModel> {
        // The type must match exactly, unlike the single-argument overload, which only excludes
        // COMPLAINT.
        return ArrayList(AppMain.instance.docsDb.items.filter { e -> e.documentObjType == DocumentObjType.SHIPMENT && e.documentType == documentType && e.objId == objtId })
    }

    override fun switchToView() {
        AppMain.instance.currentActivity?.switchScreen(FtlAdditionalPhotosActivity::class.java)
    }
}
