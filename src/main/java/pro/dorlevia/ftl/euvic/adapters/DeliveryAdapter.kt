/*
 * Shows delivery plans as rows, each with the plan number, dates, a status colour and its own
 * nested lists of delivery and pickup addresses built by TaskAdapter. A plan lacking either
 * pickups or deliveries is collapsed to zero height instead of being removed from the list.
 * Tapping a row hands its plan to the callback passed in. When DeliveryLogic finds a transport
 * document missing for a non-warehouse delivery address, the row shows a reminder that selects
 * that plan and address in AppLogic and opens PalletsActivity on the additional services tab.
 */
package pro.dorlevia.ftl.euvic.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.reflect.KFunction
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.activities.PalletsActivity
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.models.DeliveryAdress
import pro.dorlevia.ftl.euvic.core.models.DeliveryPlan
import pro.dorlevia.ftl.euvic.core.models.DocumentModel
import pro.dorlevia.ftl.euvic.core.models.enums.AdditionalInfoEnum
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryAdressType
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentType

class DeliveryAdapter(
    private val data: List<DeliveryPlan>,
    private val function: KFunction<Unit>,
    val context: Context
) :
    BaseRecyclerAdapter<DeliveryPlan>() {
    /**
     * Filtered once when the adapter is built, so transport documents saved later are not checked
     * until a new adapter is created.
     */
    private val transportDocuments =
        AppMain.instance.docsDb.items.filter { it.documentType == DocumentType.TRANSPORT_DOCUMENT }

    override fun getData(): List<DeliveryPlan> {
        return data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DeliveryViewHolder(inflate(parent, R.layout.list_item_delivery2))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DeliveryViewHolder) {
            // A failing bind is logged and the row keeps whatever was set before the failure, so
            // one bad plan doesn't stop the list.
            try {
                holder.bind(getData()[position], function)
            } catch (e: Exception) {
                AppMain.instance.logger.exception("DeliveryAdapter bind error", e)
            }
        }
    }

    private fun setMissingDocumentView(
        context: Context?,
        list: List<DeliveryAdress>,
        item: DeliveryPlan,
        transportDocuments: List<DocumentModel>,
        itemView: View
    ) {
        // Takes the first address whose transport document DeliveryLogic reports missing; later
        // addresses aren't checked.
        var adress: DeliveryAdress? = null
        var found = false
        for (it in list) {
            found = DeliveryLogic.instance.checkIfTransportDocumentMissing(it, transportDocuments, item)
            if (found) {
                adress = it

                break
            }
        }

        // Nothing is shown when no address is missing a document; the reminder stays GONE from
        // bind.
        if (found && adress != null) {
            itemView.findViewById<TextView>(R.id.list_item_task_address_document_photos_reminder).setOnClickListener {
                // Stores the plan and address in shared AppLogic state before switching screens,
                // with TAB set to the additional services type.
                AppLogic.instance.selectedPlan = item
                AppLogic.instance.selectedAdress = adress

                AppMain.instance.currentActivity?.switchScreenExtra(
                    PalletsActivity::class.java,
                    "TAB",
                    AdditionalInfoEnum.ADDITIONAL_SERVICES.type
                )
            }
            itemView.findViewById<TextView>(R.id.list_item_task_address_document_photos_reminder).visibility = View.VISIBLE
            // A user-specific message wins; an empty one falls back to the built-in missing-photos
            // string.
            val message = AppLogic.instance.sessionLogic.user.missingDocumentsMessage
            itemView.findViewById<TextView>(R.id.list_item_task_address_document_photos_reminder).text =
                if (message.isNotEmpty()) message else context?.getString(
                    R.string.missing_document_photos
                )
        }
    }

    inner class DeliveryViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        fun bind(item: DeliveryPlan, function: KFunction<Unit>) {
            itemView.setOnClickListener { (function as (DeliveryPlan) -> Unit).invoke(item) }

            // Rows are recycled, so the reminder is hidden first and only shown again by
            // setMissingDocumentView for this plan.
            itemView.findViewById<TextView>(R.id.list_item_task_address_document_photos_reminder).visibility =
                View.GONE

            val planPickups = DeliveryLogic.instance.getPlanPickups(item)
            val planDeliveries = DeliveryLogic.instance.getPlanDeliveries(item)

            itemView.findViewById<TextView>(R.id.list_item_plans_plan_number).text = item.planNumber

            if (containsDeliveriesAndPickups(planPickups, planDeliveries)) {
                itemView.visibility = View.VISIBLE
                // Restores the height in case this holder was earlier collapsed to 0 for another
                // plan.
                itemView.layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT

                // The start date comes from the first pickup and the end date from the first
                // delivery.
                itemView.findViewById<TextView>(R.id.list_item_plans_start_date).let { setDate(planPickups, it) }
                itemView.findViewById<TextView>(R.id.list_item_plans_end_date).let { setDate(planDeliveries, it) }

                itemView.findViewById<View>(R.id.list_item_delivery_status_bar)?.setBackgroundResource(
                    DeliveryLogic.instance.convertStatusToBgColor(
                        DeliveryLogic.instance.getPlanStatus(item).status
                    )
                )

                setAdapters(
                    this.itemView.context,
                    planDeliveries,
                    planPickups,
                    function,
                    itemView.findViewById(R.id.deliveries_rv),
                    itemView.findViewById(R.id.pickups_rv),
                    item
                )

                setMissingDocumentView(
                    this.itemView.context,
                    planDeliveries.filter { it.adressType != DeliveryAdressType.DELIVERY_TO_WAREHOUSE.type },
                    item,
                    transportDocuments,
                    itemView
                )
            } else {
                AppMain.instance.logger.warn("DeliveryAdapter item ${item.planId}, ${item.planNumber} will gone, pickups: ${planPickups.size}, deliveries: ${planDeliveries.size}")
                itemView.visibility = View.GONE
                itemView.layoutParams.height = 0
            }
        }

        private fun containsDeliveriesAndPickups(
            pickups: List<DeliveryAdress>,
            deliveries: List<DeliveryAdress>
        ): Boolean {
            return pickups.any() && deliveries.any()
        }

        private fun setDate(items: List<DeliveryAdress>, dateTextView: TextView) {
            try {
                // Uses only the first address and its first shipment; with none, the text is left
                // as is.
                val firstItem = items.firstOrNull() ?: return
                val firstShipment =
                    firstItem.shipments?.firstOrNull() ?: return

                val startDate = firstShipment.startDate
                val finishDate = firstShipment.endDate

                // For example, with both start and end set the date_combined string shows both,
                // with only one set that one shows alone, and with neither the previous text
                // stays.
                if (startDate.isNotEmpty() && finishDate.isNotEmpty()) {
                    // context here is the adapter's, since the inner class sees its outer
                    // property.
                    dateTextView.text =
                        context.getString(R.string.date_combined, startDate, finishDate)
                } else if (startDate.isNotEmpty()) {
                    dateTextView.text = startDate
                } else if (finishDate.isNotEmpty()) {
                    dateTextView.text = finishDate
                }
            } catch (e: Throwable) {
                AppMain.instance.logger.exception("DeliveryAdapter setDate", e)
            }
        }

        private fun setAdapters(
            context: Context,
            deliveryAddress: List<DeliveryAdress>,
            pickupAddress: List<DeliveryAdress>,
            function: KFunction<Unit>,
            deliveryRv: RecyclerView,
            pickupRv: RecyclerView,
            plan: DeliveryPlan
        ) {
            deliveryRv.layoutManager = LinearLayoutManager(context)
            // Both nested lists get the plan and the same callback as the outer row.
            deliveryRv.adapter = TaskAdapter(deliveryAddress, plan, function)

            pickupRv.layoutManager = LinearLayoutManager(context)
            pickupRv.adapter = TaskAdapter(pickupAddress, plan, function)
        }
    }
}
