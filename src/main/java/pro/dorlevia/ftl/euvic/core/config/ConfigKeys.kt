/*
 * Keeps the app's key/value settings in memory, backed by ConfigDb. On construction it seeds any
 * missing defaults into the database and then mirrors the stored rows. setValue and reloadConfig
 * change the in-memory list and then rewrite the whole table. Each getter looks up the key and
 * returns a fallback when the key is absent.
 */
package pro.dorlevia.ftl.euvic.core.config

import pro.dorlevia.ftl.euvic.core.api.responseModels.SettingsRow
import pro.dorlevia.ftl.euvic.core.database.ConfigDb
import pro.dorlevia.ftl.euvic.core.models.ConfigModel

const val MINUTE_SECONDS = 60

const val HOUR_SECONDS = MINUTE_SECONDS * 60

const val API_URL = "api.url"

const val DELIVERY_INTERVAL = "delivery.interval"

const val SYNC_STATUS_INTERVAL = "sync.status.interval"

const val CHECK_GPS_INTERVAL = "check.gps.interval"

const val LOCATION_INTERVAL = "location.interval"

const val UPLOAD_FILES_INTERVAL = "upload.files.interval"

const val DEBUG_MODE = "MOBILE.POD.DEBUG"

class ConfigKeys {
    private var configs: ArrayList<ConfigModel> = ArrayList()
    val configDb: ConfigDb = ConfigDb()

    init {
        val default = generateDefaultConfig()
        val items = configDb.items
        // Store the default entries that are missing from the database
        for (defCf in default) {
            // Only keys missing from the database receive defaults, so stored values survive a new
            // instance.
            if (!items.any { dbItem -> dbItem.key == defCf.key }) {
                configDb.add(defCf)
                items.add(defCf)
            }
        }

        configs.clear()
        configs.addAll(items)
    }

    private fun generateDefaultConfig() : ArrayList<ConfigModel> {
        val deliveryInterval = ConfigModel().apply {
            key = DELIVERY_INTERVAL
            value = "120"
        }
        val syncStatusInterval = ConfigModel().apply {
            key = SYNC_STATUS_INTERVAL
            value = "60"
        }
        val uploadFilesInterval = ConfigModel().apply {
            key = UPLOAD_FILES_INTERVAL
            value = "120"
        }
        val debugMode = ConfigModel().apply {
            key = DEBUG_MODE
            // -1 means debug off, as does a missing or non-numeric value; isDebugMode treats any
            // other number as on.
            value = "-1"
        }

        val locationInterval = ConfigModel().apply {
            key = LOCATION_INTERVAL
            // Five minutes, stored as the string "300".
            value = "${MINUTE_SECONDS * 5}"
        }

        return arrayListOf(deliveryInterval, syncStatusInterval, uploadFilesInterval, debugMode,  locationInterval)
    }

    fun isDebugMode(): Boolean = (getStr(DEBUG_MODE).toIntOrNull() ?: -1) != -1


    /**
     * A missing key gives -1. Unlike getInt, a value that fails toLong is not caught here.
     */
    fun getLong(key: String) : Long = configs.find { it.key == key }?.value?.toLong() ?: -1

    /**
     * Both a missing key and an unparsable value give 0, so a stored "0" looks the same as either
     * case.
     */
    fun getInt(key: String) : Int = try {
        configs.find { it.key == key }?.value?.toInt() ?: 0
    } catch (ex: Throwable) { 0 }

    fun getStr(key: String) : String = configs.find { it.key == key }?.value ?: ""

    /**
     * Keys not already in the list are ignored rather than added, but the table is still
     * rewritten.
     */
    fun setValue(obj: ConfigModel) {
        configs.find { it.key == obj.key }?.apply {
            value = obj.value
        }
        saveConfig()
    }

    /**
     * Remote rows overwrite matching keys and add new ones, while local keys the server omits keep
     * their values. If a remote key appears twice, the later row wins, because the first
     * occurrence is added and the second overwrites it.
     */
    fun reloadConfig(objects: List<SettingsRow>) {
        objects.forEach { remote ->
            val config = configs.firstOrNull { it.key == remote.key }
            if(config == null){
                configs.add(ConfigModel().apply {
                    value = remote.value
                    key = remote.key
                })
            }
            else
                config.value = remote.value
        }
        saveConfig()
    }

    private fun saveConfig(){
        // Clearing before addRange replaces every row, so after each save the table holds exactly
        // what configs holds.
        configDb.clear()
        configDb.addRange(configs.toTypedArray())
    }
}
