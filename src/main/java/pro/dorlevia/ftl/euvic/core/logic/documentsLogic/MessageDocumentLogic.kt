/*
 * Handles message attachments, which are stored with object id 0 rather than tied to a shipment.
 * Bitmaps go to imagesDb as MSG_PHOTO, and byte files go to filesDb as MSG_PDF. saveDocument and
 * saveOtherTypeDoc then add a message built from the stored name to messageDb. getDocs matches
 * only MSG_PHOTO, so files saved as MSG_PDF are not listed there.
 */
package pro.dorlevia.ftl.euvic.core.logic.documentsLogic

import android.graphics.Bitmap
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.activities.MessagesActivity
import pro.dorlevia.ftl.euvic.core.logic.MessagesLogic
import pro.dorlevia.ftl.euvic.core.models.DocumentModel
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentObjType
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentType

class MessageDocumentLogic : DocumentLogicBase(), IDocumentLogic {

    override fun switchToView() {
        AppMain.instance.currentActivity?.switchScreen(MessagesActivity::class.java)
    }

    override fun saveDocument(img: Bitmap): DocumentModel {
        // The document is stored first because the message is built from its generated imageName.
        val doc = saveMsgDocument(img)
        AppMain.instance.messageDb.add(MessagesLogic.instance.buildImageMessage(doc.imageName))
        return doc
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun saveOtherTypeDoc(bytes: ByteArray, name: String): DocumentModel {
        // The file goes to filesDb and not imagesDb, yet the message is still built with
        // buildImageMessage.
        val doc = saveMsgDocumentFile(bytes, name)
        AppMain.instance.messageDb.add(MessagesLogic.instance.buildImageMessage(doc.imageName))
        return doc
    }

    override fun getDocs(objtId: Long): ArrayList<DocumentModel> {
        return ArrayList(AppMain.instance.docsDb.items.filter { e -> e.documentObjType == DocumentObjType.MSG_PHOTO && e.documentType == DocumentType.MESSAGE_ATTACHMENT && e.objId == objtId })
    }

    fun saveMsgDocument(img: Bitmap): DocumentModel {
        // This uses the imagesDb.save overload that takes a string and an id, whereas
        // saveMsgDocumentPhoto passes the caller's fileName. Neither method adds a message.
        return  AppMain.instance.imagesDb.save(img,"",0,  DocumentObjType.MSG_PHOTO, DocumentType.MESSAGE_ATTACHMENT)
    }

    fun saveMsgDocumentPhoto(img: Bitmap, fileName: String): DocumentModel {
        return  AppMain.instance.imagesDb.save(img, 0,  DocumentObjType.MSG_PHOTO, DocumentType.MESSAGE_ATTACHMENT, fileName)

    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun saveMsgDocumentFile(file: ByteArray, fileName: String): DocumentModel {
        // Stored typed MSG_PDF, so getDocs in this class does not return it.
        return  AppMain.instance.filesDb.save(file, 0 ,  DocumentObjType.MSG_PDF, DocumentType.MESSAGE_ATTACHMENT, fileName)
    }
}
