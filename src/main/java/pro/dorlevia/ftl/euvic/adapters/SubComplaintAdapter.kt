/*
 * Lists the sub-complaints of AppLogic's selected complaint as buttons. The one whose dictKeyId
 * matches selectedSubComplaintData gets a green box, and the rest get a blue background. The list
 * is read once at construction and is empty when no complaint is selected or it has no
 * sub-complaints.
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

class SubComplaintAdapter(context: Context) : BasicAdapter<ComplaintData>(context) {

    init {
        val complaints = AppLogic.instance.selectedComplaintData?.complaints ?: ArrayList()
        this.data = complaints
    }

    /**
     * A new row is inflated on every call. Unlike the pallet list, the background and padding are
     * set on every row, selected or not.
     */
    override fun getView(index: Int, view: View?, parent: ViewGroup?): View {
        val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val vh = vi.inflate(R.layout.list_item_complaint_data, parent, false)
        val item = getItem(index)

        vh.findViewById<TextView>(R.id.button).text = item.description
        //keep the paddings so they can be set again after the background is changed
        val paddingBottom = vh.findViewById<TextView>(R.id.button).paddingBottom
        val paddingTop = vh.findViewById<TextView>(R.id.button).paddingTop
        val paddingLeft = vh.findViewById<TextView>(R.id.button).paddingLeft
        val paddingRight = vh.findViewById<TextView>(R.id.button).paddingRight

        // When no sub-complaint is selected, no item shows as selected.
        if(AppLogic.instance.selectedSubComplaintData?.dictKeyId == item.dictKeyId){
            vh.findViewById<TextView>(R.id.button).setBackgroundResource(R.drawable.box_green)
        }else{
            vh.findViewById<TextView>(R.id.button).setBackgroundResource(R.color.st_bblue)
        }
        // Padding is restored after the background swap for both colours, so green and blue rows
        // keep the same inner spacing.
        vh.findViewById<TextView>(R.id.button).setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom)
        return vh
    }
}
