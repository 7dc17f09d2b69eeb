/*
 * Lists complaint choices as buttons. The one whose dictKeyId matches
 * AppLogic.instance.selectedComplaintData gets the green box, and the rest are drawn on the
 * st_bblue colour. The items are copied into a new list in the constructor, and each row is
 * inflated fresh in getView.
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

class AdressComplaintAdapter(context: Context, items: List<ComplaintData>) : BasicAdapter<ComplaintData>(context) {

    init {
        this.data = ArrayList(items)
    }
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.list_item_complaint_data, parent, false)
        val itm = getItem(position)
        rowView.findViewById<TextView>(R.id.button).text = itm.description
        // The padding is read first because setting a background resource can replace it. The
        // saved values are put back after the background is set.
        val paddingBottom: Int = rowView.findViewById<TextView>(R.id.button).paddingBottom
        val paddingTop: Int = rowView.findViewById<TextView>(R.id.button).paddingTop
        val paddingLeft: Int = rowView.findViewById<TextView>(R.id.button).paddingLeft
        val paddingRight: Int = rowView.findViewById<TextView>(R.id.button).paddingRight

        // With nothing selected the comparison uses 0, so an item whose dictKeyId is 0 is then
        // drawn as selected.
        if ((AppLogic.instance.selectedComplaintData?.dictKeyId ?: 0) == itm.dictKeyId)
            rowView.findViewById<TextView>(R.id.button).setBackgroundResource(R.drawable.box_green)
        else
            rowView.findViewById<TextView>(R.id.button).setBackgroundResource(R.color.st_bblue)
        rowView.findViewById<TextView>(R.id.button).setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        return rowView
    }
}
