/*
 * Loads a named store's JSON file into a typed list with Gson. The constructor creates a missing
 * file and fixes the path, and loadDataBase reads it through readFromFile, giving an empty list on
 * failure.
 */
package pro.dorlevia.ftl.euvic.core.database.fileTarget

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File

import pro.dorlevia.ftl.euvic.core.database.targetCore.TargetBase

class TargetReader<T>(dbName: String) : TargetBase() {

    var dbPath = ""

    init {
        if (!dbExist(dbName, dbExternalDirectory)) {
            createDb(dbName, dbExternalDirectory)
        }
        dbPath = "$dbExternalDirectory/$dbName.json"
    }

    /***
     * Pobiera liste obiektów z bazy danych
     */
    internal fun loadDataBase(token: TypeToken<java.util.ArrayList<T>>): ArrayList<T> {
        try {
            val text = readFromFile()
            // Empty text, from a new file or a failed read, gives an empty list without parsing.
            return if (text == "") {
                ArrayList<T>()
            } else {
                Gson().fromJson(text, token.type)
            }
        } catch (e: OutOfMemoryError) {
            System.gc()
            return ArrayList()
        } catch (e: Exception) {
            return ArrayList()
        }
    }


    /**
     * Wczytuje plik JSON
     * @return wczytnay plik json
     */
    private fun readFromFile(): String {
        return try {
            val file = File(dbPath)
            file.readText()
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }
}
