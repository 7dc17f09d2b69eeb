package pro.dorlevia.ftl.euvic.core.database.fileTarget

import android.content.Context
import android.content.Intent

import androidx.core.content.FileProvider

import java.io.File

/**
 * Opens a file in an external app via a FileProvider URI.
 */
class FileOpen {

    companion object {
        fun openFile(context: Context, file: File) {
            // Create URI
            val uri = FileProvider.getUriForFile(context, "pro.dorlevia.ftl.euvic.provider", file)
            // Read permission is granted on the URI because the viewing app cannot read
            // app-private files directly.
            val intent = Intent(Intent.ACTION_VIEW)
            // Check what kind of file you are trying to open, by comparing the file name with extensions.
            // When a condition is matched, the matching intent (mime) type is chosen,
            // so Android knows what application to use to open the file
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val extToCheck = file.name
            // Matching uses contains on the file name, so the first branch that hits wins:
            // "report.pdf.docx" is opened as a Word document.
            val intentType = when {
                // ".doc" already matches ".docx", so the second check never changes the result.
                extToCheck.contains(".doc") || extToCheck.contains(".docx") -> {
                    // Word document
                    "application/msword"
                }
                extToCheck.contains(".pdf") -> {
                    // PDF file
                    "application/pdf"
                }
                extToCheck.contains(".ppt") || extToCheck.contains(".pptx")
                -> {
                    // Powerpoint file
                    "application/vnd.ms-powerpoint"
                }
                extToCheck.contains(".xls") || extToCheck.contains(".xlsx")
                -> {
                    // Excel file
                    "application/vnd.ms-excel"
                }
                extToCheck.contains(".zip") || extToCheck.contains(".rar")
                -> {
                    // ZIP or RAR archive
                    if (extToCheck.contains(".zip")) "application/zip" else "application/x-rar-compressed"
                }
                extToCheck.contains(".rtf") -> {
                    // RTF file
                    "application/rtf"
                }
                extToCheck.contains(".wav") || extToCheck.contains(".mp3")
                -> {
                    // WAV audio file
                    "audio/x-wav"
                }
                extToCheck.contains(".gif") -> {
                    // GIF file
                    "image/gif"
                }
                extToCheck.contains(".jpg") || extToCheck.contains(".jpeg") || extToCheck.contains(".png")
                -> {
                    // JPG or PNG file
                    if (extToCheck.contains(".png")) "image/png" else "image/jpeg"
                }
                extToCheck.contains(".txt") -> {
                    // Text file
                    "text/plain"
                }
                extToCheck.contains(".3gp") || extToCheck.contains(".mpg") || extToCheck.contains(".mpeg") || extToCheck.contains(".mpe") || extToCheck.contains(".mp4") || extToCheck.contains(".avi") -> {
                    // Video files
                    "video/*"
                }
                else -> "*/*"
            }

            // Set the data and type
            intent.setDataAndType(uri, intentType)
            // Required when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Launch the Intent
            context.startActivity(intent)
        }
    }

}
