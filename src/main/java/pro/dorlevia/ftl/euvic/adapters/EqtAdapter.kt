/*
 * Shows a fixed list of additional services as vehicle equipment rows in a RecyclerView. The
 * constructor list is both what getData reports and what onBindViewHolder indexes, and
 * EqtViewHolder writes each row's title.
 */
package pro.dorlevia.ftl.euvic.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.core.models.DeliveryAdditionalService

class EqtAdapter(private val items: List<DeliveryAdditionalService>) : BaseRecyclerAdapter<DeliveryAdditionalService>()
{
    override fun getData(): List<DeliveryAdditionalService> = items

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    {
        return EqtViewHolder(inflate(parent, R.layout.list_item_vehicle_equipment))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    {
        // Holders of any other type are left unbound.
        when (holder) {
            is EqtViewHolder -> {
                holder.bind(items[position])
            }
        }
    }

    class EqtViewHolder(v: View) : RecyclerView.ViewHolder(v)
    {
        fun bind(item: DeliveryAdditionalService)
        {
            with(itemView) {
                // A planned value of 0 shows only the upper-cased name; any other value is
                // appended, so name chains with value 2 shows CHAINS (x2). Upper-casing follows
                // the device locale.
                if (item.plannedValue == 0) {
                    findViewById<TextView>(R.id.list_item_vehicle_equipment_title).text = item.name.uppercase(Locale.getDefault())
                } else {
                    findViewById<TextView>(R.id.list_item_vehicle_equipment_title).text = "${item.name.uppercase(Locale.getDefault())} (x${item.plannedValue})"
                }
            }
        }
    }
}
