/*
 * Gson reads the JSON array under "Plans" into planItems, which starts empty.
 */
package pro.dorlevia.ftl.euvic.core.models.pushModels

import com.google.gson.annotations.SerializedName

class PlanChangedItem {
    @SerializedName(value = "Plans")
    var planItems = arrayOf<PlanChangedPushModel>()
}
