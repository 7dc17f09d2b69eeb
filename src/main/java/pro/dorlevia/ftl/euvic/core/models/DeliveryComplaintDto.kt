/*
 * Gson-mapped body that groups complaint items under one task, user and SID. Each JSON key comes
 * from its SerializedName, and complaintsEx starts as an empty list.
 */
package pro.dorlevia.ftl.euvic.core.models

import com.google.gson.annotations.SerializedName

open class DeliveryComplaintDto()  {

    @SerializedName("CompilantIntentSource")
    open var compilantIntentSource: Int =0

    @SerializedName("TaskId")
    open var taskId: Long =0

    @SerializedName("UserId")
    open var userId: Long=0

    @SerializedName("SID")
    open var SID: String=""

    @SerializedName("ComplaintsEx")
    open var complaintsEx: ArrayList<DeliveryComplaintExItemDto> =ArrayList()

}
