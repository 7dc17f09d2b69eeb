package pro.dorlevia.ftl.euvic.core.logger

import android.util.Log

import pro.dorlevia.ftl.euvic.core.database.LoggerDb
import pro.dorlevia.ftl.euvic.core.models.LogLevel
import pro.dorlevia.ftl.euvic.core.models.LogModel

/**
 * App logger: every entry goes to logcat and, through LoggerDb, to the daily log file. It never
 * logs through AppMain.instance.logger, which is this object.
 */
object FileLogger {
    private const val TAG = "SA"

    /**
     * Created on first use; if the log folder cannot be opened, entries still reach logcat.
     */
    private val loggerDb: LoggerDb? by lazy {
        // by lazy is synchronized, so this is built once across threads; a failure stays null and
        // is never retried.
        try {
            LoggerDb()
        } catch (th: Throwable) {
            Log.e(TAG, "err in init logger db", th)
            null
        }
    }

    fun info(msg: String) {
        // Logcat first, so the entry shows even if the file write fails.
        Log.i(TAG, msg)
        write(LogLevel.INFO, msg)
    }

    fun debug(msg: String) {
        Log.d(TAG, msg)
        write(LogLevel.DEBUG, msg)
    }

    fun warn(msg: String) {
        Log.w(TAG, msg)
        write(LogLevel.WARN, msg)
    }

    fun action(msg: String) {
        Log.i(TAG, msg)
        write(LogLevel.ACTION, msg)
    }

    fun exception(msg: String, e: Throwable?) {
        Log.e(TAG, msg, e)
        write(LogLevel.EXCEPTION, msg, e)
    }

    /**
     * Writes the cached entries to the file now, e.g. before the process dies.
     */
    fun forceSave() {
        loggerDb?.forceSave()
    }

    private fun write(level: LogLevel, msg: String, e: Throwable? = null) {
        val item = LogModel().apply {
            logLevel = level
            message = msg
            if (e != null) {
                // Empty text when the exception has no message; the stack trace is kept either
                // way.
                exceptionMessage = e.message ?: ""
                stackTrace = Log.getStackTraceString(e)
            }
        }
        // Catches Throwable so logging never throws into the caller.
        try {
            loggerDb?.add(item)
        } catch (th: Throwable) {
            Log.e(TAG, "err in write log", th)
        }
    }
}
