/*
 * Stores complaint photos against the first shipment of the selected address and links each photo
 * to the complaint records held in AppLogic. Each saved image is typed COMPLAINT and tagged with
 * the sid of complaintToAcceptByLeader, or "" when there is none. Its file name is appended to
 * selectedComplaint and, when present, to complaintToAcceptByLeader. deliveryDb is then saved so
 * that both file lists persist.
 */
package pro.dorlevia.ftl.euvic.core.logic.documentsLogic

import android.graphics.Bitmap
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.activities.ComplaintDocumentsActivity
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintFileDto
import pro.dorlevia.ftl.euvic.core.models.DocumentModel
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentObjType
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentType

open class FtlComplaintDocumentLogic : ComplaintDocumentLogic() ,IDocumentLogic{

    override fun switchToView() {
        AppMain.instance.currentActivity?.switchScreen(ComplaintDocumentsActivity::class.java)
    }

    override fun saveDocument(img: Bitmap): DocumentModel {
        var model : DocumentModel? =null
        val adress =  AppLogic.instance.selectedAdress
        if(adress != null)
        {
            val shipment = adress.shipments?.firstOrNull()
            if(shipment != null)
            {

                // additionalId is fixed at 0. When complaintToAcceptByLeader is null, complaintSid
                // is saved as "".
                model = AppMain.instance.imagesDb.save(img,shipment.taskId,  DocumentObjType.SHIPMENT, DocumentType.COMPLAINT, additionalId = 0, complaintSid = AppLogic.instance.complaintToAcceptByLeader?.sid ?: "")
                // selectedComplaint is dereferenced without a null check, unlike
                // complaintToAcceptByLeader on the next statement.
                AppLogic.instance.selectedComplaint.files.add(DeliveryComplaintFileDto().apply {
                    this.fileName = model.imageName
                })
                AppLogic.instance.complaintToAcceptByLeader?.files?.add(DeliveryComplaintFileDto().apply {
                    this.fileName = model.imageName
                })
                // The save runs after both file lists have been updated, so the new file names are
                // included.
                AppMain.instance.deliveryDb.saveDb()
                AppMain.instance.logger.debug("FtlComplaintDocumentLogic Saving complaint photo compSid: ${model.complaintSid}, docName: ${model.imageName}, taskId: ${model.objId}")

            }
        }
        // With no address or no shipment, a blank model is returned and neither complaint list
        // changes.
        return model ?: DocumentModel()
    }
}
