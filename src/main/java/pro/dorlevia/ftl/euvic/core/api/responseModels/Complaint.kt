/*
 * Gson reads one complaint header with its list of ComplaintBody entries, taken from the
 * "ComplaintsEx" key.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class Complaint {
    @Expose
    @SerializedName("DictItemId")
    open var dictItemId: Int = 0

    @Expose
    @SerializedName("TaskId")
    open var taskId: Long = 0

    @Expose
    @SerializedName("UserId")
    open var userId: Long = 0

    /**
     * Key is "Sid" here but "SID" in ComplaintBody, and Gson treats the two spellings as distinct
     * keys.
     */
    @Expose
    @SerializedName("Sid")
    open var sid: String = ""

    @Expose
    @SerializedName("ComplaintsEx")
    open var complaintBodies: ArrayList<ComplaintBody> = arrayListOf()
}
