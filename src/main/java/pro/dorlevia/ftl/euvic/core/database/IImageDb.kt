/*
 * Declares the image store. It has a family of save overloads, each taking a Bitmap, an owner id
 * and document types, and each returning a DocumentModel. Some overloads also take a file name, a
 * comment, an extra id, a complaint string, a confirmation attempt, a status or a location. It
 * also has load methods that return a Bitmap or fill an ImageView, plus text and directory
 * helpers.
 */
package pro.dorlevia.ftl.euvic.core.database

import android.graphics.Bitmap
import android.location.Location
import android.widget.ImageView

import java.io.IOException

import pro.dorlevia.ftl.euvic.core.models.DocumentModel
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentObjType
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentStatus
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentType

interface IImageDb {
    fun save(
        img: Bitmap,
        objId: Long,
        objType: DocumentObjType,
        documentType: DocumentType,
        fileName: String
    ): DocumentModel


    fun save(
        img: Bitmap,
        objId: Long,
        objType: DocumentObjType,
        documentType: DocumentType,
        additionalId: Long,
        complaintSid: String
    ):DocumentModel

    fun save(
        img: Bitmap,
        objId: Long,
        objType: DocumentObjType,
        documentType: DocumentType
    ):DocumentModel
    fun save(
        img: Bitmap,
        objId: Long,
        objType: DocumentObjType,
        documentType: DocumentType,
        additionalId: Long
    ):DocumentModel

    /**
     * From this overload on, the comment comes right after the Bitmap, ahead of objId, so argument
     * order differs among overloads.
     */
    fun save(
        img: Bitmap,
        comment: String,
        objId: Long,
        objType: DocumentObjType,
        documentType: DocumentType

    ):DocumentModel

    /**
     * confirmationAttemptId and location may be null.
     */
    fun save(
        img: Bitmap,
        comment: String,
        objId: Long,
        objType: DocumentObjType,
        documentType: DocumentType,
        confirmationAttemptId: Long?,
        location: Location?
    ):DocumentModel

    /**
     * This is the only overload taking a DocumentStatus; the attempt id and location stay
     * nullable, as in the overload above.
     */
    fun save(
        img: Bitmap,
        comment: String,
        objId: Long,
        objType: DocumentObjType,
        documentType: DocumentType,
        confirmationAttemptId: Long?,
        status: DocumentStatus,
        location: Location?
    ): DocumentModel


    /**
     * Only this load declares an IOException; the ImageView overloads declare none.
     */
    @Throws(IOException::class)
    fun load(doc:DocumentModel):Bitmap

fun load(doc:DocumentModel, imgView:ImageView)

    fun loadArray(array: ByteArray)

    /**
     * The loadMin overloads take either a DocumentModel or a bare image name.
     */
    fun loadMin(doc:DocumentModel, imgView:ImageView)

    fun getBlob(imgName:String): String
    fun loadMin(imgName:String, imgView: ImageView)
    fun mainDir():String
}
