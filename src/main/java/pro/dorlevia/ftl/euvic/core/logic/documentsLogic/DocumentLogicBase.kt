/*
 * Holds document operations shared by document logic classes. Documents waiting to be sent and
 * signature documents are read from docsDb. Images are written and loaded through imagesDb.
 * getBlob turns a stored image into a Base64 JPEG string, and saveDocument stores a Base64 image
 * against the selected shipment and complaint. save persists docsDb.
 */
package pro.dorlevia.ftl.euvic.core.logic.documentsLogic

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.util.Base64
import java.io.ByteArrayOutputStream
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintFileDto
import pro.dorlevia.ftl.euvic.core.models.DocumentModel
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentObjType
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentStatus
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentType

open class DocumentLogicBase() {

    /**
     * Takes a snapshot of docsDb.items and keeps TO_SEND documents, leaving out MESSAGE_ATTACHMENT
     * documents.
     */
    open fun getDocsToSend(): ArrayList<DocumentModel> {
        val toSend = AppMain.instance.docsDb.items.toList().filter {
            it.status == DocumentStatus.TO_SEND
                    && it.documentType != DocumentType.MESSAGE_ATTACHMENT
        }

        return ArrayList(toSend)
    }

    /**
     * Stores the signature bitmap as a CONFIRMATION shipment document, passing the comment,
     * attempt id and location to imagesDb unchanged.
     */
    open fun saveSignatureDocument(img: Bitmap, taskId: Long, comment: String, confirmationAttemptId: Long? = null, location: Location?): DocumentModel? {
        return AppMain.instance.imagesDb.save(
                img,
                comment,
                taskId,
                DocumentObjType.SHIPMENT,
                DocumentType.CONFIRMATION,
                confirmationAttemptId,
                location)
    }

    /**
     * Loads the stored bitmap, compresses it to JPEG at quality 30 and encodes the bytes with
     * Base64 flags 0, which is Base64.DEFAULT. Any Exception or OutOfMemoryError gives an empty
     * string instead of throwing.
     */
    open fun getBlob(doc: DocumentModel): String {
        var ret = ""
        val stream = ByteArrayOutputStream()
        var bitmap: Bitmap? = null

        try {
            bitmap = AppMain.instance.imagesDb.load(doc)

            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream)
            val byteArray = stream.toByteArray()

            ret = Base64.encodeToString(byteArray, 0)
            // The bitmap is recycled once encoded, so it cannot be drawn or compressed again.
            bitmap.recycle()
        } catch (ex: OutOfMemoryError) {
            AppMain.instance.logger?.exception("oom - getBlob", ex)

            // After an out-of-memory error, the collector is asked to run before the empty result
            // is returned.
            System.gc()
            ret = ""
        }
        catch (ex: Exception) {
            AppMain.instance.logger?.exception("getBlob", ex)
            bitmap?.recycle()
            ret = ""
        } finally {

            // The stream is closed on every path, and a failure to close is only logged.
            try {
                stream.close()
            } catch (ex: Throwable) {
               AppMain.instance.logger?.exception("close stream error - getBlob", ex)
            }

        }
        return ret
    }

    /**
     * Returns shipment documents of type CONFIRMATION_DOCUMENT for this objId, copied into a new
     * ArrayList.
     */
    open fun getSignatures(objtId: Long): ArrayList<DocumentModel> {

        val images = AppMain.instance.docsDb.items.filter {
            it.documentObjType == DocumentObjType.SHIPMENT
                && it.documentType == DocumentType.CONFIRMATION_DOCUMENT
                && it.objId == objtId
        }

        return ArrayList(images.toList())
    }

    open fun saveDocument(img: String, fileName: String): DocumentModel {
        val decodedString = Base64.decode(img, Base64.DEFAULT)
        // Bytes that are no image decode to null; nothing is saved and an empty DocumentModel is
        // returned.
        val decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size, BitmapFactory.Options().apply {
            // Decodes at 1/8 of each dimension, so 1/64 of the pixels. For example, a 4000x3000
            // photo becomes 500x375, and with 2 bytes per pixel in RGB_565 that is 375,000 bytes.
            inSampleSize = 8
            inPreferredConfig = Bitmap.Config.RGB_565
        }) ?: return DocumentModel()

        // Without a selected shipment, an empty DocumentModel is returned and nothing is written.
        val shipment = AppLogic.instance.selectedShipment ?: return DocumentModel()

        //TODO: docType wg wybranego selecta
        val image = AppMain.instance.imagesDb.save(
            decodedByte,
            shipment.taskId,
            DocumentObjType.SHIPMENT, DocumentType.COMPLAINT,
            fileName
        )


        // The stored image name is added to the selected complaint's file list, with no SID set.
        AppLogic.instance.selectedComplaint.files.add(DeliveryComplaintFileDto().apply {
            this.fileName = image.imageName
        })
        // The decoded bitmap is recycled only after imagesDb.save has used it.
        decodedByte.recycle()
        return image
    }

    open fun getMainPath(doc: DocumentModel): String {
        // The path is the imagesDb main directory, then a slash, then the document's imageName.
        return AppMain.instance.imagesDb.mainDir() + "/" + doc.imageName
    }


    open fun save() {
        // Persists docsDb.
        AppMain.instance.docsDb.saveDb()
    }

}
