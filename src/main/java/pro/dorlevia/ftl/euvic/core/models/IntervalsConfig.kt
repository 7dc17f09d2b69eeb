/*
 * Set of named timer intervals that Gson reads through the capitalised keys given in
 * SerializedName. The last three fields have defaults, so callers may omit them.
 */
package pro.dorlevia.ftl.euvic.core.models

import com.google.gson.annotations.SerializedName

data class IntervalsConfig(
    @SerializedName("StatusInterval")
    var statusInterval: Long,
    @SerializedName("LocationInterval")
    var locationInterval: Long,
    @SerializedName("FilesInterval")
    var filesInterval: Long,
    @SerializedName("GuidesInterval")
    var guidesInterval: Long,
    @SerializedName("MessagesInterval")
    var messagesInterval: Long,
    @SerializedName("PacksInterval")
    var packsInterval: Long,
    @SerializedName("PlansInterval")
    var plansInterval: Long,
    @SerializedName("GpsInterval")
    var gpsInterval: Long = 180000L,
    @SerializedName("ConfigIntervals")
    var configIntervals: Long = 43200000L,
    @SerializedName("UpdatesInterval")
    var updatesInterval: Long = 1800000L


) {
    companion object {
        /**
         * Nine positional values fill statusInterval through configIntervals in order: status
         * 60000, location 300000, files 180000, guides 1800000, messages 180000, packs 7200000,
         * plans 180000, gps 180000, config 43200000. updatesInterval is not passed and keeps its
         * default of 1800000.
         */
        fun getDefault() : IntervalsConfig {
            return IntervalsConfig(60000L, 300000L, 180000L, 1800000L, 180000L, 7200000L, 180000L, 180000L, 43200000L)
        }
    }
}
