/*
 * Shows a delivery plan's addresses as RecyclerView rows, one per DeliveryAdress in the list.
 * onBindViewHolder hands each address to DeliveryViewHolder.bind along with whether it is the last
 * row, the shared plan and the callback. bind formats the address text, hides the plus marker on
 * the last row and makes the row call the callback with the plan.
 */
package pro.dorlevia.ftl.euvic.adapters

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlin.reflect.KFunction
import me.grantland.widget.AutofitTextView
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.core.models.DeliveryAdress
import pro.dorlevia.ftl.euvic.core.models.DeliveryPlan

class TaskAdapter(private val data: List<DeliveryAdress>,
                  private val plan: DeliveryPlan,
                  private val function: KFunction<Unit>) : BaseRecyclerAdapter<DeliveryAdress>() {

    override fun getData(): List<DeliveryAdress> {
        return data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DeliveryViewHolder(inflate(parent, R.layout.plan_address_item))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DeliveryViewHolder) {
            // Only the final position gets hidePlus = true, so with three addresses positions 0
            // and 1 show the plus marker and position 2 does not.
            holder.bind(data[position], position == data.size - 1, plan, function)
        }
    }

    class DeliveryViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        fun bind(item: DeliveryAdress, hidePlus: Boolean, plan: DeliveryPlan, function: KFunction<Unit>) = with(itemView) {

            findViewById<AutofitTextView>(R.id.plan_address_item_text).apply {
                val spannable = SpannableStringBuilder()
                val startLeng = spannable.length
                // The country is bold, and an empty country becomes a bold "  - " so the row still
                // starts with a marker. For country "PL ", city "Warsaw" and postal code "00-001"
                // the row reads "PL  Warsaw  00-001", with "PL" bold and the postal code gray.
                spannable.append(if (item.country.isEmpty()) "  - " else item.country.trim())
                spannable.setSpan(StyleSpan(Typeface.BOLD), startLeng, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                text = spannable
                    .append("  ")
                    .append(item.city)
                    .append("  ")
                    .append(
                        item.postalCode,
                        ForegroundColorSpan(ContextCompat.getColor(this@with.context, R.color.text_color_gray)),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
            }

            findViewById<TextView>(R.id.plan_address_item_plus).visibility = if (hidePlus) View.GONE else View.VISIBLE

            this@with.setOnClickListener {
                // The KFunction is cast to a one-argument function and called with the plan, so
                // every row reports the same plan rather than its own address.
                @Suppress("UNCHECKED_CAST")
                (function as (DeliveryPlan) -> Unit)(plan)
            }
        }
    }
}
