/*
 * Gson fills planId from "PlanId" and changeType from "ChangeTypes"; planId's setter is private,
 * so other code can only read it.
 */
package pro.dorlevia.ftl.euvic.core.models.pushModels

import com.google.gson.annotations.SerializedName

class PlanChangedPushModel {
    @SerializedName(value = "PlanId")
    var planId:Long = 0
        private set

    @SerializedName(value = "ChangeTypes")
    val changeType = arrayListOf<PlanChangeEnum>()

}
