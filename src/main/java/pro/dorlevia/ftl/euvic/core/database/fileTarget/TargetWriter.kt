package pro.dorlevia.ftl.euvic.core.database.fileTarget

import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.core.database.targetCore.TargetBase

import rx.Observable
import rx.schedulers.Schedulers

/**
 * overridePath, when not blank, replaces dbExternalDirectory as the target folder; the file is
 * still created in dbExternalDirectory.
 */
class TargetWriter<T>(dbName: String, overridePath: String? = null) : TargetBase() {

    private var dbPath = ""

    companion object {
        // One thread runs the writes of all stores, so saves reach their files in call order.
        private val writeScheduler = Schedulers.from(Executors.newSingleThreadExecutor { r ->
            Thread(r, "TargetWriter").apply { isDaemon = true }
        })
    }

    init {
        if (!dbExist(dbName, dbExternalDirectory)) {
            createDb(dbName, dbExternalDirectory)
        }
        dbPath = if (overridePath.isNullOrBlank()) {
            "$dbExternalDirectory/$dbName.json"
        } else {
            "$overridePath/$dbName.json"
        }
    }

    /**
     * Aktualizacja bazy danych
     */
    @Synchronized
    fun save(items: ArrayList<T>) {
        // Writing runs on the shared write thread, one save after another; save returns before the
        // file is written.
        val ob = Observable.fromCallable {
            saveToFile(items)
        }.observeOn(Schedulers.io())
                .subscribeOn(writeScheduler)
                .debounce(200, TimeUnit.MILLISECONDS)
        ob.subscribe({
        }, { e ->
            AppMain.instance.logger.exception("err in save", e)

        })
    }

    /***
     * Zapis pozycji do bazy danych
     */
    @Synchronized
    private fun saveToFile(items: ArrayList<T>) {
        try {
            // The whole file is rewritten from the list on each save.
            val text = Gson().toJson(items, object : TypeToken<java.util.ArrayList<T>>() {}.type)
            writeToFile(text)
        } catch (e: OutOfMemoryError) {
            System.gc()
            AppMain.instance.logger.exception("oom www", e)
        }
    }

    /**
     * Appends raw text without JSON encoding, so mixing with save can break the JSON for
     * TargetReader.
     */
    fun append(data: String) {
        Log.i("SA-DEBUG", "THREADS: ${Thread.activeCount()}")
        try {
            File(dbPath).appendText(data)
        } catch (e: OutOfMemoryError) {
            System.gc()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Zapis do pliku JSON
     * @param data dane do zapisu
     */
    private fun writeToFile(data: String) {
        try {
            val file = File(dbPath)
            // FileOutputStream truncates the existing file before writing.
            val stream = FileOutputStream(file)
            val writer = PrintWriter(stream)
            // Writes in the file.
            writer.write(data)
            writer.flush()
            writer.close()
            stream.close()
        } catch (e: OutOfMemoryError) {
            System.gc()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
