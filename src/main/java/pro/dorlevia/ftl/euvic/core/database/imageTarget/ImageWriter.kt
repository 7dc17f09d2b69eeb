/*
 * Writes bitmaps as JPEG files into the shared images directory and returns a DocumentModel whose
 * imageName holds the file name. Generated names come from the UTC time plus the current
 * milliseconds and are saved at quality 30. Caller-given names are saved at quality 60 and
 * overwrite any file of the same name.
 */
package pro.dorlevia.ftl.euvic.core.database.imageTarget

import android.graphics.Bitmap
import java.io.FileOutputStream
import java.io.IOException
import pro.dorlevia.ftl.euvic.core.database.targetCore.TargetBase
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper
import pro.dorlevia.ftl.euvic.core.models.DocumentModel

class ImageWriter : TargetBase() {

    fun saveImage(img: Bitmap): DocumentModel {
        val model = DocumentModel()
        val imgName = generateImageName()
        model.imageName = imgName
        saveFile("$imagesExternalDirectory/$imgName", img, 30)

        return model
    }

    fun saveImage(img: Bitmap, fileName: String): DocumentModel {
        val model = DocumentModel()
        model.imageName = fileName
        saveFile("$imagesExternalDirectory/$fileName", img, 60)

        return model
    }

    // Writes the image at half size; on OutOfMemoryError retries up to three more times
    private fun saveFile(path: String, image: Bitmap, compressRatio: Int, triesCount: Int = 0) {
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(path)
            // Halves each side with integer division, so 4000x3001 becomes 2000x1500. Only this
            // scaled copy is recycled, so the caller's bitmap stays usable for a retry.
            val bitmap = Bitmap.createScaledBitmap(image, image.width / 2, image.height / 2, false)
            bitmap?.compress(Bitmap.CompressFormat.JPEG, compressRatio, fos)
            bitmap?.recycle()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            System.gc()
            if (triesCount <= 2)
                saveFile(path, image, compressRatio, triesCount + 1)
        } catch (e: Exception) {
            // Other exceptions are only printed, so saveImage still returns its model even when
            // nothing was written.
            e.printStackTrace()
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun generateImageName(): String {
        return generateImageName(imagesExternalDirectory)
    }

    private fun generateImageName(dir: String): String {
        var name = DateHelper.convertCalendarToString(DateHelper.utcCalendar(), "HH:mm_dd.MM.yyyy") + "_" + System.currentTimeMillis() + ".jpeg"

        // Regenerates the name until no file of that name exists in dir; the milliseconds part
        // changes between attempts, so the loop ends once the clock advances.
        while (fileExist("$dir/$name"))
            name = DateHelper.convertCalendarToString(DateHelper.utcCalendar(), "HH:mm_dd.MM.yyyy") + "_" + System.currentTimeMillis() + ".jpeg"

        return name
    }


}
