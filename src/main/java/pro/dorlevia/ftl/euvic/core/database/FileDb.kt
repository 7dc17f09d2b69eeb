/*
 * Writes raw document bytes as files in the documents external directory and records each one as a
 * DocumentModel in the documents store. save goes through saveDocument, which names the model and
 * calls saveFile, then fills in the owner id and both types and adds the model through AppMain's
 * docsDb. getBlob reads a stored file back whole and returns it as Base64 text.
 */
package pro.dorlevia.ftl.euvic.core.database

import android.util.Base64

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.core.database.targetCore.TargetBase
import pro.dorlevia.ftl.euvic.core.models.DocumentModel
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentObjType
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentType

class FileDb: IFileDb {
    override fun save(
        img: ByteArray, objId: Long, objType: DocumentObjType,
        documentType: DocumentType, fileName: String
    ): DocumentModel {
        // The file is written before the record is added; a failed write throws, so no record is
        // added for it.
        val model = saveDocument(img, fileName)
        model.objId = objId
        model.documentObjType = objType
        model.documentType = documentType
        AppMain.instance.docsDb.add(model)
        return model
    }

    override fun mainDir(): String {
        return TargetBase.documentsExternalDirectory
    }

    @Throws(IOException::class)
    override fun getBlob(docName:String): String {
        // A missing file makes readBytes throw a FileNotFoundException, which is the IOException
        // this method declares.
        val path = TargetBase.documentsExternalDirectory + "/" + docName
        val f = File(path)
        // Base64.DEFAULT wraps the output with line breaks every 76 characters, so callers get
        // multi-line text.
        return Base64.encodeToString(f.readBytes(), Base64.DEFAULT)
    }

    private fun saveDocument(img: ByteArray, fileName: String): DocumentModel {
        val model = DocumentModel()
        model.imageName = fileName
        saveFile(TargetBase.documentsExternalDirectory + "/" + fileName, img)
        return model
    }

    /**
     * Errors are printed, the partial file is removed and the error is rethrown; an existing file is
     * overwritten.
     */
    fun saveFile(path: String, image: ByteArray) {
        var pictureFile: FileOutputStream? = null
        try {
            pictureFile = FileOutputStream(path)
            pictureFile.write(image)
        } catch (e: Throwable) {
            e.printStackTrace()
            File(path).delete()
            throw e
        } finally {
            try {
                // Close errors are only printed, so a failed close neither replaces the write
                // error being rethrown nor fails a write that succeeded.
                pictureFile?.close()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    override fun loadArray(array: ByteArray) {


    }
}
