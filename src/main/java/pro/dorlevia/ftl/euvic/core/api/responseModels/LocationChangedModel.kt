package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.SerializedName

/**
 * New location start time of a task; null when the task has none.
 */
class LocationChangedModel {
    @SerializedName("TaskId")
    var taskId: Long = 0

    /**
     * Nullable, so a missing start time stays null instead of 0.
     */
    @SerializedName("LocationDataStartTime")
    var locationDataStartTime: Long? = null
}
