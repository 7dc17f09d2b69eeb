/*
 * Renders the stops of the currently selected plan as list rows and routes taps on them back to
 * the hosting TasksActivity. notifyDataSetChanged reloads the rows from
 * AppLogic.instance.selectedPlan and rebuilds the subset of direct deliveries, then lets the base
 * adapter redraw. getView inflates a row or reuses a recycled one, then passes it to the companion
 * setViewData. setViewData can also fill a header view without the adapter, and sets text,
 * visibility and listeners for every badge from the address, the plan and the session user.
 */
package pro.dorlevia.ftl.euvic.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.activities.PalletsActivity
import pro.dorlevia.ftl.euvic.activities.TasksActivity
import pro.dorlevia.ftl.euvic.core.helpers.ContextHelper
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.models.DeliveryAdress
import pro.dorlevia.ftl.euvic.core.models.DocumentModel
import pro.dorlevia.ftl.euvic.core.models.enums.AdditionalInfoEnum
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryAdressType
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryStatus
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentType
import pro.dorlevia.ftl.euvic.core.models.enums.PlanTypeEnum

class TasksAdapter(context: Context) : BasicAdapter<DeliveryAdress>(context) {
    /**
     * Read once, when the adapter is built, and kept only if the type is TRANSPORT_DOCUMENT.
     * Documents added to docsDb later are not seen by this adapter instance.
     */
    private val transportDocuments = AppMain.instance.docsDb
        .items.filter { item -> item.documentType ==  DocumentType.TRANSPORT_DOCUMENT }

    /**
     * Holds only the plan's DIRECT addresses. getView passes it on so setViewData can decide
     * whether a pickup row shows the direct-delivery badge.
     */
    private val directDeliveries = ArrayList<DeliveryAdress>()

    var activity : TasksActivity? = null

    init{
        // The context must be a TasksActivity; any other Context makes this cast throw
        // ClassCastException during construction.
        activity = context as TasksActivity
        val plan = AppLogic.instance.selectedPlan
        if(plan != null && plan.addresses != null) {
        // Rows are loaded only when a plan with an address list is already selected. Otherwise
        // data stays empty until a later notifyDataSetChanged call.
        notifyDataSetChanged()
        }
    }

    /**
     * Clears the list first, so that when there is no plan or the address list is null it ends up
     * empty rather than keeping the previous plan's entries.
     */
    private fun setupDirectDeliveries(){
        directDeliveries.clear()
        val plan = AppLogic.instance.selectedPlan ?: return
        plan.addresses ?: return
        directDeliveries.addAll(plan.addresses!!.filter { item -> item.adressType == DeliveryAdressType.DIRECT.type})
    }

    override fun notifyDataSetChanged() {

        // Copies the selected plan's addresses again on every refresh. When no plan is selected,
        // the list becomes empty.
        data.clear()
        data.addAll(AppLogic.instance.selectedPlan?.addresses ?: arrayListOf())
        // Must run before super.notifyDataSetChanged(), because the redraw that follows reads
        // directDeliveries in getView.
        setupDirectDeliveries()
        super.notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Recycled rows are reused, which is why setViewData sets each badge's visibility in both
        // branches of its checks. A badge left over from another address would otherwise stay
        // visible.
        val rowView = convertView ?: inflater.inflate(R.layout.list_item_task_address, parent, false)
        val item = getItem(position)
        // While activity is null the row is returned as inflated or recycled, without this
        // address's data.
        activity?.let { setViewData(rowView, item, activity =  it, transportDocuments = transportDocuments, directDeliveries = directDeliveries) }
        return rowView
    }

    companion object {
        /**
         * isHeader hides the missing-document reminder. With the default empty transportDocuments,
         * a completed delivery or direct stop is treated as having no transport document, so the
         * reminder shows for it on a non-header row.
         */
        fun setViewData(vh: View, itm: DeliveryAdress, isHeader : Boolean = false, activity: TasksActivity, transportDocuments: List<DocumentModel> = listOf(), directDeliveries: List<DeliveryAdress> = listOf()) {
            vh.findViewById<TextView>(R.id.list_item_task_address_title).text = itm.deliveryName
            // Trims country, street and postal code but not city, for example "PL, Main 1, 00-001,
            // City".
            vh.findViewById<TextView>(R.id.list_item_task_address_title_2).text = "${itm.country.trim()}, ${itm.adress.trim()}, ${itm.postalCode.trim()}, ${itm.city}"

            vh.findViewById<TextView>(R.id.list_item_task_address_date).text = itm.date
            vh.findViewById<TextView>(R.id.list_item_task_address_date).visibility = View.VISIBLE
            // Only the first shipment's dates are used. When its startDate is non-empty it
            // replaces itm.date with the date_from text.
            val plannedDeliveryData = itm.shipments.firstOrNull()?.startDate
            if(!plannedDeliveryData.isNullOrEmpty()) {
                vh.findViewById<TextView>(R.id.list_item_task_address_date).text = activity.getString(R.string.date_from, plannedDeliveryData)
                vh.findViewById<TextView>(R.id.list_item_task_address_date).visibility = if (!plannedDeliveryData.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
            val labelDate = itm.shipments.firstOrNull()?.endDate
            // Hidden when there are no shipments or the first one has a null or empty endDate.
            vh.findViewById<TextView>(R.id.list_item_task_address_date_to).visibility = if(!labelDate.isNullOrEmpty()) View.VISIBLE else View.GONE
            if(!labelDate.isNullOrEmpty()) {
                vh.findViewById<TextView>(R.id.list_item_task_address_date_to).text = activity.getString(R.string.date_to, labelDate)
            }


            // The details button appears only on pickup stops that list vehicle equipment. It
            // opens the equipment dialog.
            if(itm.adressType == DeliveryAdressType.PICKUP.type) {
                if (itm.vehicleEquipment.isNotEmpty()) {
                    vh.findViewById<TextView>(R.id.list_item_task_address_details_button).visibility =
                        View.VISIBLE
                    vh.findViewById<TextView>(R.id.list_item_task_address_details_button).setOnClickListener {

                        showDetails(activity, itm)
                    }
                } else
                    vh.findViewById<TextView>(R.id.list_item_task_address_details_button).visibility =
                        View.GONE
            }
            else{
                vh.findViewById<TextView>(R.id.list_item_task_address_details_button).visibility = View.GONE
            }

            // The type label and the whole row both forward taps and long presses to the activity.
            // The long-press listener returns the Boolean from onLongItemClick as its consumed
            // result.
            vh.findViewById<TextView>(R.id.list_item_task_address_task_type).setOnClickListener {
                activity.onItemClick(itm)
            }
            vh.findViewById<TextView>(R.id.list_item_task_address_task_type).setOnLongClickListener {
                activity.onLongItemClick(itm)
            }
            vh.setOnLongClickListener {
                activity.onLongItemClick(itm)
            }
            vh.setOnClickListener {
                activity.onItemClick(itm)
            }
            // Maps the numeric address type to a label. Any type not listed here shows "?".
            vh.findViewById<TextView>(R.id.list_item_task_address_task_type).text =
                when(itm.adressType){
                    DeliveryAdressType.PICKUP.type -> activity.getString(R.string.zaladunek)
                    DeliveryAdressType.DELIVERY.type -> activity.getString(R.string.rozladunek)
                    DeliveryAdressType.DIRECT.type -> activity.getString(R.string.direct)
                    DeliveryAdressType.DIRECT_PICKUP.type -> activity.getString(R.string.direct_pickup)
                    DeliveryAdressType.DUTY.type -> activity.getString(R.string.clo)
                    DeliveryAdressType.HARBOR.type -> activity.getString(R.string.port)
                    DeliveryAdressType.DELIVERY_TO_WAREHOUSE.type -> activity.getString(R.string.rozladunek_magazyn)
                    DeliveryAdressType.PICKUP_CLIENT.type -> activity.getString(R.string.pickup_client)
                    else -> "?"
                }

            // Duty and harbor stops hide the whole services badge container.
            if(itm.adressType == DeliveryAdressType.DUTY.type || itm.adressType == DeliveryAdressType.HARBOR.type)
                vh.findViewById<ConstraintLayout>(R.id.list_item_task_address_services_container).visibility =
                    View.GONE
            else
                vh.findViewById<ConstraintLayout>(R.id.list_item_task_address_services_container).visibility =
                    View.VISIBLE

            // The status colour is computed against the selected plan. With no plan, the bar's
            // background is not touched.
            AppLogic.instance.selectedPlan?.let {
                vh.findViewById<View>(R.id.list_item_task_address_status_bar).setBackgroundResource(
                    DeliveryLogic.instance.convertStatusToBgColor(DeliveryLogic.instance.getAdrStatus(itm, it).status)
                )
            }

            // The full set of service badges is shown only when the plan type equals LINE and the
            // stop is a delivery or a client pickup. For example, a LINE-plan delivery with
            // cod.exist true and no pallets shows the COD icon with the pallets icon gone.
            if(AppLogic.instance.selectedPlan?.planType == PlanTypeEnum.LINE.type &&
                (itm.adressType == DeliveryAdressType.DELIVERY.type || itm.adressType ==  DeliveryAdressType.PICKUP_CLIENT.type)
            ){
                vh.findViewById<ImageView>(R.id.list_item_task_address_services_temp).visibility = if(itm.temp.exist) View.VISIBLE else View.GONE
                vh.findViewById<ImageView>(R.id.list_item_task_address_services_pallets).visibility = if(itm.pallets.any { it.exist}) View.VISIBLE else View.GONE
                vh.findViewById<ImageView>(R.id.list_item_task_address_services_cod).visibility = if(itm.cod.exist) View.VISIBLE else View.GONE
                vh.findViewById<ImageView>(R.id.list_item_task_address_services_docs).visibility = if(itm.docs.any { it.exist})  View.VISIBLE else View.GONE
                vh.findViewById<ImageView>(R.id.list_item_task_address_services_advice).visibility = if(itm.advice.exist)  View.VISIBLE else View.GONE

                vh.findViewById<TextView>(R.id.list_item_task_address_services_vip).visibility = if(itm.vip.exist)  View.VISIBLE else View.GONE
                vh.findViewById<TextView>(R.id.list_item_task_address_services_nk).visibility = if(itm.nk.exist)  View.VISIBLE else View.GONE
            }
            else {
                // In every other case, only the temperature badge can appear, and only for a
                // pickup on a plan whose isLine is true. Note that this tests isLine, while the
                // branch above tests planType.
                if (AppLogic.instance.selectedPlan?.isLine == true && itm.adressType == DeliveryAdressType.PICKUP.type) {
                    vh.findViewById<ImageView>(R.id.list_item_task_address_services_temp).visibility =
                        if (itm.temp.exist) View.VISIBLE else View.GONE
                } else {
                    vh.findViewById<ImageView>(R.id.list_item_task_address_services_temp).visibility =
                        View.GONE
                }
                vh.findViewById<ImageView>(R.id.list_item_task_address_services_pallets).visibility =
                    View.GONE
                vh.findViewById<ImageView>(R.id.list_item_task_address_services_cod).visibility =
                    View.GONE
                vh.findViewById<ImageView>(R.id.list_item_task_address_services_docs).visibility =
                    View.GONE
                vh.findViewById<ImageView>(R.id.list_item_task_address_services_advice).visibility =
                    View.GONE

                vh.findViewById<TextView>(R.id.list_item_task_address_services_vip).visibility =
                    View.GONE
                vh.findViewById<TextView>(R.id.list_item_task_address_services_nk).visibility =
                    View.GONE
            }

            // For pickups and client pickups on line plans, the direct-delivery badge depends on
            // DeliveryLogic finding a matching entry in directDeliveries.
            if(AppLogic.instance.selectedPlan?.isLine == true && (itm.adressType == DeliveryAdressType.PICKUP.type || itm.adressType ==  DeliveryAdressType.PICKUP_CLIENT.type)) {
                vh.findViewById<TextView>(R.id.list_item_task_address_services_db).visibility =
                    if(DeliveryLogic.instance.hasDirectDeliveryAssigned(itm, directDeliveries)) View.VISIBLE else View.GONE
            } else {
                vh.findViewById<TextView>(R.id.list_item_task_address_services_db).visibility = View.GONE
            }
            vh.findViewById<TextView>(R.id.list_item_task_address_services_adr).visibility = if(itm.adr.exist) View.VISIBLE else View.GONE
            vh.findViewById<TextView>(R.id.list_item_task_address_services_sent).visibility = if(itm.sent.exist) View.VISIBLE else View.GONE
            vh.findViewById<ImageView>(R.id.list_item_task_address_services_duty).visibility = if(itm.clo.exist) View.VISIBLE else View.GONE
            // The duty icon gets a green background once the duty is done, and a transparent one
            // otherwise.
            vh.findViewById<ImageView>(R.id.list_item_task_address_services_duty).setBackgroundResource(if(itm.clo.done) R.color.st_green else android.R.color.transparent)
            // Shown when any shipment has at least one entry in complaintsEx.
            vh.findViewById<TextView>(R.id.list_item_task_address_anomaly_icon).visibility = if(itm.shipments.any{item ->  item.complaint.complaintsEx.size > 0}) View.VISIBLE else View.GONE

            // The reminder is shown only on non-header rows for which
            // checkIfTransportDocumentAdded returns false.
            vh.findViewById<View>(R.id.list_item_task_address_document_photos_reminder).visibility = if(!isHeader && !checkIfTransportDocumentAdded(itm, transportDocuments)) View.VISIBLE else View.GONE
            val msg =  AppLogic.instance.sessionLogic.user.missingDocumentsMessage
            // A non-empty message from the session user replaces the default missing-document
            // text.
            vh.findViewById<TextView>(R.id.list_item_task_address_document_photos_reminder).text =  if(msg.isNotEmpty()) msg else activity.getString(R.string.missing_document_photos)
            vh.findViewById<TextView>(R.id.list_item_task_address_document_photos_reminder).setOnClickListener{
                // The address is stored as the selected one before the screen switch. If
                // currentActivity is null, only this selection happens and no screen opens.
                AppLogic.instance.selectedAdress = itm
                AppMain.instance.currentActivity?.switchScreenExtra(PalletsActivity::class.java, "TAB", AdditionalInfoEnum.ADDITIONAL_SERVICES.type)
            }

        }


        /**
         * Builds a dialog that lists the address's vehicle equipment. The back button closes it,
         * and tapping outside closes it too because it is cancelable.
         */
        private fun showDetails(activity: TasksActivity, itm: DeliveryAdress) {
            val inflater = LayoutInflater.from(activity)
            val view = inflater.inflate(R.layout.vehicle_equipment, null)
            val vBuilder = ContextHelper.getDeafultDialog(activity)
            val dialog = vBuilder.create()
            view.findViewById<TextView>(R.id.vehicle_equipment_back_button).setOnClickListener {
                dialog.dismiss()
            }

            dialog.setView(view, 0, 0, 0, 0)
            dialog.setCancelable(true)
            // The window is resized to full width only after show(), because the layout is applied
            // to the window of the dialog that is already displayed.
            dialog.show()
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            view.findViewById<RecyclerView>(R.id.vehicle_equipment_list).layoutManager =
                LinearLayoutManager(activity)
            // The list gets its layout manager and adapter after the dialog is visible, from the
            // view inflated without a parent.
            view.findViewById<RecyclerView>(R.id.vehicle_equipment_list).adapter = EqtAdapter(itm.vehicleEquipment)
        }

        /**
         * Returns true, meaning no reminder, for every type other than delivery and direct, and
         * when no plan is selected. Otherwise, in the completed-confirmed case, it returns true
         * only if some transport document has objId equal to the first shipment's taskId. For
         * example, a document with objId 42 matches a first shipment whose taskId is 42. An
         * address with no shipments matches nothing.
         */
        private fun checkIfTransportDocumentAdded(itm: DeliveryAdress, documents: List<DocumentModel>): Boolean {
            if(itm.adressType == DeliveryAdressType.DELIVERY.type || itm.adressType == DeliveryAdressType.DIRECT.type) {
                // The elvis return exits the whole function with true when no plan is selected,
                // before any status lookup.
                val status = DeliveryLogic.instance.getAdrStatus(itm, AppLogic.instance.selectedPlan ?: return true)
                if(status == DeliveryStatus.COMPLETED_CONFIRMED)
                    return documents.any { doc ->
                        itm.shipments.firstOrNull()?.let { shipment -> doc.objId == shipment.taskId && doc.documentType == DocumentType.TRANSPORT_DOCUMENT } ?: false
                    }
            }
            return true
        }
    }
}
