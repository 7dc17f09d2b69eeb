/*
 * Gson model for an image linked to a plan task.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * The SourceId key fills name and PlanTaskId fills taskId. SaveDate is decoded into a
 * java.util.Date.
 */
data class PlanTaskImage(
        @SerializedName("Id")
                val id: Long,

        @SerializedName("SourceId")
                val name: String?,

        @SerializedName("SaveDate")
                val saveDate: Date,

        @SerializedName("PlanTaskId")
                val taskId: Long,

        @SerializedName("ImageType")
                val imageType: Int
)
