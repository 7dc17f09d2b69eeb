/*
 * Shared base for the file-backed stores: it builds paths for JSON database files and keeps the
 * app's storage directory paths in its companion. Every path hangs off the app-specific external
 * Documents directory, which is read once when the companion is first used. Call
 * checkMediaAndInitSotrage before writing so the directories exist. dbExist and createDb resolve
 * dbName plus a .json extension against dbPath or, when that is null, against the db directory.
 */
package pro.dorlevia.ftl.euvic.core.database.targetCore

import android.os.Environment
import android.util.Log
import java.io.File
import pro.dorlevia.ftl.euvic.AppMain

 open class TargetBase {

    internal fun dbExist(dbName: String, dbPath: String? = null): Boolean {
        val f = if (dbPath == null)
            File(dbExternalDirectory + "/" + dbName + ".json")
        else
            File(dbPath + "/" + dbName + ".json")
        return f.exists()
    }

    internal fun createDb(dbName: String, dbPath: String? = null) {
        try {
            val f = if (dbPath == null)
                File(dbExternalDirectory + "/" + dbName + ".json")
            else
                File(dbPath + "/" + dbName + ".json")
            // createNewFile returns false without error if the file already exists, so an existing
            // database is kept; a missing parent directory raises an IOException that is only
            // logged.
            f.createNewFile()
        } catch (e: Exception) {
            Log.e("targetBase", "err in create db " + dbName, e)
        }

    }

    internal fun fileExist(file: String): Boolean {
        return File(file).exists()
    }

    companion object {

        private var externalStorageAvailable = false
        private var externalStorageWriteable = false
        /**
         * The !! throws if the external files directory is unavailable; the paths below are fixed
         * strings computed once from this value, so reassigning it later does not move them.
         */
        var mainExternalDirectory: String? = AppMain.instance.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath
        var dbExternalDirectory: String = mainExternalDirectory + "/db"
        val gudieFilesExternalDirectory: String = mainExternalDirectory + "/gudies"
        var logsExternalDirectory: String = mainExternalDirectory + "/logs"
        var imagesExternalDirectory: String = mainExternalDirectory + "/images"
        val updatesDirectory: String = mainExternalDirectory + "/updates"
        val documentsExternalDirectory: String = mainExternalDirectory + "/documents"

        private fun checkExternalMedia() {
            externalStorageAvailable = false
            externalStorageWriteable = false
            val state = Environment.getExternalStorageState()
            if (Environment.MEDIA_MOUNTED == state) {
                // We can read and write the media
                externalStorageAvailable = true
                externalStorageWriteable = externalStorageAvailable
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY == state) {
                // We can only read the media
                externalStorageAvailable = true
                externalStorageWriteable = false
            } else {
                // Something else is wrong. It may be one of many other states, but all we need
                //  to know is we can neither read nor write
                externalStorageAvailable = false
                externalStorageWriteable = externalStorageAvailable
            }
        }

        private fun initStorage() {
            // Both flags start false, so this does nothing unless checkExternalMedia ran first and
            // found the media mounted read-write.
            if (!externalStorageWriteable) {
                return
            }

            var f = File(mainExternalDirectory)
            if (!f.exists())
                // mkdirs also creates missing parent directories, so each subdirectory below would
                // be created even if its parent were absent.
                f.mkdirs()
            f = File(dbExternalDirectory)
            if (!f.exists())
                f.mkdirs()
            f = File(logsExternalDirectory)
            if (!f.exists())
                f.mkdirs()
            f = File(imagesExternalDirectory)
            if (!f.exists())
                f.mkdirs()

            f = File(documentsExternalDirectory)
            if (!f.exists())
                f.mkdirs()
            f = File(updatesDirectory)
            if (!f.exists())
                f.mkdirs()

        }

        fun checkMediaAndInitSotrage() {
            checkExternalMedia()
            initStorage()
        }
    }

}
