/*
 * Keeps log entries in memory and appends them to one log file per day, named with yyyy.MM.dd.
 * Calls to add run on a one-thread dispatcher and write the cache at most once every 300 ms, while
 * forceSave writes it at once on the caller's thread; both hold the same lock. When an instance is
 * built and today's file does not exist yet, every non-zip file under the logs directory is zipped
 * and the original deleted. Archives dated more than three months back are then removed.
 */
package pro.dorlevia.ftl.euvic.core.database

import android.util.Log

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.locks.ReentrantLock

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext

import pro.dorlevia.ftl.euvic.core.database.targetCore.TargetBase
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper
import pro.dorlevia.ftl.euvic.core.logic.LogLogic
import pro.dorlevia.ftl.euvic.core.models.LogModel

/**
 * Class used to save and read app flows
 */
class LoggerDb {
    /**
     * Holds entries that have not been written yet; it is read and cleared only while addLogLock
     * is held.
     */
    private val cachedData = arrayListOf<LogModel>()
    /**
     * This starts at construction time, so entries added within the first 300 ms are only cached.
     */
    private var lastSaveTimeStamp: Long = Calendar.getInstance().timeInMillis
    private val minSaveTimeMs = 300
    private val addLogLock = ReentrantLock()
    /**
     * With a single worker thread, add coroutines never run in parallel with each other. forceSave
     * runs on other threads, which is why the lock is still needed.
     */
    private val dispatcher = newFixedThreadPoolContext(1, "AppLoggerDispatcher")
    private val handler = object : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("SA", "SAVE ERR")
        }
    }

    companion object {
        val LOG_FILE_DATE_FORMAT = SimpleDateFormat("yyyy.MM.dd")
    }

    /**
     * The date is fixed when the instance is built, and no shown code reassigns it, so the
     * instance keeps writing to that day's file after midnight.
     */
    private var dbPath = "${TargetBase.logsExternalDirectory}/${LOG_FILE_DATE_FORMAT.format(Calendar.getInstance().time)}.log"

    init {

        // A missing file for today marks the first start of the day, so older logs are zipped only
        // then.
        if (!File(dbPath).exists()) {
            compressOlderLogs()
        }

        // listFiles can return null, and only a true result from the safe call lets cleanup run.
        if (File(TargetBase.logsExternalDirectory).isDirectory && File(TargetBase.logsExternalDirectory).listFiles()
                ?.isNotEmpty() == true) {
            clearLogsIfNeed()
        }
    }

    /**
     * Errors are swallowed, so callers clear the cache even when the write fails.
     */
    private fun append(data: String) {

        Log.i("SA-DEBUG", "THREADS: ${Thread.activeCount()}")

        try {
            File(dbPath).appendText(data)
        } catch (oe: OutOfMemoryError) {
            System.gc()

        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    /**
     * function used to cache a log entry and write cached entries to the log file
     */
    fun add(item: LogModel) = GlobalScope.launch(dispatcher + handler) {
        addLogLock.lock()
        try {
            cachedData.add(item)
            // Entries are cached and written together at most once per 300 ms; entries added
            // within that window stay in memory until a later add after it passes or a forceSave.
            if (Calendar.getInstance().timeInMillis -  lastSaveTimeStamp > minSaveTimeMs) {

                // Entries are joined with no separator, so each entry is written exactly as its
                // toString gives it.
                val data = cachedData.joinToString("") { p -> "$p" }
                append(data)
                cachedData.clear()

                lastSaveTimeStamp =  Calendar.getInstance().timeInMillis
            }
        }catch (th: Throwable){
            Log.e("SA", th.message?:"")
        }
        finally {
            addLogLock.unlock()
        }
    }

    private fun clearLogsIfNeed() {
        with(File(TargetBase.logsExternalDirectory).listFiles()) {

            this.forEach { logFile ->
                val path = logFile.path
                // This matches only names with text after ".log", such as the "yyyy.MM.dd.log.zip"
                // archives made by compressOlderLogs; group 2 is then "yyyy.MM.dd". Plain ".log"
                // files are never matched.
                val regex = "(.+)/(.+)\\.log(.+)".toRegex()
                regex.matchEntire(path)?.let { match ->
                    val dateString = match.groupValues[2]
                    val dateOfLog = DateHelper.stringToCalendar(dateString, LOG_FILE_DATE_FORMAT)
                    val threeMonthBackDate = Calendar.getInstance()
                    threeMonthBackDate.add(Calendar.MONTH, -3)

                    // A file is deleted only when its date is earlier than three months before
                    // now.
                    if (dateOfLog.timeInMillis < threeMonthBackDate.timeInMillis) {
                        logFile.delete()
                    }
                }
            }

        }

    }

    /**
     * function used to run writting current data into log file
     */
    fun forceSave() {
        addLogLock.lock()
        try {
            // Unlike add, forceSave ignores the 300 ms window and writes whatever is cached.
            if (cachedData.isNotEmpty()) {

                val data = cachedData.joinToString("") { p -> "$p" }
                append(data)
                cachedData.clear()

                lastSaveTimeStamp =  Calendar.getInstance().timeInMillis
            }
        }catch (th: Throwable){
            Log.e("SA", th.message?:"")
        } finally {
            addLogLock.unlock()
        }
    }

    private fun compressOlderLogs() {
        // The walk includes subdirectories and the directory itself, and the isFile check skips
        // directories.
        val files = File(TargetBase.logsExternalDirectory).walkBottomUp()

        files.forEach {
            if (it.isFile) {

                val pathToFileToZip = it.path
                // Any path containing ".zip" is treated as an archive and skipped, so it is never
                // zipped again.
                if (!pathToFileToZip.contains(".zip")) {
                    val pathToZipFile = "$pathToFileToZip.zip"
                    // The log is deleted only once its archive is complete.
                    if (LogLogic.zip(arrayListOf(pathToFileToZip), pathToZipFile)) it.delete()
                }
            }
        }
    }
}
