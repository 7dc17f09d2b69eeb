/*
 * Gson wrapper with an SID string and the Warnings array, decoded into WarrningItem objects.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.SerializedName

open class WarrningResponse {
    @SerializedName("SID")
    open var SID: String = ""

    @SerializedName("Warnings")
    open var warnings: ArrayList<WarrningItem> = ArrayList()

}
