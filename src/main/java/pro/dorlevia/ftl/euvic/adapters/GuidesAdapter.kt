/*
 * Shows guide entries as rows with a name and a description. The constructor copies the given list
 * into data, and getView inflates a new row for each position.
 */
package pro.dorlevia.ftl.euvic.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.core.models.GuidesModel

class GuidesAdapter : BasicAdapter<GuidesModel>
{
	constructor(c: Context, items : ArrayList<GuidesModel>) : super(c)
	{
		loadData(items)
	}

	private fun loadData(items : ArrayList<GuidesModel>)
	{
		// Clearing first means data holds exactly the passed items, in their order.
		data.clear()
		data.addAll(items)
	}

	override fun getView(position: Int, view: View?, parent: ViewGroup?): View
	{
		val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		val rowView = inflater.inflate(R.layout.list_item_guide, parent, false)
		val item = getItem(position)

		rowView.findViewById<TextView>(R.id.list_item_guide_name).text = item.name
		rowView.findViewById<TextView>(R.id.list_item_guide_description).text = item.description
		// The count text is always blank. isFolder only decides whether that empty view takes
		// layout space (VISIBLE) or none (GONE).
		rowView.findViewById<TextView>(R.id.list_item_guide_count).text = ""

		if (item.isFolder) {
			rowView.findViewById<TextView>(R.id.list_item_guide_count).visibility = View.VISIBLE
		} else {
			rowView.findViewById<TextView>(R.id.list_item_guide_count).visibility = View.GONE
		}

		return rowView
	}
}
