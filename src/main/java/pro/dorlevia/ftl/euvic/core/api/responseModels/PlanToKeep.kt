/*
 * Gson model whose only field holds the JSON Id, stored as planId.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class PlanToKeep {
    @Expose
    @SerializedName("Id")
    open var planId: Long = 0
}
