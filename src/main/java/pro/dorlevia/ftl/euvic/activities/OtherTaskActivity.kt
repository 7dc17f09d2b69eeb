/*
 * Shows the details of one selected task address (pickup, delivery, duty, harbor and others) with
 * a bottom action button whose click is handed to PalletViewLogic. The activity reads and writes
 * the shared selection in AppLogic.instance (plan, address, shipment). onCreate can first resolve
 * that selection from intent extras and then ask whether the driver has arrived. refreshLayout
 * always redraws on the main thread. EventBus is registered from onStart to onStop so that a
 * sticky AdditionalInformationsChangedEvent can reveal the footer notification icon.
 */
package pro.dorlevia.ftl.euvic.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper
import pro.dorlevia.ftl.euvic.core.helpers.dialogs.SmarterCancelDialog
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.logic.viewsLogic.PalletViewLogic
import pro.dorlevia.ftl.euvic.core.models.DeliveryAdress
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryAdressType
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryStatus
import pro.dorlevia.ftl.euvic.core.models.events.AdditionalInformationsChangedEvent

class OtherTaskActivity : ActivityBase() {

  /**
   * Only setView writes this flag, setting it to true for DUTY or HARBOR addresses; nothing here
   * sets it back to false. It is passed to onBtnClick on each click.
   */
  var isDutyOrHarbor: Boolean = false

  /**
   * Being lazy, the PalletViewLogic is built from the root view on first access, which the click
   * listener delays until after setContentView has inflated the layout.
   */
  val logic: PalletViewLogic by lazy {
    val view: View = this.window.decorView.rootView
    PalletViewLogic(view)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_other_task)
    onCreated()
    var title = getString(R.string.szczegoly_zadania)
    this.setTitle(title);
    // With RUN_CONF_DIALOG, the selection is resolved from extras before the null check below, and
    // the arrival question is asked near the end of onCreate.
    val runConf = intent.getBooleanExtra("RUN_CONF_DIALOG", false)
    if (runConf) {
      prepareActivity()
    }
    val tag = intent.getStringExtra("TAG")
    // Without both a selected address and a selected plan nothing can be shown, so the activity
    // goes to login and stops here.
    if (AppLogic.instance.selectedAdress == null || AppLogic.instance.selectedPlan == null) {
      switchScreen(LoginActivity::class.java)
      return
    }
    // The first shipment of the address becomes the selected one, or null when it has none; in
    // that case the sticky event handler just drops events.
    AppLogic.instance.selectedShipment = AppLogic.instance.selectedAdress?.shipments?.firstOrNull()
    appLogic.selectedAdress?.also {
      this.setView(this.window.decorView.rootView, it, true)
    }

    if (appLogic.selectedAdress == null) {
      switchScreen(DeliveryActivity::class.java)
    }

    setViewForDutyOrHarbor()
    refreshLayout()
    if (runConf) {
      // A missing TAG extra is passed on as an empty tag.
      runConfirmationDialog(tag ?: "")
    }
    pinEvents()
  }

  private fun prepareActivity() {
    // Missing extras fall back to 0, 0 and -1.
    val pId = intent.getIntExtra("PLAN_ID", 0)
    val aId = intent.getLongExtra("ADR_ID", 0)
    val tType = intent.getIntExtra("TASK_TYPE", -1)
    // The plan is looked up only when none is selected or its id differs. If find matches nothing,
    // selectedPlan becomes null and the next line returns without touching the address.
    if (AppLogic.instance.selectedPlan == null || AppLogic.instance.selectedPlan!!.planId != pId) {
      AppLogic.instance.selectedPlan = AppMain.instance.deliveryDb.items.find { plan -> plan.planId == pId }
    }
    val selectedAdress = AppLogic.instance.selectedAdress
    val selectedPlan = AppLogic.instance.selectedPlan ?: return
    // The address is reloaded when its id differs or when its status in the plan is not ACCEPTED.
    // For example, with the same id but a STARTED status, it is still replaced by getTaskWithType.
    if (AppLogic.instance.selectedAdress?.adressId != aId || (selectedAdress != null && DeliveryLogic.instance.getAdrStatus(selectedAdress, selectedPlan) != DeliveryStatus.ACCEPTED)) {
      AppLogic.instance.selectedAdress = DeliveryLogic.instance.getTaskWithType(pId, aId, tType)
    }
  }


  private fun runConfirmationDialog(tag: String) {
    val selectedAdress = AppLogic.instance.selectedAdress ?: return
    // The {PKT} placeholder becomes name, street, postal code and city, separated by spaces.
    val msg = this.getString(R.string.wjazd_do_pkt).replace("{PKT}", "${selectedAdress.deliveryName} ${selectedAdress.adress} ${selectedAdress.postalCode} ${selectedAdress.city}")
    val title = this.getString(R.string.uwaga)
    // Confirming marks arrival, clears confirmationDialogShown, refreshes and checks queued
    // notifications with AppMain.tag. Declining only dismisses and checks them with the intent's
    // tag.
    this.showQuestionDialog(title, msg, { dialog: SmarterCancelDialog ->
      val instance = DeliveryLogic.instance
      val selectedAdress = AppLogic.instance.selectedAdress ?: return@showQuestionDialog
      val selectedPlan = AppLogic.instance.selectedPlan ?: return@showQuestionDialog
      instance.setArrivedToPointStatus(selectedAdress, selectedPlan)
      dialog.dismiss()
      AppMain.confirmationDialogShown = false
      refreshLayout();
      checkQueuedNotifications(AppMain.tag, 1)
    }, { dialog: SmarterCancelDialog ->
      dialog.dismiss()
      checkQueuedNotifications(tag, 1)
    })
  }


  override fun onBackPressed() {
    // additionalTab is reset before returning to the task list.
    AppMain.additionalTab = 0

    switchScreen(TasksActivity::class.java)
  }

  @Subscribe
  override fun onStart() {
    super.onStart()
    // The isRegistered check is needed because EventBus throws when a subscriber registers twice.
    if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
  }

  @Subscribe
  override fun onStop() {
    super.onStop()
    EventBus.getDefault().unregister(this)
  }

  override fun onResume() {
    // super.onResume must be called even on this early exit, because Android requires it.
    if (AppLogic.instance.selectedAdress == null || AppLogic.instance.selectedPlan == null) {
      switchScreen(LoginActivity::class.java)
      AppMain.stopped = false
      super.onResume()
      return
    }
    AppMain.stopped = false;

    super.onResume()
    refreshLayout()

    if (intent.getBooleanExtra("showContactDialog", false)) {
      // The extra is removed so the contact dialog appears once for this intent, not on every
      // resume.
      intent.removeExtra("showContactDialog")
      val phoneNumber = DeliveryLogic.instance.getPhoneNumber(AppLogic.instance.selectedPlan, AppLogic.instance.selectedAdress ?: return)
      showContactDispatcherDialog(phoneNumber)
    }
  }

  private fun pinEvents() {
    val btn: Button = this.findViewById(R.id.activity_other_task_bottom_button);
    btn.setOnClickListener { v: View -> logic.onBtnClick(this, isDutyOrHarbor) }
  }


  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  fun onAdditionalInformationsUpdatedEvent(event: AdditionalInformationsChangedEvent) {
    // With no selected shipment, the sticky event is removed and ignored.
    val selectedShipment = AppLogic.instance.selectedShipment ?: let {
      EventBus.getDefault().removeStickyEvent(event)
      return
    }
    // A shipmentId of -1 is treated as matching no shipment.
    if (event.shipmentId != -1L && event.shipmentId == selectedShipment.shipmentId) {
      this.runOnUiThread { this.findViewById<AppCompatImageView>(R.id.footer_additional_info_notification)?.visibility = View.VISIBLE }
    }
    // Removing the sticky event keeps it from being delivered again on the next register in
    // onStart.
    EventBus.getDefault().removeStickyEvent(event)
  }

  @Synchronized
  override fun refreshLayout() {

    super.refreshLayout()
    // Views may only be touched on the UI thread, so other callers are posted there.
    if (isMainThread()) runRefreshLayout()
    else this.runOnUiThread { this.runRefreshLayout() }
  }

  private fun runRefreshLayout() {
    // Button visibility is set first and the listener rebound before the header is bound again
    // from the current address.
    setViewForDutyOrHarbor()
    pinEvents()
    this.window.decorView.rootView.postInvalidate()
    this.window.decorView.rootView.refreshDrawableState()

    val selectedAdress = appLogic.selectedAdress
    if (selectedAdress != null) this.setView(this.window.decorView.rootView, selectedAdress, true)

    super.refreshLayout()
  }

  private fun setView(vh: View, itm: DeliveryAdress, isHeader: Boolean = false) {
    // Street and postal code are trimmed but city is not; the three parts are joined with ", ".
    val adr: String = itm.adress.trim() + ", " + itm.postalCode.trim() + ", " + itm.city
    // The stored date string is parsed and reformatted as day-month-year followed by the time with
    // seconds.
    val date: String = DateHelper.convertCalendarToString(DateHelper.stringToCalendar(itm.date), "dd-MM-yyyy' 'HH:mm:ss")
    vh.findViewById<TextView>(R.id.list_item_task_title).text = itm.deliveryName
    vh.findViewById<TextView>(R.id.list_item_task_date).text = date
    vh.findViewById<TextView>(R.id.list_item_task_title_2).text = adr
    vh.findViewById<TextView>(R.id.list_item_task_task_type).apply {
      // Any type code not listed shows "?" and leaves isDutyOrHarbor unchanged.
      this.text = when (itm.adressType) {
        DeliveryAdressType.PICKUP.type -> this@OtherTaskActivity.getString(R.string.zaladunek)
        DeliveryAdressType.DELIVERY.type -> this@OtherTaskActivity.getString(R.string.rozladunek)
        DeliveryAdressType.DUTY.type -> this@OtherTaskActivity.getString(R.string.clo).also { isDutyOrHarbor = true }
        DeliveryAdressType.HARBOR.type -> this@OtherTaskActivity.getString(R.string.port).also { isDutyOrHarbor = true }
        DeliveryAdressType.DELIVERY_TO_WAREHOUSE.type -> this@OtherTaskActivity.getString(R.string.rozladunek_magazyn)
        DeliveryAdressType.PICKUP_CLIENT.type -> this@OtherTaskActivity.getString(R.string.pickup_client)
        else -> "?"
      }
    }
    vh.findViewById<TextView>(R.id.list_item_task_anomaly_icon).visibility = View.GONE
    vh.findViewById<TextView>(R.id.list_item_task_number).visibility = View.INVISIBLE
    vh.findViewById<TextView>(R.id.list_item_task_trip).text = itm.shipments.firstOrNull()?.code ?: ""
    vh.findViewById<TextView>(R.id.list_item_task_trip).visibility = View.VISIBLE
    AppLogic.instance.selectedPlan?.also {
      val instance = DeliveryLogic.instance
      // The status bar colour comes from the address status within the selected plan; it is left
      // unchanged when no plan is selected.
      vh.findViewById<View>(R.id.list_item_task_status_bar).setBackgroundResource(instance.convertStatusToBgColor(instance.getAdrStatus(itm, it).status))
    }
    vh.findViewById<ConstraintLayout>(R.id.list_item_task_services_container).visibility = View.GONE
  }

  private fun setViewForDutyOrHarbor() {
    val plan = AppLogic.instance.selectedPlan ?: return
    val adr = AppLogic.instance.selectedAdress ?: return
    // The plan status is a raw value compared to the enum's status field. The button shows only
    // for a STARTED or ACCEPTED plan whose address is not COMPLETED_CONFIRMED; for example, a
    // STARTED plan with a COMPLETED_CONFIRMED address hides it.
    if (plan.status == DeliveryStatus.STARTED.status || plan.status == DeliveryStatus.ACCEPTED.status) {
      if (DeliveryLogic.instance.getAdrStatus(adr, plan) == DeliveryStatus.COMPLETED_CONFIRMED) {
        this.findViewById<Button>(R.id.activity_other_task_bottom_button).visibility = View.GONE
      } else {
        this.findViewById<Button>(R.id.activity_other_task_bottom_button).visibility = View.VISIBLE
      }
    } else {
      this.findViewById<Button>(R.id.activity_other_task_bottom_button).visibility = View.GONE
    }
  }
}
