/*
 * Collects every file in the logs external directory into one zip and mails it as an attachment,
 * with device details and a last-known-location link in the body, through GMailSender.
 * compressLogsAndSend checks the shared isSendingLogs flag and sets it. compressAllLogsWithActions
 * then starts a job that zips the logs and, on success, starts a second job that sends the mail.
 * When that mail job completes, or when compressing fails, endLogSendProcessing deletes the zip
 * and clears the flag. Callers learn the outcome only through the optional LogsSendingActions
 * callbacks.
 */
package pro.dorlevia.ftl.euvic.core.logic

import android.content.Context
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.core.database.targetCore.TargetBase
import pro.dorlevia.ftl.euvic.core.helpers.CoroutineHelper
import pro.dorlevia.ftl.euvic.core.helpers.DeviceHelper
import pro.dorlevia.ftl.euvic.core.mailSender.GMailSender
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class LogLogic : LogicBase() {

    /**
     * Optional callbacks for one send request; each invoke method does nothing when its callback
     * is null.
     */
    data class LogsSendingActions(
        private val onStart: (() -> Unit)? = null,
        private val onInProgress: (() -> Unit)? = null,
        private val onSuccess: (() -> Unit)? = null,
        private val onError: (() -> Unit)? = null
    ) {
        fun invokeOnStart() {
            onStart?.invoke()
        }

        fun invokeOnSuccess() {
            onSuccess?.invoke()
        }

        fun invokeOnError() {
            onError?.invoke()
        }

        /**
         * Called only when a request arrives while an earlier run is still active; it reports
         * nothing during a run.
         */
        fun invokeOnProgress() {
            onInProgress?.invoke()
        }
    }

    /**
     * The only LogLogic the code creates is built when Holder is first touched; DEFAULT_RECIPIENT
     * is used when the user has no log recipient set.
     */
    private object Holder {
        val instance: LogLogic = LogLogic()
        const val DEFAULT_RECIPIENT = "logs@mail.example"
    }

    companion object {
        private const val TAG: String = "LogLogic"
        val instance: LogLogic by lazy { Holder.instance }

        /**
         * True from makeOnLogsProcessingStart until endLogSendProcessing; it lives in the
         * companion, so every caller sees the same flag.
         */
        var isSendingLogs: Boolean = false

        /**
         * Returns false when zipping fails midway, so the archive is then incomplete.
         */
        fun zip(files: ArrayList<String>, zipFileName: String): Boolean {
            var origin: BufferedInputStream? = null
            var out: ZipOutputStream? = null
            try {
                // The read loop copies at most 2048 bytes per pass, so a 5000-byte file is written
                // as 2048, 2048 and 904 bytes.
                val bufferSize = 2048
                val dest = FileOutputStream(zipFileName)
                out = ZipOutputStream(BufferedOutputStream(dest))
                val data = ByteArray(bufferSize)
                for (file in files) {
                    val fi = FileInputStream(file)
                    origin = BufferedInputStream(fi, bufferSize)
                    // The entry name is the text after the last slash, so "/logs/app.log" is
                    // stored as "app.log".
                    val entry = ZipEntry(file.substring(file.lastIndexOf("/") + 1))
                    out.putNextEntry(entry)
                    var count: Int = origin.read(data, 0, bufferSize)
                    while (count != -1) {
                        out.write(data, 0, count)
                        count = origin.read(data, 0, bufferSize)
                    }
                    origin.close()
                }
                out.close()
                return true
            } catch (e: Exception) {
                // Any failure while zipping is printed here and not rethrown; the caller gets
                // false.
                e.printStackTrace()
                return false
            } finally {
                // Also closed when zipping fails midway, so no file handle is left open.
                try { origin?.close() } catch (e: Exception) { }
                try { out?.close() } catch (e: Exception) { }
            }
        }
    }

    private val logger = AppMain.instance.logger

    private var pathToFiles: String? = null

    fun compressLogsAndSend(context: Context, actions: LogsSendingActions? = null) {
        // A second request during an active run is turned away, and only its onInProgress callback
        // runs.
        if (isSendingLogs) {
            makeOnSendingLogsInProgress(actions)

            return
        }

        makeOnLogsProcessingStart(actions)
        compressAllLogsWithActions(context , actions)
    }

    private fun makeOnSendingLogsInProgress(actions: LogsSendingActions? = null) {
        logger.warn("LogLogic.compressLogsAndSend: Last logs processing still in progress - return")
        actions?.invokeOnProgress()
    }

    private fun makeOnLogsProcessingStart(actions: LogsSendingActions? = null) {
        // The flag is set before onStart runs, so an exception from that callback is logged and
        // compression still starts.
        try {
            isSendingLogs = true
            logger.info("LogLogic.compressLogsAndSend logs processing started")
            actions?.invokeOnStart()
        } catch (exception: Exception) {
            logger.exception("LogLogic.makeOnLogsProcessingStart error on start action", exception)
        }
    }

    private fun compressAllLogsWithActions(context: Context,
                                           actions: LogsSendingActions? = null): Job {
        // The caller ignores the returned job; the outcome reaches it only through the callbacks.
        return CoroutineHelper.byIO {
            // zipPath stays empty when compressAllLogs throws, so makeOnCompressError then has no
            // file to delete.
            var zipPath = ""

            try {
                zipPath = compressAllLogs()
                makeOnLogsCompressSuccess(zipPath, context, actions)
            } catch (exception: Exception) {
                makeOnCompressError(zipPath, exception, actions)
            }
        }
    }

    private fun makeOnLogsCompressSuccess(zipPath: String, context: Context,
                                          actions: LogsSendingActions? = null) {
        logger.info("LogLogic.compressLogsAndSend: logs compressing end")
        logger.info("LogLogic.sendMail: sending start")

        // The handler receives null on normal completion and a throwable when the mail job fails
        // or is cancelled. The zip is deleted and the flag cleared before onSuccess or onError
        // runs, so a callback may start a new send.
        sendMail(zipPath, context).invokeOnCompletion { throwable ->
            endLogSendProcessing(zipPath)

            if (throwable == null) {
                onLogsSendingSuccess(actions)
            } else {
                onLogsSendingError(throwable, actions)
            }
        }
    }

    private fun makeOnCompressError(zipPath: String, throwable: Throwable,
                                    actions: LogsSendingActions? = null) {
        // This path runs the error callback before clearing the flag, which is the reverse of the
        // order on the mail path.
        logger.exception("LogLogic.compressLogsAndSend error #2: logs compressing error", throwable)
        actions?.invokeOnError()
        endLogSendProcessing(zipPath)
    }

    private fun endLogSendProcessing(zipPath: String = "") {
        // An empty path means no zip was produced, so there is nothing to delete; a failed delete
        // here is only logged by deleteFile.
        if (zipPath != "") deleteFile(zipPath)
        isSendingLogs = false
    }

    private fun sendMail(zipPath: String, context: Context): Job {
        return CoroutineHelper.byIO {
            val sender = getConfiguredSender(zipPath)
            val gpsUrlPart = getGpsUrlPart(context)
            val mailSubject = "Logs, driver: ${AppLogic.instance.sessionLogic.user.driverNumber}"
            val mailBody = getEmailBody(gpsUrlPart)

            // When the user's log email or recipient is empty, a fixed address is used instead.
            // getConfiguredSender still authenticates with logEmail as it is.
            val mailFrom = AppLogic.instance.sessionLogic.user.logEmail.let {
                return@let if (it.isEmpty()) "sender@mail.example" else it
            }
            val mailTo = AppLogic.instance.sessionLogic.user.logMailTo.let {
                return@let if (it.isEmpty()) Holder.DEFAULT_RECIPIENT else it
            }

            sender.sendMail(mailSubject, mailBody, mailFrom, mailTo)
        }
    }

    private fun onLogsSendingSuccess(actions: LogsSendingActions? = null) {
        logger.info("LogLogic.sendMailWithResult: sending end successfully")
        actions?.invokeOnSuccess()
    }

    private fun onLogsSendingError(throwable: Throwable,
                                   actions: LogsSendingActions? = null) {
        logger.exception("LogLogic.sendMailWithResult error #2: ${throwable.message}", throwable)
        actions?.invokeOnError()
    }

    /**
     * Builds the sender from the user's log account settings and attaches the zip at zipPath.
     */
    @Throws(java.lang.Exception::class)
    private fun getConfiguredSender(zipPath: String): GMailSender {
        sessionLogic.user.apply {
            return GMailSender(
                logEmail,
                logPassword,
                logHost,
                logPort,
                logIsSsl
            ).apply {
                addAttachment(zipPath)
            }
        }
    }

    private fun getGpsUrlPart(context: Context): String {
        return LocationLogic.instance.getLastKnownLocation(context).let { loc ->
            val urlTitle = context.getString(R.string.last_known_location)
            // The link is added only when both coordinates are non-zero. For example, lat 52.2 and
            // lon 21.0 yield a new line with the title and "?q=52.2,21.0". If either value is
            // exactly 0.0, the result is an empty string and the body ends after the mobile data
            // field.
            if ((loc.lon != 0.0) && (loc.lat != 0.0)) {
                "\n$urlTitle: https://www.google.com/maps/?q=${loc.lat},${loc.lon}"
            } else ""
        }
    }

    private fun getEmailBody(gpsUrlPart: String): String {
        return "Logs, driver: ${instance.sessionLogic.user.driverNumber}" +
                " phone: ${DeviceHelper.getManufacturerAndModel()}" +
                ", system version: ${DeviceHelper.getSystemVersion()}" +
                ", API LEVEL: ${DeviceHelper.getApiLevel()}" +
                ", GPS ENABLED: ${DeviceHelper.gpsEnabled()}" +
                ", version: ${DeviceHelper.getVersion()}" +
                ", imei: ${DeviceHelper.getImei()}" +
                ", battery: ${DeviceHelper.batteryPercent()}" +
                ", mobile data enabled: ${DeviceHelper.getMobileState()}$gpsUrlPart"
    }

    /***
     * Compress all recorded logs to single file
     * @return path to zip file
     */
    private suspend fun compressAllLogs(): String {
        // Runs on Dispatchers.Default. Any exception thrown here reaches the catch in
        // compressAllLogsWithActions.
        return withContext(Dispatchers.Default) {
            val logsDir = TargetBase.logsExternalDirectory
            val pathToZipFile = "$logsDir/logs.zip"

            // The old zip is removed before the directory is listed, so the stale archive is not
            // packed into the new one. A failed delete throws and stops the run.
            deleteFileIfExist(pathToZipFile)

            // The list is taken before zip creates logs.zip, so the new archive never contains
            // itself.
            val filesToZip = getFilesToZip(logsDir)
            logger.info("LogLogic.compressAllLogs: zipping files to " +
                    "$pathToZipFile, file list: ${filesToZip.joinToString()} ")
            // A failed zip goes to makeOnCompressError instead of mailing a partial archive.
            if (!zip(filesToZip, pathToZipFile)) throw Exception("LogLogic.compressAllLogs: zipping failed")

            pathToZipFile
        }
    }

    private fun deleteFileIfExist(filePath: String) {
        if (fileExist(filePath)) {
            logger.info("LogLogic.compressAllLogs: logs.zip file exist, try to remove it")
            deleteFileWithSuccessCheck(filePath)
        }
    }

    private fun fileExist(filePath: String): Boolean {
        // An exception while checking counts as "does not exist", so no deletion is tried.
        return try {
            File(filePath).exists()
        } catch (ex: Exception) {
            false
        }
    }

    private fun deleteFileWithSuccessCheck(filePath: String) {
        // Turns a false result from deleteFile into an exception, so compressAllLogs aborts
        // instead of overwriting a file it could not remove.
        if (!deleteFile(filePath)) {
            throw Exception("LogLogic.deleteFileWithSuccessCheck, file deletion failed")
        }
    }

    private fun deleteFile(filePath: String): Boolean {
        val deletionSuccess: Boolean

        try {
            // File.delete returns false when the file was not removed; an exception is logged and
            // also reported as false.
            deletionSuccess = File(filePath).delete()
        } catch (ex: Exception) {
            logger.exception("LogLogic.deleteFile error", ex)
            return false
        }

        return deletionSuccess
    }

    private fun getFilesToZip(logsDirectory: String): ArrayList<String> {
        val toZipList = ArrayList<String>()
        // listFiles returns null when the path is not a readable directory, and that case yields
        // an empty list. Every entry is added, so any entry that cannot be opened as a file makes
        // zip return false.
        File(logsDirectory).listFiles()?.forEach { file: File ->
            toZipList.add(file.path)
        }
        return toZipList
    }

}
