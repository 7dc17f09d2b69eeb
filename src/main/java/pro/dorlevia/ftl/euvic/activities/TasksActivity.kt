/*
 * Shows the addresses of the plan held in AppLogic.instance.selectedPlan as a list, and turns list
 * taps, long presses and the confirm button into screen switches, action dialogs and plan
 * acceptance. Everything reads the shared AppLogic.instance state: a plan must be selected before
 * this screen runs, otherwise it goes to LoginActivity, and every click first writes
 * selectedAdress so the next screen and getPhoneNumber can read it. refreshLayout can be called
 * from any thread; it moves the work to the UI thread, rebuilds the adapter, redraws the list and
 * fills the plan header. Fast alerts go through sendFastAlert, which on success offers a
 * dispatcher contact dialog using getPhoneNumber.
 */
package pro.dorlevia.ftl.euvic.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import kotlinx.coroutines.Job
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.adapters.TasksAdapter
import pro.dorlevia.ftl.euvic.core.helpers.ContextHelper
import pro.dorlevia.ftl.euvic.core.helpers.CoroutineHelper
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.logic.NotificationLogic
import pro.dorlevia.ftl.euvic.core.logic.StatusLogic
import pro.dorlevia.ftl.euvic.core.logic.viewsLogic.TasksViewLogic
import pro.dorlevia.ftl.euvic.core.models.DeliveryAdress
import pro.dorlevia.ftl.euvic.core.models.DeliveryPlan
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryAdressType
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryStatus
import pro.dorlevia.ftl.euvic.core.models.enums.PlanTypeEnum

class TasksActivity : ActivityBase() {

    // view logic instance
    val logic : TasksViewLogic by lazy{
        // Built on first read from the decor root view; the first read in onCreate comes after
        // setContentView, so the view already holds the inflated layout.
        TasksViewLogic(window.decorView.rootView)
    }

    // tasks adapter
    var adapter : TasksAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tasks)
        title = getString(R.string.tasks)

        // Runs before the plan check, so it also runs when the screen immediately redirects to
        // login.
        onCreated()

        // Without a selected plan the screen leaves at once, so no adapter is set and no button
        // listener is attached.
        if(AppLogic.instance.selectedPlan == null){
            switchScreen(LoginActivity::class.java)
            return
        }

        // onCreate runs on the main thread, so this calls runRefreshLayout directly, which also
        // fills the header and hides the progress dialog.
        refreshLayout()

        adapter = TasksAdapter(this)

        // setup adapter
        findViewById<ListView>(R.id.activity_tasks_list).adapter = adapter

        // display panel
        logic.updatePanel()

        //pin events
        pinEvents()

    }

    private fun pinEvents(){

        // accept
        findViewById<Button>(R.id.activity_tasks_confirm_button).setOnClickListener {
            acceptPlan()
        }

    }

    /**
     * The address is stored as selected before any check, so it stays selected even when no dialog
     * opens; returning true always marks the long press as consumed.
     */
    fun onLongItemClick(itm : DeliveryAdress) : Boolean{
        AppLogic.instance.selectedAdress = itm

        val plan = AppLogic.instance.selectedPlan ?: return true
        val status = DeliveryLogic.instance.getAdrStatus(itm, plan)

        // Addresses still DOWNLOADED or CREATED open nothing; pickup and delivery kinds get the
        // alert menu, HARBOR and DUTY get the completion menu, and any other type gets nothing.
        if(status != DeliveryStatus.DOWNLOADED && status != DeliveryStatus.CREATED){
            if(itm.adressType == DeliveryAdressType.DIRECT_PICKUP.type
                || itm.adressType == DeliveryAdressType.DIRECT.type
                || itm.adressType == DeliveryAdressType.PICKUP.type
                || itm.adressType == DeliveryAdressType.DELIVERY.type
                || itm.adressType == DeliveryAdressType.DELIVERY_TO_WAREHOUSE.type
            ){
                displayActionDialogForPickup()
            }else if(itm.adressType == DeliveryAdressType.HARBOR.type || itm.adressType == DeliveryAdressType.DUTY.type){
                displayActionDialogForOthers(itm)
            }
        }
        return true
    }

    /**
     * Each alert button dismisses the dialog and calls sendFastAlert with its own code, from 2 for
     * difficulties to 6 for no orders; the back button only dismisses.
     */
    private fun displayActionDialogForPickup(){
        try {
            val inflater = LayoutInflater.from(this)
            val view = inflater.inflate(R.layout.dialog_address_pickup_menu, null)
            view.setPadding(0, 0, 0, 0)
            // The dialog is created before the listeners are set so each lambda can capture it and
            // dismiss it.
            val dialog = ContextHelper.getDeafultDialog(this).create()
            dialog.setView(view)

            // difficulties button
            view.findViewById<TextView>(R.id.dialog_address_pickup_menu_difficulties_button)
                .setOnClickListener {
                    dialog.dismiss()
                    sendFastAlert(2)
                }
            // accident button
            view.findViewById<TextView>(R.id.dialog_address_pickup_menu_accident_button)
                .setOnClickListener {
                    dialog.dismiss()
                    sendFastAlert(3)
                }
            // road accident button
            view.findViewById<TextView>(R.id.dialog_address_pickup_menu_road_accident_button)
                .setOnClickListener {
                    dialog.dismiss()
                    sendFastAlert(4)
                }
            // inspection button
            view.findViewById<TextView>(R.id.dialog_address_pickup_menu_inspection_button)
                .setOnClickListener {
                    dialog.dismiss()
                    sendFastAlert(5)
                }

            // no orders button
            view.findViewById<TextView>(R.id.dialog_address_pickup_menu_no_orders_button)
                .setOnClickListener {
                    dialog.dismiss()
                    sendFastAlert(6)
                }

            // back button
            view.findViewById<TextView>(R.id.dialog_address_pickup_menu_back_button)
                .setOnClickListener {
                    dialog.dismiss()
                }

            dialog.setCancelable(true)
            dialog.show()
        }
        catch (e: Exception) {
            // Failures while inflating or showing the dialog are only logged; the screen stays as
            // it was.
            AppMain.instance.logger.exception("err in display fast alert dialog", e)
        }
    }

    private fun displayActionDialogForOthers(itm: DeliveryAdress) {
        try {
            val plan: DeliveryPlan
            try {
                // A missing plan is turned into an exception so the catch below can send the user
                // back to DeliveryActivity with a warning.
                plan = AppLogic.instance.selectedPlan ?: throw NullPointerException("Null selectedPlan")

            }catch(e : NullPointerException){
                switchScreen(DeliveryActivity::class.java)
                AppMain.instance.logger.warn("Null selectedPlan in TaskActivity.displayActionDialogForOthers")
                return
            }
            // the plan must contain a pickup address
            try{
                // The found pickup address is not used; a plan without any PICKUP address sends
                // the user back to DeliveryActivity instead of showing the menu.
                plan.addresses.find {
                    it.adressType == DeliveryAdressType.PICKUP.type
                } ?: throw NullPointerException("Null pickup")
            }catch (e: NullPointerException) {
                AppMain.instance.logger.exception("Error in TaskActivity.displayActionDialogForOthers",e)
                switchScreen(DeliveryActivity::class.java)
                return
            }
            val status = DeliveryLogic.instance.getAdrStatus(itm, plan)
            // An address that is already COMPLETED_CONFIRMED gets no dialog at all.
            if (status == DeliveryStatus.COMPLETED_CONFIRMED) return
            val inflater = LayoutInflater.from(this)
            val view = inflater.inflate(R.layout.dialog_address_others_menu, null)
            view.setPadding(0, 0, 0, 0)
            val deafultDialog = ContextHelper.getDeafultDialog(this)
            // DUTY addresses get the clo title; anything else reaching here, which is HARBOR, gets
            // the port title.
            view.findViewById<TextView>(R.id.dialog_address_others_menu_title).text =
                if(itm.adressType == DeliveryAdressType.DUTY.type) getString(R.string.clo)
                    else getString(R.string.port)
            val dialog = deafultDialog.create()
            dialog.setView(view)
            view.findViewById<TextView>(R.id.dialog_address_others_menu_confirm_button).setOnClickListener {
                dialog.dismiss()
                // A delivery address whose required signature is not done opens SignatureActivity
                // instead, leaving its status unchanged.
                if (itm.sign.exist && !itm.sign.done && itm.isDelivery()) {
                    this.switchScreen(SignatureActivity::class.java)
                    return@setOnClickListener
                }
                // The plan id is read again at click time; if the plan was cleared since the
                // dialog opened, the click does nothing.
                DeliveryLogic.instance.setAdrStatus(this, AppLogic.instance.selectedPlan?.planId ?: return@setOnClickListener, itm, DeliveryStatus.COMPLETED_CONFIRMED)
                refreshLayout()
            }
            view.findViewById<TextView>(R.id.dialog_address_others_menu_back_button).setOnClickListener { dialog.dismiss() }
            dialog.setCancelable(true)
            dialog.show()
        } catch (e: Exception) {
            AppMain.instance.logger.exception("err in display other tt dialog", e)
        }
    }

    /**
     * The selection is written before the plan check, so with no plan only the selection and the
     * log entry happen.
     */
    fun onItemClick(itm : DeliveryAdress){

        // set selected adress
        AppLogic.instance.selectedAdress = itm

        // trace
        AppMain.instance.logger.debug("ADDRESS SELECTED: $itm")

        // click event here
        val planType = AppLogic.instance.selectedPlan?.planType ?: return

        val selectedAdredd = AppLogic.instance.selectedAdress ?: return

        // Order matters: a line-delivery match wins over the DUTY and HARBOR check, and every
        // remaining address opens PalletsActivity.
        if(DeliveryLogic.instance.isLineDelivery(planType, selectedAdredd)){
            switchScreen(DeliveryTaskActivity::class.java)
        }else if(itm.adressType == DeliveryAdressType.DUTY.type || itm.adressType == DeliveryAdressType.HARBOR.type){
            switchScreen(OtherTaskActivity::class.java)
        }else{
            switchScreen(PalletsActivity::class.java)
        }

    }

    /**
     * The lock is on the activity instance, but for background callers it only covers posting the
     * work, not the redraw itself.
     */
    @Synchronized
    override fun refreshLayout() {

        super.refreshLayout()

        // Views may only be touched on the UI thread, so calls from background work such as the
        // status callbacks are posted there.
        if(isMainThread()){
            runRefreshLayout()
        }else{
            runOnUiThread{
                runRefreshLayout()
            }
        }
    }

    private fun runRefreshLayout() {

        // A new adapter is built on each refresh, so the list reflects the current plan and
        // statuses instead of data from an earlier pass.
        adapter = TasksAdapter(this)

        // setup adapter
        findViewById<ListView>(R.id.activity_tasks_list).adapter = adapter

        adapter?.notifyDataSetChanged()

        // display panel
        logic.updatePanel()

        // refresh list
        refreshList()

        // refresh
        findViewById<ListView>(R.id.activity_tasks_list).invalidateViews()
        findViewById<ListView>(R.id.activity_tasks_list).refreshDrawableState()

        // select plan
        val plan =  AppLogic.instance.selectedPlan

        // set data
        if(plan != null){
            // With no plan the method returns here, skipping the root redraw and
            // hideProgressDialog.
            setViewData(plan)
        }else return

        window.decorView.rootView.postInvalidate()
        window.decorView.rootView.refreshDrawableState()

        hideProgressDialog()

    }

    override fun onResume() {

        // Same guard as onCreate; in both branches super.onResume is called before returning, and
        // the refresh runs before it.
        if(AppLogic.instance.selectedPlan == null){
            switchScreen(LoginActivity::class.java)
            super.onResume()
            return
        }

        this.refreshLayout()
        super.onResume()
    }

    /**
     * Metoda ta odpowiada za zaakceptowanie planu
     * */

    private fun acceptPlan(){
        val title = getString(R.string.uwaga)
        val message = getString(R.string.akceptacja_zlecenia)
        // The first lambda handles the confirm choice and the second the cancel choice; each
        // dismisses its own dialog.
        this.showQuestionDialog(title,message,{ok->

            // get plan
            val plan = AppLogic.instance.selectedPlan
            if(plan != null){

                // set plan status
                DeliveryLogic.instance.setPlanAndTasksStatus(plan, DeliveryStatus.ACCEPTED, true){
                    // Runs as the completion callback of the status change, so the not-started
                    // plans info is updated only after the plan becomes ACCEPTED.
                    NotificationLogic.instance.setNotStartedPlansInfo()
                }
            }

            // Dismissed even when no plan is selected, in which case nothing is changed.
            ok.dismiss()
        },{_no ->
            _no.dismiss()
            runOnUiThread { clearDialogs() }
        })
    }

    override fun onBackPressed() {
        // Back always goes to DeliveryActivity instead of finishing this activity.
        switchScreen(DeliveryActivity::class.java)
    }

    private fun refreshList(){
        findViewById<ListView>(R.id.activity_tasks_list).invalidateViews()
        findViewById<ListView>(R.id.activity_tasks_list).refreshDrawableState()
    }

    /**
     * The whole send runs in the block passed to CoroutineHelper.byIO, and the returned Job is not
     * awaited by the dialog buttons that call it.
     */
    private fun sendFastAlert(option : Int) : Job = CoroutineHelper.byIO {

        showLoadingDialog(getString(R.string.wys_kom_alart))

        // The option code picked in the pickup dialog is turned into a status by
        // StatusLogic.buildFastAlert; a null result counts as a failed send.
        val result = AppMain.api.sendSingleStatus(StatusLogic.buildFastAlert(option))

        // On success the info dialog's callback clears dialogs and opens the contact dialog,
        // passing 0 for plan id and type if the plan is gone by then.
        if(result != null){

            // show info
            showInfoDialog(getString(R.string.wyslano_alarm), ""){

                clearDialogs()

                // show contact dialog
                showContactDispatcherDialog(AppLogic.instance.selectedPlan?.planId ?: 0, getPhoneNumber(), AppLogic.instance.selectedPlan?.planType ?: 0)

            }

        }else{

            // On failure the loading dialog is cleared before the error dialog is shown.
            clearDialogs()

            // show error dialog
            showErrorDialog(getString(R.string.uwaga), getString(R.string.err_fas)){
                it.dismiss()
            }
        }
    }

    // return actual phone number
    internal fun getPhoneNumber() : String{

        // With no selected address or plan the result is an empty string.
        val tt = AppLogic.instance.selectedAdress ?: return ""

         val plan = AppLogic.instance.selectedPlan ?: return ""
        // get information about plan
        if(plan.planType == PlanTypeEnum.LINE.type){

            // check if first delivery
            if(tt.adressType == DeliveryAdressType.DELIVERY.type || tt.adressType == DeliveryAdressType.DELIVERY_TO_WAREHOUSE.type){
               // On a LINE plan a delivery address supplies its own phone.
               return AppLogic.instance.selectedAdress?.phone ?: ""
            }else{

                // select first shipment
                val shipment = tt.shipments.firstOrNull()

                // select adrress
                val adress = plan.addresses.find {
                    (it.adressType == DeliveryAdressType.DELIVERY.type || it.adressType == DeliveryAdressType.DELIVERY_TO_WAREHOUSE.type)
                        && it.shipments.any { itTarget -> shipment != null && itTarget.shipmentId == shipment.shipmentId}
                }

                // For other addresses on a LINE plan the phone comes from the delivery address
                // holding the same first shipment; for example, a pickup whose first shipment id
                // is 7 takes the phone of the DELIVERY address listing shipment 7, and a pickup
                // with no shipments finds no match and returns "".
                return adress?.phone ?: ""
            }

        }else{
            // Plans that are not LINE use the plan-wide phone number whatever address is selected.
            return AppLogic.instance.selectedPlan?.phoneNumber ?: ""
        }
    }

    /**
     * Metoda odpowiadajaca za wyświetlenie panelu z info o planie
     * oraz nr palniu i aktualnym statusem
     * @param it - obiekt planu
     * */

    private fun setViewData(it: DeliveryPlan){

        // ustawiamy tytuł
        var view = this.findViewById<View>(R.id.list_item_delivery_title) as TextView?
        view?.text = it.title

        // ustawiamy numer planu
        view = this.findViewById<View>(R.id.list_item_delivery_number) as TextView?
        view?.text = it.planNumber

        // ustawiamy  pasek statusu
        val statusColumn = this.findViewById<View>(R.id.list_item_delivery_status_bar)
        // The plan status computed from the plan is mapped to a background resource that colours
        // the status bar.
        statusColumn?.setBackgroundResource(DeliveryLogic.instance.convertStatusToBgColor(DeliveryLogic.instance.getPlanStatus(it).status))

        // vehicle
        findViewById<TextView>(R.id.list_item_delivery_vehicle).text = it.vehicleNumber

    }
}
