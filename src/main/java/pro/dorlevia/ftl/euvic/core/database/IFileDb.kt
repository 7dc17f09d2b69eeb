/*
 * Declares a store for raw document bytes that saves them under a file name with owner and type
 * data and returns a DocumentModel for them.
 */
package pro.dorlevia.ftl.euvic.core.database

import java.io.IOException

import pro.dorlevia.ftl.euvic.core.models.DocumentModel
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentObjType
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentType

interface IFileDb {

    fun loadArray(array: ByteArray)

    fun mainDir():String

    fun save(
        img: ByteArray,
        objId: Long,
        objType: DocumentObjType,
        documentType: DocumentType,
        fileName: String
    ):DocumentModel

    /**
     * Only getBlob declares an IOException, so Java callers must handle it here and nowhere else
     * in this interface.
     */
    @Throws(IOException::class)
    fun getBlob(docName:String): String
}
