/*
 * Top-level response holding the plans and a PlansToKeep list, both left as empty lists when their
 * JSON keys are absent.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DeliveryResponse {
    @SerializedName("Plans")
    @Expose
    var plans : ArrayList<DeliveryPlan> = ArrayList()
    @SerializedName("PlansToKeep")
    @Expose
    var plansToKeep : ArrayList<PlanToKeep> = ArrayList()
}
