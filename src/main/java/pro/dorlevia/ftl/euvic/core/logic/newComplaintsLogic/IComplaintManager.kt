/*
 * Contract for listing complaint types and passing a chosen code and note to the logic resolved
 * for that code.
 */
package pro.dorlevia.ftl.euvic.core.logic.newComplaintsLogic

import pro.dorlevia.ftl.euvic.core.logic.complaintsLogic.INewComplaintLogic
import pro.dorlevia.ftl.euvic.core.models.ComplaintData

interface IComplaintManager {
    fun processComplaint(complaintCode: String, note: String)
    fun resolveComplaintLogic(complaintCode: String): INewComplaintLogic
    fun loadComplaintItems(): List<ComplaintData>
}
