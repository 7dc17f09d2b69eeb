/*
 * Writes bitmaps to image files and reads them back for display or upload. Each save overload has
 * ImageWriter create the file and its DocumentModel, sets the metadata given by the caller, and
 * adds the document to AppMain.instance.docsDb before returning it. Every overload that takes no
 * location stamps an expiry three days ahead; the two that take a location set coordinates and the
 * selected plan instead. Reads build the path as mainDir() plus "/" plus the image name and pass
 * it to ImageReader, and getBlob re-encodes the image as Base64 JPEG text.
 */
package pro.dorlevia.ftl.euvic.core.database

import android.graphics.Bitmap
import android.location.Location
import android.util.Base64
import android.widget.ImageView

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Calendar

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.core.database.imageTarget.ImageReader
import pro.dorlevia.ftl.euvic.core.database.imageTarget.ImageWriter
import pro.dorlevia.ftl.euvic.core.database.targetCore.TargetBase
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.models.DocumentModel
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentObjType
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentStatus
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentType
import kotlin.text.contains

/**
 * Class used to save and load image
 */
class ImageDb : IImageDb {
    private val writter = ImageWriter()
    private val reader = ImageReader()

    override fun save(img: Bitmap,
                      comment: String,
                      objId: Long,
                      objType: DocumentObjType,
                      documentType: DocumentType,
                      confirmationAttemptId: Long?,
                      status: DocumentStatus,
            location: Location?): DocumentModel {

        // The writer creates both the file and the document, and every field below is set before
        // docsDb.add, so the added record already holds them.
        val doc = writter.saveImage(img)
        doc.objId = objId
        doc.documentObjType = objType
        doc.documentType = documentType
        doc.comment = comment
        doc.confirmationAttemptId = confirmationAttemptId
        doc.status = status
        doc.lat = location?.latitude
        // When no plan is selected, planId falls back to 0.
        doc.planId = AppLogic.instance.selectedPlan?.planId ?: 0
        doc.lon = location?.longitude
        AppMain.instance.docsDb.add(doc)

        return doc
    }

    override fun save(img: Bitmap,
                      comment: String,
                      objId: Long,
                      objType: DocumentObjType,
                      documentType: DocumentType,
                      confirmationAttemptId: Long?,
                      location: Location?): DocumentModel {

        // Same as the overload above except that status is not set, so it stays as the writer left
        // it.
        val doc = writter.saveImage(img)
        doc.objId = objId
        doc.documentObjType = objType
        doc.documentType = documentType
        doc.comment = comment
        doc.confirmationAttemptId = confirmationAttemptId
        doc.lat = location?.latitude
        doc.lon = location?.longitude
        doc.planId = AppLogic.instance.selectedPlan?.planId ?: 0
        AppMain.instance.docsDb.add(doc)

        return doc
    }

    override fun save(img: Bitmap, objId: Long, objType: DocumentObjType, documentType: DocumentType, additionalId: Long, complaintSid: String): DocumentModel {
        val doc = writter.saveImage(img)
        // Calendar.add rolls over month ends; for example, a save on 30 January expires on 2
        // February.
        val expiryDate = Calendar.getInstance()
        expiryDate.add(Calendar.DAY_OF_MONTH, 3)
        doc.objId = objId
        doc.documentObjType = objType
        doc.documentType = documentType
        // This overload has no comment parameter, so the comment is set to an empty string.
        doc.comment = ""
        doc.complaintSid = complaintSid
        doc.additionalId = additionalId
        doc.expiryDate = expiryDate.time
        AppMain.instance.docsDb.add(doc)

        return doc
    }

    override fun save(img: Bitmap, comment: String, objId: Long, objType: DocumentObjType, documentType: DocumentType): DocumentModel {
        val doc = writter.saveImage(img)
        val expiryDate = Calendar.getInstance()
        expiryDate.add(Calendar.DAY_OF_MONTH, 3)
        doc.objId = objId
        doc.documentObjType = objType
        doc.documentType = documentType
        doc.comment = comment
        doc.expiryDate = expiryDate.time
        AppMain.instance.docsDb.add(doc)

        return doc
    }

    /**
     * Loads the file under mainDir(), compresses it as JPEG at quality 30 and Base64-encodes the
     * bytes with the DEFAULT flag, which inserts line breaks. Any failure, including
     * OutOfMemoryError, returns "".
     */
    override fun getBlob(imgName: String): String {
        var strOut = ""
        val stream = ByteArrayOutputStream()

        try {
            val path = mainDir() + "/" + imgName
            val img = reader.loadImage(path)

            img.compress(Bitmap.CompressFormat.JPEG, 30, stream)

            val encoded = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
            // The bitmap is recycled only after its bytes are encoded, because a recycled bitmap
            // can no longer be read.
            img.recycle()
            strOut = encoded

        } catch (oe: OutOfMemoryError) {
            AppMain.instance.logger.exception("oom - getBlob", oe)
            // This asks the runtime to reclaim memory after a failed decode or compress, before
            // the empty result is returned.
            System.gc()
        } catch (e: Exception) {
            // failures other than OOM yield an empty blob
        } finally {
            try {
                stream.close()
            } catch (th: Throwable) {
                AppMain.instance.logger.exception("close stream error - getBlob", th)
            }
        }

        return strOut
    }

    override fun save(img: Bitmap, objId: Long, objType: DocumentObjType, documentType: DocumentType): DocumentModel {
        // Delegates with additionalId 0.
        return save(img, objId, objType, documentType, 0)
    }

    override fun save(img: Bitmap, objId: Long, objType: DocumentObjType, documentType: DocumentType, additionalId: Long): DocumentModel {
        val doc = writter.saveImage(img)
        val expiryDate = Calendar.getInstance()
        expiryDate.add(Calendar.DAY_OF_MONTH, 3)
        doc.objId = objId
        doc.documentObjType = objType
        doc.documentType = documentType
        doc.additionalId = additionalId
        doc.expiryDate = expiryDate.time
        AppMain.instance.docsDb.add(doc)

        return doc
    }

    override fun save(img: Bitmap, objId: Long, objType: DocumentObjType,  documentType: DocumentType, fileName: String): DocumentModel {
        // Unlike the other overloads, the caller chooses the file name here.
        val doc = writter.saveImage(img, fileName)
        val expiryDate = Calendar.getInstance()

        expiryDate.add(Calendar.DAY_OF_MONTH, 3)
        doc.objId = objId
        doc.documentObjType = objType
        doc.documentType = documentType
        doc.expiryDate = expiryDate.time
        AppMain.instance.docsDb.add(doc)

        return doc
    }

    /**
     * Every read in this class builds its path under this directory.
     */
    override fun mainDir(): String {
        return TargetBase.imagesExternalDirectory
    }

    override fun load(doc: DocumentModel, imgView: ImageView) {
        val dir = mainDir()
        val path = "$dir/${doc.imageName}"
        reader.loadImageInto(path, imgView)
    }

    /**
     * This uses the same path and reader call as load, so no smaller image is produced here.
     */
    override fun loadMin(doc: DocumentModel, imgView: ImageView) {
        val dir = mainDir()
        val path = "$dir/${doc.imageName}"
        reader.loadImageInto(path, imgView)
    }

    override fun loadMin(imgName: String, imgView: ImageView){

        // The match is case-insensitive and can fall anywhere in the name. For example, "scan.pdf"
        // shows the docs drawable, while "photo.jpg" is read from mainDir().
        if(imgName.contains("PDF", true)){
            reader.loadDrawableInto(R.drawable.docs, imgView)
        }else{
            val dir = mainDir()
            val path = "$dir/$imgName"
            reader.loadImageInto(path, imgView)
        }
    }

    /**
     * Any IOException from the reader reaches the caller.
     */
    @Throws(IOException::class)
    override fun load(doc: DocumentModel): Bitmap{
        val dir = mainDir()
        val path = "$dir/${doc.imageName}"

        return reader.loadImage(path)
    }

    override fun loadArray(array: ByteArray) {
    }

}
