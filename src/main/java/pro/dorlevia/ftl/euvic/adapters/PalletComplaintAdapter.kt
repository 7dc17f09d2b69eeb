/*
 * Lists complaint categories as buttons, inflating one row per item. The row whose dictKeyId
 * matches AppLogic's selectedComplaintData gets a green box, and the others get a plain blue
 * background. Items are copied into a new list at construction.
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

class PalletComplaintAdapter(context: Context, items: MutableList<ComplaintData>) : BasicAdapter<ComplaintData>(context) {

    init {
        data = ArrayList(items)
    }

    /**
     * A new row is inflated on each call, so the selection colours are recomputed from the shared
     * AppLogic state whenever the list redraws.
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

        // Selection lives in the shared AppLogic singleton, so after it changes the list must be
        // redrawn for the colours to follow.
        val selectedComplaintData = AppLogic.instance.selectedComplaintData
        if (selectedComplaintData != null) {
            if(AppLogic.instance.selectedComplaintData!=null && selectedComplaintData.dictKeyId == item.dictKeyId){
                vh.findViewById<TextView>(R.id.button).setBackgroundResource(R.drawable.box_green)
            }else{
                vh.findViewById<TextView>(R.id.button).setBackgroundResource(R.color.st_bblue)
            }
            // Runs only when a complaint is selected; with no selection, every button keeps the
            // background and padding from its layout.
            vh.findViewById<TextView>(R.id.button).setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom)
        }
        return vh
    }
}
