/*
 * Fetches the user's guides tree, replaces the local guides store with it and lists entries by
 * parent id. Downloading a guide writes its Base64 body into the guides directory, after checking
 * that the name stays inside that directory. It then records the path in the store and opens the
 * file, and any failure shows an error dialog. One shared instance is reached through the
 * companion's lazy holder.
 */
package pro.dorlevia.ftl.euvic.core.logic

import android.util.Base64
import java.io.File
import java.io.FileOutputStream
import kotlin.UninitializedPropertyAccessException
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.activities.GuidesActivity
import pro.dorlevia.ftl.euvic.core.api.responseModels.FileResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.FilesResponse
import pro.dorlevia.ftl.euvic.core.database.fileTarget.FileOpen
import pro.dorlevia.ftl.euvic.core.database.targetCore.TargetBase
import pro.dorlevia.ftl.euvic.core.models.GuidesModel
import pro.dorlevia.ftl.euvic.core.models.converters.GudiesConverter

class FilesLogic : LogicBase() {



    fun downloadGuides() {

        // Because of ?.let, a null response leaves the existing store untouched.
        AppMain.api.downloadGuides(this.sessionLogic.user.userId, 0)?.let {
            processGuides(it)
        }

    }

    fun getGuidesByParent(parent: Long): ArrayList<GuidesModel> {
        val result = ArrayList< GuidesModel>()
        // Sorting a Boolean descending puts folders (true) before files, and the stable sort keeps
        // store order within each group.
        result.addAll(AppMain.instance.gudiesDb.items.filter { x -> x.parentFileId == parent }
                .sortedByDescending { x -> x.isFolder })

        return result
    }

    private fun processGuides(r: FilesResponse) {
        val converted = GudiesConverter.convert(r)
        // The store is cleared before the converted items are added, so entries missing from the
        // response are dropped.
        AppMain.instance.gudiesDb.clear()
        AppMain.instance.gudiesDb.addRange(converted.toTypedArray())

        if (AppMain.instance.currentActivity is GuidesActivity)
            (AppMain.instance.currentActivity as GuidesActivity).refreshAdapter()
    }


    fun downloadFile( file : GuidesModel, activity : ActivityBase)
    {

        AppMain.api.downloadFile(instance.sessionLogic.user.userId, file.storeFileId, 0, file.sid)
                .subscribe ({ processFile(activity,it,file)},{
                    // The failure is logged by the API call; the user is told here.
                    activity.showErrorDialog(
                            activity.getString(R.string.uwaga),
                            activity.getString(R.string.blad)) { ok -> ok.dismiss() }
                })
    }

    private fun processFile(activity : ActivityBase , r: FileResponse, file :  GuidesModel) {

        try {
            val fileName =
                    TargetBase.gudieFilesExternalDirectory + "/" + r.fileName
            // Canonical paths resolve '..' segments and links, so a name like '../x.pdf' fails
            // here before anything is stored or written.
            requireInsideGuidesDirectory(fileName)
            // The path is saved to the store before the bytes are decoded and written, so a failed
            // decode or write still leaves the new path recorded.
            file.fileName = fileName
            file.type = r.type
            AppMain.instance.gudiesDb.items.firstOrNull {
                it.id == file.id }?.let {
                it.fileName = fileName
            }
            AppMain.instance.gudiesDb.saveDb()

            // Malformed input throws and reaches the error dialog below.
            val pdfAsBytes = Base64.decode(r.blob, Base64.DEFAULT)
            val dir = File(TargetBase.gudieFilesExternalDirectory)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            // Any existing file with the same name is overwritten.
            // use closes the stream also when the write throws.
            FileOutputStream( fileName).use { os -> os.write(pdfAsBytes) }
            FileOpen.openFile(activity, File(fileName))
        } catch(e : Exception) {

            AppMain.instance.logger.exception("err in process file", e)

            activity.showErrorDialog(
                    activity.getString(R.string.uwaga),
                    activity.getString(R.string.blad)) { ok -> ok.dismiss() }

        }
    }

    private fun requireInsideGuidesDirectory(fileName: String) {
        val baseDir = File(TargetBase.gudieFilesExternalDirectory + "/").canonicalFile
        val target = File(fileName).canonicalFile
        // The appended separator stops a sibling such as 'guides2' from passing as inside
        // 'guides', and it also rejects the directory itself.
        if (!target.path.startsWith(baseDir.path.trimEnd(File.separatorChar) + File.separator)) {
            throw IllegalArgumentException("File name outside guides directory: $fileName")
        }
    }

    /**
     * Reading the store throws UninitializedPropertyAccessException until it has been assigned,
     * and that case is reported as false.
     */
    fun isDbAvailable() : Boolean {
        try {
            AppMain.instance.gudiesDb
        } catch (ex : UninitializedPropertyAccessException) {
            return false
        }
        return true
    }

    companion object {
        /**
         * lazy defers creating the holder's instance until first access and by default
         * synchronizes it, so all callers share one object.
         */
        val instance : FilesLogic by lazy {
            Holder.INSTANCE
        }
    }


    private object Holder {
        val INSTANCE = FilesLogic()
    }
}
