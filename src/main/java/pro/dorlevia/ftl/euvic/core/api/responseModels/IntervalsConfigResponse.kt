/*
 * Gson wrapper for the Configuration object. IntervalsConfig.getDefault() fills it when the key is
 * missing.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.SerializedName
import pro.dorlevia.ftl.euvic.core.models.IntervalsConfig

class IntervalsConfigResponse {
    @SerializedName("Configuration")
    var configuration: IntervalsConfig = IntervalsConfig.getDefault()
}
