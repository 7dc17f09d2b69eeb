/*
 * Binds the shipments of the address currently selected in AppLogic to list rows. The adapter
 * copies that address's shipments into its own data on creation and on every notifyDataSetChanged.
 * getView hands each row to the static setViewData, which fills the text fields and shows or hides
 * the marker icons by matching the address's service flags against the shipment's id.
 */
package pro.dorlevia.ftl.euvic.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.core.helpers.formatWeight
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.models.DeliveryShipment
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryAdressType

class DeliveryTaskItemAdapter(context: Context) : BasicAdapter<DeliveryShipment>(context)
{
    /**
     * Starts from the selected address's shipments; with no address selected the list is empty.
     */
    init {
        val selectedAdress = AppLogic.instance.selectedAdress
        val shipments = selectedAdress?.shipments ?: ArrayList()
        loadData(shipments)
    }

    /**
     * Reuses the row the list hands back and inflates only when there is none, so setViewData must
     * set every text and label visibility for the new shipment.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View
    {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var vh = convertView
        if (vh == null) {
            vh = inflater.inflate(R.layout.list_item_delivery_task, parent, false)
        }
        val itm = getItem(position)
        setViewData(vh!!, itm)

        return vh
    }

    /**
     * Reloads from AppLogic before notifying, so callers only need to call this after the selected
     * address or its shipments change.
     */
    override fun notifyDataSetChanged()
    {
        val selectedAdress = AppLogic.instance.selectedAdress
        val shipments = selectedAdress?.shipments ?: ArrayList()
        loadData(shipments)
        super.notifyDataSetChanged()
    }

    /**
     * Copies the elements into a fresh list, so later additions or removals on the address's own
     * list don't reach the adapter until the next reload.
     */
    fun loadData(shipments: ArrayList<DeliveryShipment>) {
        data = ArrayList()
        data.addAll(shipments)
    }

    companion object
    {
        fun setViewData(vh: View, itm: DeliveryShipment)
        {
            // Two decimals rounded up: a volume printed as 1.231 shows as 1.24 cbm, and 1.2 shows
            // as 1.20 cbm.
            val df = DecimalFormat("0.00")
            df.setRoundingMode(RoundingMode.CEILING)

            val weight = formatWeight(itm.weight)
            val lblWeight = vh.findViewById<TextView>(R.id.list_item_delivery_task_weight)
            lblWeight.text = weight

            val lblShipmentNumber = vh.findViewById<TextView>(R.id.list_item_delivery_task_shipment_number)
            lblShipmentNumber.text = "${itm.code}:"

            // The BigDecimal is built from the printed text, so the rounding works on the decimal
            // digits as shown rather than on a binary expansion of the number.
            val cbm = "${df.format(BigDecimal(itm.volume.toString()))} cbm"
            vh.findViewById<TextView>(R.id.list_item_delivery_task_cbm).text = cbm

            val colis = "${itm.coli}"
            vh.findViewById<TextView>(R.id.list_item_delivery_task_coli).text = colis

            vh.findViewById<TextView>(R.id.list_item_delivery_task_address).text = itm.title

            // The ADR label appears for any positive adr value; the sent label appears only when
            // sent is exactly true.
            vh.findViewById<TextView>(R.id.list_item_delivery_task_adr).visibility = if (itm.adr > 0) View.VISIBLE else View.GONE
            vh.findViewById<TextView>(R.id.list_item_delivery_task_sent).visibility = if (itm.sent == true) View.VISIBLE else View.GONE
            AppLogic.instance.selectedAdress?.let {
                // For deliveries to a warehouse every marker is hidden. Otherwise each marker
                // shows only when its flag exists and its objectId, converted to Long, equals this
                // shipment's shipmentId, so an address-level flag marks one shipment.
                if (it.adressType != DeliveryAdressType.DELIVERY_TO_WAREHOUSE.type)
                {
                    vh.findViewById<ImageView>(R.id.list_item_delivery_task_temp).visibility = if (it.temp.exist && it.temp.objectId.toLong() == itm.shipmentId) View.VISIBLE else View.GONE
                    vh.findViewById<ImageView>(R.id.list_item_delivery_task_cod).visibility = if (it.cod.exist && it.cod.objectId.toLong() == itm.shipmentId) View.VISIBLE else View.GONE
                    vh.findViewById<TextView>(R.id.list_item_delivery_task_vip).visibility = if (it.vip.exist && it.vip.objectId.toLong() == itm.shipmentId) View.VISIBLE else View.GONE
                    vh.findViewById<TextView>(R.id.list_item_delivery_task_nk).visibility = if (it.nk.exist && it.nk.objectId.toLong() == itm.shipmentId) View.VISIBLE else View.GONE
                    vh.findViewById<ImageView>(R.id.list_item_delivery_task_duty).visibility = if (it.clo.exist && it.clo.objectId.toLong() == itm.shipmentId) View.VISIBLE else View.GONE
                    vh.findViewById<ImageView>(R.id.list_item_delivery_task_advice).visibility = if (it.advice.exist && it.advice.objectId.toLong() == itm.shipmentId) View.VISIBLE else View.GONE
                    // Docs and pallets hold several entries, so the icon shows if any one of them
                    // exists and points at this shipment.
                    vh.findViewById<ImageView>(R.id.list_item_delivery_task_docs).visibility = if (it.docs.any { element -> element.exist && element.objectId.toLong() == itm.shipmentId }) View.VISIBLE else View.GONE
                    vh.findViewById<ImageView>(R.id.list_item_delivery_task_pallets).visibility = if (it.pallets.any { element -> element.exist && element.objectId.toLong() == itm.shipmentId }) View.VISIBLE else View.GONE
                } else {
                    vh.findViewById<ImageView>(R.id.list_item_delivery_task_temp).visibility = View.GONE
                    vh.findViewById<ImageView>(R.id.list_item_delivery_task_cod).visibility = View.GONE
                    vh.findViewById<TextView>(R.id.list_item_delivery_task_vip).visibility = View.GONE
                    vh.findViewById<TextView>(R.id.list_item_delivery_task_nk).visibility = View.GONE
                    vh.findViewById<ImageView>(R.id.list_item_delivery_task_duty).visibility = View.GONE
                    vh.findViewById<ImageView>(R.id.list_item_delivery_task_advice).visibility = View.GONE
                    vh.findViewById<ImageView>(R.id.list_item_delivery_task_docs).visibility = View.GONE
                    vh.findViewById<ImageView>(R.id.list_item_delivery_task_pallets).visibility = View.GONE
                }
            }
        }
    }
}
