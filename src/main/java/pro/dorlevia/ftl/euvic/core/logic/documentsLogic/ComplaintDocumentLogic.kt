/*
 * Saves complaint photos for the address and pack currently selected in AppLogic, records each
 * file on the selected complaint and on the complaint awaiting leader acceptance, and lists stored
 * complaint and report documents for a shipment. saveDocument depends on those selections being
 * set beforehand and returns an empty DocumentModel otherwise. Images go to imagesDb, and the
 * updated file lists are persisted through deliveryDb.
 */
package pro.dorlevia.ftl.euvic.core.logic.documentsLogic

import android.graphics.Bitmap
import java.util.UUID
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.activities.ComplaintDocumentsActivity
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintFileDto
import pro.dorlevia.ftl.euvic.core.models.DocumentModel
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryAdressType
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentObjType
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentType

open class ComplaintDocumentLogic : DocumentLogicBase(), IDocumentLogic {

    override fun saveDocument(img: Bitmap): DocumentModel {
        // Without a selected address or pack, nothing is stored and an empty DocumentModel comes
        // back.
        val adr = AppLogic.instance.selectedAdress ?: return DocumentModel()
        val pack = AppLogic.instance.selectedPack ?: return DocumentModel()

        // This flag also decides the task id below: the pack's pickup task for a pickup address,
        // otherwise its delivery task.
        val concerningUspt = DeliveryLogic.instance.isAddressPickupType(adr)

        //REPORT to wpis w tasku, COMPLAINT to reklamacja
        val docType =  if (AppLogic.instance.selectedComplaint.files.any() ||
                (adr.adressType != DeliveryAdressType.DELIVERY.type
                        && adr.adressType != DeliveryAdressType.DIRECT.type))
            DocumentType.COMPLAINT
        else DocumentType.REPORT


        // The sid of the complaint awaiting leader acceptance is passed when such a complaint
        // exists.
        val image = AppMain.instance.imagesDb.save(img,
                if (concerningUspt) pack.pickUpTaskId else pack.deliveryTaskId,
                DocumentObjType.SHIPMENT,
                docType,
                pack.id,
                AppLogic.instance.complaintToAcceptByLeader?.sid ?: "")

        // Each file recorded on the selected complaint gets a new random UUID as its SID.
        AppLogic.instance.selectedComplaint.files.add(DeliveryComplaintFileDto().apply {
            this.fileName = image.imageName
            this.SID = UUID.randomUUID().toString()
        })

        // The leader-acceptance complaint, when present, gets only the file name and no SID.
        AppLogic.instance.complaintToAcceptByLeader?.files?.add(DeliveryComplaintFileDto().apply {
            this.fileName = image.imageName
        })

        // Persists deliveryDb after both file lists have changed.
        AppMain.instance.deliveryDb.saveDb()
        return image
    }

    override fun switchToView() {
        AppMain.instance.currentActivity?.switchScreen(ComplaintDocumentsActivity::class.java)
    }

    /**
     * Returns shipment documents for this objId whose type is COMPLAINT or REPORT, copied into a
     * new ArrayList.
     */
    override fun getDocs(objtId: Long): ArrayList<DocumentModel> {

        //pobierz zdjecia
        val images = AppMain.instance.docsDb.items.filter {
            it.documentObjType == DocumentObjType.SHIPMENT
                   && (it.documentType == DocumentType.COMPLAINT
                        || it.documentType == DocumentType.REPORT)
                && it.objId == objtId
        }

        return ArrayList(images.toList())
    }

    override fun saveOtherTypeDoc(img: ByteArray, fileName: String): DocumentModel {
        TODO("not implemented")
    }
}
