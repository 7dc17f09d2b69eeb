/*
 * Shows the shipments of AppLogic's selected address, one row each with the shipment code, colli
 * count and formatted weight. Data is pulled from that shared state at construction and again on
 * every notifyDataSetChanged. Callers therefore change the selected address and then notify,
 * rather than passing a list in.
 */
package pro.dorlevia.ftl.euvic.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.core.helpers.formatWeight
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.models.DeliveryShipment

class PickUpItemAdapter(context: Context) : BasicAdapter<DeliveryShipment>(context) {

    init {
        val adress = AppLogic.instance.selectedAdress
        // A missing address or a missing shipments list gives an empty list, so the adapter shows
        // no rows instead of failing.
        val shipments = adress?.shipments ?: ArrayList()
        loadData(shipments)
    }

    override fun getView(index: Int, view: View?, parent: ViewGroup?): View? {
        val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Reuses the recycled row when one is given; every row uses the same layout, so any
        // recycled view fits.
        val vh = view ?: vi.inflate(R.layout.list_item_pickup_item, parent, false)!!
        val item = getItem(index)
        PickUpItemAdapter.setViewData(vh, item)
        return vh
    }

    /**
     * The reload runs before super so that the list view sees the new data when it redraws.
     */
    override fun notifyDataSetChanged() {
        val adress = AppLogic.instance.selectedAdress
        val shipments = adress?.shipments ?: ArrayList()
        loadData(shipments)
        super.notifyDataSetChanged()
    }

    /**
     * Builds a fresh list, so later changes to the passed shipments are not seen until the next
     * reload.
     */
    fun loadData(shipments: ArrayList<DeliveryShipment>) {
        this.data = ArrayList()
        this.data.addAll(shipments)
    }

    companion object {
        fun setViewData(vh: View, itm: DeliveryShipment) {
            vh.findViewById<TextView>(R.id.list_item_pickup_item_gross_weight).text = formatWeight(itm.weight)
            // For example, code "S12" is shown as "S12:".
            vh.findViewById<TextView>(R.id.list_item_pickup_item_shipment_code).text = itm.code + ":"
            vh.findViewById<TextView>(R.id.list_item_pickup_item_colli_count).text = itm.coli.toString()
        }
    }
}
