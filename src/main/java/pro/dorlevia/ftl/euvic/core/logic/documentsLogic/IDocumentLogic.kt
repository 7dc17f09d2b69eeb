/*
 * Defines the shared contract for each document kind's logic: saving a bitmap, bytes or string as
 * a document, listing documents by object id, building paths and blobs, and opening that kind's
 * screen.
 */
package pro.dorlevia.ftl.euvic.core.logic.documentsLogic

import android.graphics.Bitmap
import pro.dorlevia.ftl.euvic.core.models.DocumentModel

interface IDocumentLogic {

    fun saveDocument(img : Bitmap): DocumentModel
    fun save()
    fun switchToView()


    fun getBlob(doc: DocumentModel): String
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun saveOtherTypeDoc(img: ByteArray, fileName: String): DocumentModel
    fun saveDocument(img: String, fileName: String): DocumentModel
    fun getDocs(objtId: Long): ArrayList<DocumentModel>
    fun getMainPath(doc: DocumentModel): String
    fun getDocsToSend(): ArrayList<DocumentModel>

}
