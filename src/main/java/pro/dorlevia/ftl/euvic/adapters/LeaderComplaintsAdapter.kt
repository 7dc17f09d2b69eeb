/*
 * Lists at most one complaint, the one AppLogic holds for leader acceptance, as a row with its
 * number, type text, pack number, date and photo count. The pack is looked up by packId in the
 * selected plan. The type text comes from the user's complaint dictionary through
 * getComplaintType.
 */
package pro.dorlevia.ftl.euvic.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.models.ComplaintData
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintExItemDto

class LeaderComplaintsAdapter : BasicAdapter<DeliveryComplaintExItemDto>
{
	constructor(context: Context) : super(context)
	{
		val complaint = AppLogic.instance.complaintToAcceptByLeader

		// Without a pending complaint, data is not replaced and stays as the base class set it.
		if (complaint != null)
		{
			data = arrayListOf(complaint)
		}
	}

	override fun getView(position: Int, view: View?, parent: ViewGroup?): View
	{
		val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		val rowView = inflater.inflate(R.layout.list_item_leader_auth, parent, false)

		val item = getItem(position)
		val plan = AppLogic.instance.selectedPlan
		// A null plan or no matching pack leaves the pack number blank.
		val pack = plan?.packs?.firstOrNull { x -> x.id == item.packId }

		rowView.findViewById<TextView>(R.id.list_item_leader_auth_complaint_number).text = item.number
		rowView.findViewById<TextView>(R.id.list_item_leader_auth_type).text = getComplaintType(item)
		rowView.findViewById<TextView>(R.id.list_item_leader_auth_pack_number).text = pack?.packNumber ?: ""
		rowView.findViewById<TextView>(R.id.list_item_leader_auth_date).text = item.createDateStr
		rowView.findViewById<TextView>(R.id.list_item_leader_auth_photos_count).text = item.files.size.toString()

		return rowView
	}

	// The part of the complaint number before "/" is its code; the first character is the code of its group
	private fun getComplaintType(itm: DeliveryComplaintExItemDto): String
	{
		var complaint: ComplaintData? = null

		val subtype = itm.number.substring(0, itm.number.indexOf("/"))

		// Example: the number "B4/10" gives the subtype "B4". When subType1DictId is set, the
		// group coded "B" is searched for an entry coded "B4", and that entry's description is
		// returned. When it is 0, the group coded "B4" supplies the description itself. Any
		// missing match yields an empty string.
		return if (itm.subType1DictId != 0)
		{
			complaint = AppLogic.instance.sessionLogic.user.complaint.firstOrNull { codes -> codes.code == subtype[0].toString() }
			complaint?.complaints?.firstOrNull { c -> c.code == subtype }?.description ?: return ""
		}
		else
		{
			complaint = AppLogic.instance.sessionLogic.user.complaint.firstOrNull { codes -> codes.code == subtype }
			complaint?.description ?: ""
		}
	}
}
