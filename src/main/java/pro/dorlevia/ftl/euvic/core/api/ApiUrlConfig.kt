/*
 * Holds per-area base URLs that Gson maps from keys such as MainUrl. Each getSafe* method resolves
 * one area's URL, falling back to mainUrl.
 */
package pro.dorlevia.ftl.euvic.core.api

import com.google.gson.annotations.SerializedName

data class ApiUrlConfig(
        @SerializedName("MainUrl")
        var mainUrl: String,
        @SerializedName("AuthUrl")
        var authUrl: String = "",
        @SerializedName("ImageUrl")
        var imageUrl: String = "",
        @SerializedName("PackUrl")
        var packUrl: String = "",
        @SerializedName("PlansUrl")
        var plansUrl: String = "",
        @SerializedName("StatusesUrl")
        var statusesUrl: String = "",
        @SerializedName("ShipmentsUrl")
        var shipmentsUrl: String = "")  {

    /**
     * Blank means empty or whitespace only. For example, authUrl " " with mainUrl "X" returns "X".
     * Each getSafe* method below applies the same rule to its own field.
     */
    fun getSafeAuthUrl(): String {
        return if (authUrl.isBlank()) mainUrl else authUrl
    }

    fun getSafeImageUrl(): String {
        return if (imageUrl.isBlank()) mainUrl else imageUrl
    }

    fun getSafePackUrl(): String {
        return if (packUrl.isBlank()) mainUrl else packUrl
    }

    fun getSafePlansUrl(): String {
        return if (plansUrl.isBlank()) mainUrl else plansUrl
    }

    fun getSafeStatusesUrl(): String {
        return if (statusesUrl.isBlank()) mainUrl else statusesUrl
    }

    fun getSafeShipmentsUrl(): String {
        return if (shipmentsUrl.isBlank()) mainUrl else shipmentsUrl
    }
}
