/*
 * Shows the details of the address held in the shared AppLogic selection and lets the driver act
 * on it. The screen has four panels: task header and items, comments, additional services and
 * anomalies. Footer buttons switch between them, and AppMain.additionalTab remembers the open one.
 * onCreate may reselect the plan and address from intent extras, then binds the views, applies the
 * stored tab and attaches listeners. refreshLayout repeats the binding on the UI thread whenever
 * state changes. Sticky EventBus events received between onStart and onStop light the
 * additional-info dot. Dialogs add attachments, edit the driver note and list vehicle equipment.
 */
package pro.dorlevia.ftl.euvic.activities

import android.app.AlertDialog
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.adapters.AnomalyAdapter
import pro.dorlevia.ftl.euvic.adapters.DeliveryTaskItemAdapter
import pro.dorlevia.ftl.euvic.adapters.EqtAdapter
import pro.dorlevia.ftl.euvic.adapters.TaskPhotoAdapter
import pro.dorlevia.ftl.euvic.core.helpers.ContextHelper
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.logic.StatusLogic
import pro.dorlevia.ftl.euvic.core.logic.documentsLogic.FtlAttachmentPhotoLogic
import pro.dorlevia.ftl.euvic.core.logic.viewsLogic.PalletViewLogic
import pro.dorlevia.ftl.euvic.core.models.DeliveryAdress
import pro.dorlevia.ftl.euvic.core.models.DeliveryPlan
import pro.dorlevia.ftl.euvic.core.models.DeliveryShipment
import pro.dorlevia.ftl.euvic.core.models.enums.AdditionalInfoEnum
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryAdressType
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryStatus
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentType
import pro.dorlevia.ftl.euvic.core.models.enums.PlanTypeEnum
import pro.dorlevia.ftl.euvic.core.models.events.AdditionalInformationsChangedEvent

/**
 * Keeps almost no state of its own: the selected plan, address and shipment live in
 * AppLogic.instance, and the open tab lives in AppMain. Any method can therefore rerun and rebind
 * after those values change.
 */
class DeliveryTaskActivity : ActivityBase() {
    /**
     * Lazy, so the first access builds it from the window root view. The first access happens
     * after setContentView in onCreate, so the view passed in already holds the inflated layout.
     */
    val logic: PalletViewLogic by lazy {
        PalletViewLogic(window.decorView.rootView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_task)

        onCreated()

        title = getString(R.string.szczegoly_zadania)

        // When true, prepareActivity re-resolves the plan and address from the PLAN_ID and ADR_ID
        // extras before the null check below, and the arrival confirmation dialog opens at the end
        // of onCreate.
        val runConfirmationDialog = intent.getBooleanExtra("RUN_CONF_DIALOG", false)
        if (runConfirmationDialog) {
            prepareActivity()
        }

        val tag = intent.getStringExtra("TAG")

        // Without both a plan and an address nothing can be bound, so the screen leaves for
        // LoginActivity and skips all view setup.
        if (AppLogic.instance.selectedAdress == null || AppLogic.instance.selectedPlan == null) {
            switchScreen(LoginActivity::class.java)
            return
        }

        // Only the first shipment becomes the selected one. An address with no shipments sets
        // null, which keeps pinEvents from attaching the photo, comment and anomaly listeners and
        // makes onAdditionalInformationsUpdatedEvent drop its events.
        AppLogic.instance.selectedShipment = AppLogic.instance.selectedAdress?.shipments?.firstOrNull()

        appLogic.selectedAdress?.let { setView(window.decorView.rootView, it, true) }
        // forceChange is true because the stored tab would otherwise equal itself and the call
        // would do nothing. With force, hideCurrentTab first hides the default panel, and then the
        // stored panel is shown.
        setAdditionalView(AppMain.additionalTab, true)
        refreshLayout()
        // A missing TAG extra becomes an empty string, which the dialog's cancel button passes on
        // to checkQueuedNotifications.
        if (runConfirmationDialog) runConfirmationDialog(tag.orEmpty())
        pinEvents()
    }

    /**
     * Syncs the shared selection with the intent extras. A missing PLAN_ID or ADR_ID reads as 0.
     * The plan is looked up in deliveryDb only when its id differs from the current one. The
     * address is then reselected, preferring an ACCEPTED one. Example: ADR_ID 5, where the plan
     * has two addresses with id 5 and only the second is ACCEPTED, gives the second.
     */
    private fun prepareActivity() {
        val selectedPlanId: Int = intent.getIntExtra("PLAN_ID", 0)
        val selectedAdressId: Long = intent.getLongExtra("ADR_ID", 0)
        val planIdResult = AppLogic.instance.selectedPlan?.planId

        // With no plan selected, planIdResult is null and never equals an Int, so the lookup runs.
        // If no plan in deliveryDb matches, selectedPlan becomes null.
        if (planIdResult != selectedPlanId)
            AppLogic.instance.selectedPlan = AppMain.instance.deliveryDb.items
                    .firstOrNull { it.planId == selectedPlanId }

        val prevSelectedAdr = AppLogic.instance.selectedAdress
        // Leaving here keeps the old address. onCreate's null check then redirects to
        // LoginActivity because the plan is null.
        val selectedPlan = AppLogic.instance.selectedPlan ?: return
        val adressIdResult = AppLogic.instance.selectedAdress?.adressId

        // Reselects when the id differs, or when the current address has the same id but a status
        // other than ACCEPTED. The second case lets an ACCEPTED duplicate with the same id replace
        // it.
        if (adressIdResult != selectedAdressId ||
            (prevSelectedAdr != null && DeliveryLogic.instance.getAdrStatus(prevSelectedAdr, selectedPlan) != DeliveryStatus.ACCEPTED)) {
            AppLogic.instance.selectedAdress = AppLogic.instance.selectedPlan
                    ?.addresses
                    ?.firstOrNull {
                        it.adressId == selectedAdressId && DeliveryLogic.instance.getAdrStatus(it, selectedPlan) == DeliveryStatus.ACCEPTED
                    }

            // Fallback: no ACCEPTED match exists, so any address with the requested id is taken,
            // or null if none has it.
            if (AppLogic.instance.selectedAdress == null)
                AppLogic.instance.selectedAdress = AppLogic.instance.selectedPlan?.addresses?.firstOrNull { it.adressId == selectedAdressId }
        }
    }

    /**
     * Asks the driver to confirm arrival. The {PKT} placeholder in the resource text is replaced
     * by the name, street, postal code and city joined with spaces.
     */
    private fun runConfirmationDialog(tag: String) {
        val itm = AppLogic.instance.selectedAdress ?: return
        var str = getString(R.string.wjazd_do_pkt)
        str = str.replace("{PKT}", "${itm.deliveryName} ${itm.adress} ${itm.postalCode} ${itm.city}")

        showQuestionDialog(
            getString(R.string.uwaga),
            str,
            { dlg ->
                val curADr = AppLogic.instance.selectedAdress ?: return@showQuestionDialog
                val curPlan = AppLogic.instance.selectedPlan ?: return@showQuestionDialog

                // After the arrival status is recorded, refreshLayout lets getStartText and
                // logic.updateButton pick up the change.
                DeliveryLogic.instance.setArrivedToPointStatus(curADr, curPlan)
                dlg.dismiss()
                AppMain.confirmationDialogShown = false

                refreshLayout()

                // The confirm path passes AppMain.tag, while the cancel path passes the tag from
                // this screen's intent.
                checkQueuedNotifications(AppMain.tag, 1)
            },
            { dlg ->
                dlg.dismiss()

                checkQueuedNotifications(tag, 1)
            }
        )
    }

    /**
     * Resets the shared tab index to 0 before going back, so the next opening of this screen does
     * not reuse the tab left open here.
     */
    override fun onBackPressed() {
        AppMain.additionalTab = 0
        switchScreen(TasksActivity::class.java)
    }

    @Subscribe
    override fun onStart() {
        super.onStart()
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        // Sticky events posted while this screen was stopped are delivered here on registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @Subscribe
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The same guard as in onCreate. super.onResume is still called on the redirect path because
     * Android requires every onResume override to call it.
     */
    override fun onResume() {
        if (AppLogic.instance.selectedAdress == null || AppLogic.instance.selectedPlan == null) {
            switchScreen(LoginActivity::class.java)
            AppMain.stopped = false
            super.onResume()
            return
        }

        AppMain.stopped = false

        super.onResume()

        refreshLayout()

        // One-shot flag: the extra is removed before use, so a later resume with the same intent
        // does not reopen the contact dialog. A null address returns after the removal, so the
        // dialog is dropped for good.
        if (intent.getBooleanExtra("showContactDialog", false)) {
            intent.removeExtra("showContactDialog")
            val phoneNumber = DeliveryLogic.instance.getPhoneNumber(
                AppLogic.instance.selectedPlan, AppLogic.instance.selectedAdress ?: return)

            showContactDispatcherDialog(phoneNumber)
        }
    }

    /**
     * Runs from onCreate and on every runRefreshLayout. setOnClickListener replaces any earlier
     * listener, so repeated calls do not stack handlers.
     */
    private fun pinEvents() {
        findViewById<Button>(R.id.activity_delivery_task_button)?.setOnClickListener {
            val plan: DeliveryPlan = AppLogic.instance.selectedPlan ?: return@setOnClickListener
            val adr: DeliveryAdress = AppLogic.instance.selectedAdress ?: return@setOnClickListener

            // The confirmation text depends on the address status. STARTED asks to confirm the end
            // of the work; any other status asks for the start text, which may be the arrival
            // question. Confirming hands the action to logic.onBtnClick.
            var str = getStartText()
            if (DeliveryLogic.instance.getAdrStatus(adr, plan) == DeliveryStatus.STARTED) {
                str = getEndText()
            }

            showQuestionDialog(
                getString(R.string.uwaga),
                str,
                { dlg ->
                    logic.onBtnClick(this)

                    dlg.dismiss()
                },
                { dlg -> dlg.dismiss() }
            )
        }

        // The photo, comment and anomaly buttons get listeners only when a shipment is selected
        // and the address status is past DOWNLOADED and CREATED. Otherwise they keep whatever
        // listener they had.
        AppLogic.instance.selectedShipment?.let { shp ->
            val adr = appLogic.selectedAdress ?: return
            val plan = appLogic.selectedPlan ?: return

            val addStatus = DeliveryLogic.instance.getAdrStatus(adr, plan)
            if (addStatus != DeliveryStatus.DOWNLOADED && addStatus != DeliveryStatus.CREATED) {
                findViewById<ImageButton>(R.id.additional_services_make_photo_button).setOnClickListener {
                    // Attachments are capped per shipment task: with 9 documents one more is
                    // allowed, and at 10 a toast is shown. The make-photo button passes mode 0 and
                    // the add-photo button passes mode 1.
                    val docs = FtlAttachmentPhotoLogic().getDocs(shp.taskId)
                    if (docs.size < 10){
                        addAttachment(0)
                    } else {
                        Toast.makeText(this, R.string.exceededAttachmentCount, Toast.LENGTH_SHORT).show()
                    }
                }

                findViewById<ImageButton>(R.id.additional_services_add_photo_button).setOnClickListener {
                    val docs = FtlAttachmentPhotoLogic().getDocs(shp.taskId)
                    if (docs.size < 10) {
                        addAttachment(1)
                    } else {
                        Toast.makeText(this, R.string.exceededAttachmentCount, Toast.LENGTH_SHORT).show()
                    }
                }

                findViewById<ImageButton>(R.id.additional_services_add_comment_button).setOnClickListener {
                    addComment()
                }

                findViewById<ImageButton>(R.id.anomalies_add_anomaly).setOnClickListener {
                    addAnomaly()
                }
            }
        }

        // The footer calls omit forceChange, so tapping the tab that is already open changes
        // nothing.
        findViewById<ImageButton>(R.id.footer_home_button).setOnClickListener{
            setAdditionalView(AdditionalInfoEnum.DEFAULT.type)
        }

        findViewById<ImageButton>(R.id.footer_comments_button).setOnClickListener{
            setAdditionalView(AdditionalInfoEnum.COMMENTS.type)
        }

        findViewById<ImageButton>(R.id.footer_additional_services_button).setOnClickListener{
            setAdditionalView(AdditionalInfoEnum.ADDITIONAL_SERVICES.type)
        }

        findViewById<ImageButton>(R.id.footer_codes_button).setOnClickListener{
            setAdditionalView(AdditionalInfoEnum.ANOMALIES.type)
        }
    }

    /**
     * Opens the complaint screen only while the address is STARTED or WAIT_TO_START. A missing
     * address or plan returns silently without a toast.
     */
    private fun addAnomaly() {
        val adrStatus = DeliveryLogic.instance.getAdrStatus(
            AppLogic.instance.selectedAdress ?: return,
            AppLogic.instance.selectedPlan ?: return)

        when(adrStatus) {
            DeliveryStatus.STARTED, DeliveryStatus.WAIT_TO_START -> switchScreen(FtlComplaintActivity::class.java)
            else -> Toast.makeText(this, R.string.to_add_anomaly_task_must_be_started, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Offers four document types. Each choice closes the dialog and opens
     * FtlAdditionalPhotosActivity with that type's DOCTYPE value and the MODE received from
     * pinEvents.
     */
    private fun addAttachment(mode: Int) {
        val context = this
        val mInflater = LayoutInflater.from(context)
        val layout = mInflater.inflate(R.layout.dialog_add_attachment, null)
        val dialog = ContextHelper.getDeafultDialog(context).create()

        dialog.setView(layout, 0, 0, 0, 0)

        //Shipping documents
        layout.findViewById<TextView>(R.id.add_attachment_layout_shipping_documents_button).setOnClickListener {
            dialog.dismiss()
            switchScreenExtra(
                FtlAdditionalPhotosActivity::class.java,
                "DOCTYPE", DocumentType.TRANSPORT_DOCUMENT.value,
                "MODE", mode)
        }

        //Pallet receipt
        layout.findViewById<TextView>(R.id.add_attachment_layout_pallet_receipt_button).setOnClickListener {
            dialog.dismiss()
            switchScreenExtra(
                FtlAdditionalPhotosActivity::class.java,
                "DOCTYPE", DocumentType.PALLET_RECEIPT.value,
                "MODE", mode)
        }

        //Damage Report
        layout.findViewById<TextView>(R.id.add_attachment_layout_damage_report_button).setOnClickListener {
            dialog.dismiss()
            switchScreenExtra(
                FtlAdditionalPhotosActivity::class.java,
                "DOCTYPE", DocumentType.DAMAGE_REPORT.value,
                "MODE", mode)
        }

        //Others
        layout.findViewById<TextView>(R.id.add_attachment_layout_others_button).setOnClickListener {
            dialog.dismiss()
            switchScreenExtra(
                FtlAdditionalPhotosActivity::class.java,
                "DOCTYPE", DocumentType.OTHERS.value,
                "MODE", mode)
        }

        //Cancel
        layout.findViewById<TextView>(R.id.add_attachment_layout_back_button).setOnClickListener {
            dialog.dismiss()
        }

        dialog.setCancelable(true)
        dialog.show()
        // The window size is set after show() because a dialog's window layout set before show()
        // is overridden when the dialog is displayed. This call makes the dialog full width.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Edits the driver note of the address's first shipment. The note is written into the shipment
     * at once, but a status is registered for sync only when the text differs from the value shown
     * on opening.
     */
    private fun addComment() {
        val context = this
        val mInflater = LayoutInflater.from(context)
        val layout = mInflater.inflate(R.layout.dialog_add_comment, null)
        layout.setPadding(0, 0, 0, 0)
        val dialog = ContextHelper.getDeafultDialog(context).create()

        dialog.setView(layout, 0, 0, 0, 0)

        val adr = AppLogic.instance.selectedAdress
        val shp: DeliveryShipment? = adr?.shipments?.firstOrNull()

        val initialDriverNote = shp?.driverNote
        // A null note shows as an empty field, so its text reads back as "".
        layout.findViewById<EditText>(R.id.dialog_add_comment_input).setText(initialDriverNote)
        //add comment to spot
        layout.findViewById<TextView>(R.id.dialog_add_comment_ok_button).setOnClickListener {
            if (shp != null) {
                shp.driverNote = layout.findViewById<EditText>(R.id.dialog_add_comment_input).text.toString()
            }
            // The comments view is updated straight away. refreshLayout below then rebinds it with
            // the notes joined from all shipments.
            findViewById<TextView>(R.id.additional_services_comments).text = shp?.driverNote

            val driverNote = layout.findViewById<EditText>(R.id.dialog_add_comment_input).text.toString()
            // Compares against the raw initial value. Example: the note starts as null and the
            // driver presses OK without typing; "" differs from null, so a driver-note status with
            // empty text is registered.
            if (initialDriverNote != driverNote) {
                // With no shipment, the handler leaves before dismiss and refresh, so the dialog
                // stays open.
                if (shp == null) return@setOnClickListener
                val status = StatusLogic.buildDriverNoteStatus(driverNote, shp.taskId)
                StatusLogic.registerStatusWithSync(status)
            }

            dialog.dismiss()
            refreshLayout()
        }

        //SpeechToText
        layout.findViewById<ImageView>(R.id.dialog_add_comment_speech_button).setOnClickListener{
            onTextSpech(layout.findViewById<EditText>(R.id.dialog_add_comment_input))
        }
        //cancel
        layout.findViewById<TextView>(R.id.dialog_add_comment_cancel_button).setOnClickListener {
            dialog.dismiss()
        }

        dialog.setCancelable(true)
        dialog.show()
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Sticky delivery means an event posted before registration still arrives in onStart. Every
     * path removes the event from the sticky store, so each event is handled once, even when no
     * shipment is selected.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onAdditionalInformationsUpdatedEvent(event: AdditionalInformationsChangedEvent) {
        val shipment = AppLogic.instance.selectedShipment
        if (shipment == null) {
            EventBus.getDefault().removeStickyEvent(event)
            return
        }

        // The dot lights only for an event whose shipmentId is not -1 and matches the selected
        // shipment. Other events are consumed with no visible effect.
        if (event.shipmentId != -1L && event.shipmentId == shipment.shipmentId) {
            runOnUiThread {
                findViewById<AppCompatImageView>(R.id.footer_additional_info_notification)?.visibility = View.VISIBLE
            }
        }

        EventBus.getDefault().removeStickyEvent(event)
    }

    /**
     * Switches panels only when the tab changes or forceChange is set. The old panel is hidden,
     * the new footer button is tinted white, the panel is shown and the tab id is stored. Example:
     * from COMMENTS, tapping home hides the comments panel, shows the header, items and list, and
     * stores DEFAULT.
     */
    private fun setAdditionalView(tabId: Int, forceChange: Boolean = false) {
        if(AppMain.additionalTab != tabId || forceChange) {
            hideCurrentTab(forceChange)

            if (tabId == AdditionalInfoEnum.DEFAULT.type) {
                val homeBtn = findViewById<ImageButton>(R.id.footer_home_button)
                // A null currentActivity returns here and in the branches below before
                // additionalTab is stored, so the old panel is already hidden while the new one is
                // not shown.
                homeBtn.setColorFilter(ContextCompat.getColor(AppMain.instance.currentActivity ?: return, R.color.white), PorterDuff.Mode.SRC_IN)

                val selPlan = AppLogic.instance.selectedPlan
                if (selPlan != null && selPlan.planType == PlanTypeEnum.LINE.type) {
                    // A line plan without a selected address leaves the tab unchanged
                    AppLogic.instance.selectedAdress ?: return
                }

                // The main action button is hidden by hideCurrentTab and not shown again here, so
                // its final state is left to logic.updateButton.
                logic.updateButton(this)

                findViewById<View>(R.id.activity_delivery_task_header).visibility = View.VISIBLE
                findViewById<View>(R.id.activity_delivery_task_task_container).visibility = View.VISIBLE
                findViewById<View>(R.id.activity_delivery_task_pickup_item_list).visibility = View.VISIBLE

            } else if (tabId == AdditionalInfoEnum.COMMENTS.type) {
                val commentBtn = findViewById<ImageButton>(R.id.footer_comments_button)
                commentBtn.setColorFilter(ContextCompat.getColor(AppMain.instance.currentActivity ?: return, R.color.white), PorterDuff.Mode.SRC_IN)

                findViewById<View>(R.id.activity_delivery_task_additional_info).visibility = View.VISIBLE
            } else if (tabId == AdditionalInfoEnum.ADDITIONAL_SERVICES.type) {
                val addServBtn = findViewById<ImageButton>(R.id.footer_additional_services_button)
                addServBtn.setColorFilter(ContextCompat.getColor(AppMain.instance.currentActivity ?: return, R.color.white), PorterDuff.Mode.SRC_IN)

                findViewById<View>(R.id.activity_delivery_task_additional_services).visibility = View.VISIBLE
            } else if (tabId == AdditionalInfoEnum.ANOMALIES.type) {
                val anomaliesBtn = findViewById<ImageButton>(R.id.footer_codes_button)
                anomaliesBtn.setColorFilter(ContextCompat.getColor(AppMain.instance.currentActivity ?: return, R.color.white), PorterDuff.Mode.SRC_IN)

                findViewById<View>(R.id.activity_delivery_task_anomalies).visibility = View.VISIBLE
            }

            // Stored after every branch. An id matching no branch still hides the current panel
            // and is saved.
            AppMain.additionalTab = tabId
        }
    }

    /**
     * A forced call always hides the default panel instead of the stored one. onCreate's forced
     * call therefore clears the default panel before showing the stored tab. The footer button is
     * dimmed with st_black_light using MULTIPLY.
     */
    private fun hideCurrentTab(forceChange: Boolean) {
        val tabId = if (forceChange) AdditionalInfoEnum.DEFAULT.type else AppMain.additionalTab

        if (tabId == AdditionalInfoEnum.DEFAULT.type) {
            val homeBtn = findViewById<ImageButton>(R.id.footer_home_button)
            homeBtn.setColorFilter(ContextCompat.getColor(AppMain.instance.currentActivity ?: return, R.color.st_black_light), PorterDuff.Mode.MULTIPLY)

            findViewById<View>(R.id.activity_delivery_task_header).visibility = View.GONE
            findViewById<View>(R.id.activity_delivery_task_task_container).visibility = View.GONE
            findViewById<View>(R.id.activity_delivery_task_pickup_item_list).visibility = View.GONE
            findViewById<Button>(R.id.activity_delivery_task_button).visibility = View.GONE
        } else if (tabId == AdditionalInfoEnum.COMMENTS.type) {
            val commentBtn = findViewById<ImageButton>(R.id.footer_comments_button)
            commentBtn.setColorFilter(ContextCompat.getColor(AppMain.instance.currentActivity ?: return, R.color.st_black_light), PorterDuff.Mode.MULTIPLY)

            findViewById<View>(R.id.activity_delivery_task_additional_info).visibility = View.GONE
        } else if (tabId == AdditionalInfoEnum.ADDITIONAL_SERVICES.type) {
            val additionalServicesBtn = findViewById<ImageButton>(R.id.footer_additional_services_button)
            additionalServicesBtn.setColorFilter(ContextCompat.getColor(AppMain.instance.currentActivity ?: return, R.color.st_black_light), PorterDuff.Mode.MULTIPLY)

            findViewById<View>(R.id.activity_delivery_task_additional_services).visibility = View.GONE
        } else if (tabId == AdditionalInfoEnum.ANOMALIES.type) {
            val anomaliesBtn = findViewById<ImageButton>(R.id.footer_codes_button)
            anomaliesBtn.setColorFilter(ContextCompat.getColor(AppMain.instance.currentActivity ?: return, R.color.st_black_light), PorterDuff.Mode.MULTIPLY)

            findViewById<View>(R.id.activity_delivery_task_anomalies).visibility = View.GONE
        }
    }

    /**
     * The arrival question takes priority: when the first shipment has not arrivedToPoint, it
     * replaces the loading or unloading text. Example: a PICKUP address whose first shipment has
     * not arrived yields potw_przyjazd_do_pkt. With no shipments, the loading or unloading text
     * stays.
     */
    private fun getStartText(): String {
        var str = getString(R.string.potwierdzic_rozpoczecie_rozladunku)
        val adress = AppLogic.instance.selectedAdress ?: return str

        if (adress.adressType == DeliveryAdressType.PICKUP.type ||
            adress.adressType == DeliveryAdressType.PICKUP_CLIENT.type ||
            adress.adressType == DeliveryAdressType.DIRECT_PICKUP.type) {
            str = getString(R.string.potwierdzic_rozpoczecie_zaladunku)
        }

        val shp = adress.shipments.firstOrNull() ?: return  str
        if (!shp.arrivedToPoint) {
            str = getString(R.string.potw_przyjazd_do_pkt)
        }

        return str
    }

    /**
     * A missing address is treated as type 0 and compared against the three pickup types like any
     * other value.
     */
    private fun getEndText(): String {
        var str = getString(R.string.potwierdzic_zakonczenie_rozladunku)
        val adressType = AppLogic.instance.selectedAdress?.adressType ?: 0

        if (adressType == DeliveryAdressType.PICKUP.type ||
            adressType == DeliveryAdressType.PICKUP_CLIENT.type ||
            adressType == DeliveryAdressType.DIRECT_PICKUP.type) {
            str = getString(R.string.potwierdzic_zakonczenie_zaladunku)
        }

        return str
    }

    /**
     * Synchronized on the activity instance, so concurrent callers from other threads run one at a
     * time. Off the main thread, the rebinding is posted to the UI thread because views may only
     * be touched there.
     */
    @Synchronized
    override fun refreshLayout() {
        super.refreshLayout()

        if (isMainThread()) {
            runRefreshLayout()
        } else {
            runOnUiThread { runRefreshLayout() }
        }
    }

    /**
     * Rebinds the whole screen. The button update runs only on the default tab. Listeners are
     * re-pinned, the photo and anomaly lists get new adapters each time, and setView rebinds the
     * header with the current address.
     */
    private fun runRefreshLayout() {
        if (AppMain.additionalTab == AdditionalInfoEnum.DEFAULT.type) logic.updateButton(this)

        pinEvents()
        findViewById<ListView>(R.id.additional_services_photos).adapter = TaskPhotoAdapter(this)
        findViewById<ListView>(R.id.anomalies_list).adapter = AnomalyAdapter(this)
        window.decorView.rootView.postInvalidate()
        window.decorView.rootView.refreshDrawableState()

        appLogic.selectedAdress?.let { setView(window.decorView.rootView, it, true) }

        super.refreshLayout()
    }

    /**
     * Kept across refreshes so that setView can notify the existing items adapter instead of
     * building a new one.
     */
    var adapter: DeliveryTaskItemAdapter? = null

    /**
     * Binds the address to the views under vh. The header flag matters only for the ADR total
     * shown for pickup addresses at the end.
     */
    private fun setView(vh: View, itm: DeliveryAdress, header: Boolean = false) {
        val formatter = DecimalFormat("0.00")
        formatter.roundingMode = RoundingMode.CEILING

        // The first call creates the adapter. Later calls reuse it and call notifyDataSetChanged
        // so the list redraws from current data.
        adapter = adapter?.apply {
            notifyDataSetChanged()
        } ?: run {
            DeliveryTaskItemAdapter(this)
        }

        findViewById<ListView>(R.id.activity_delivery_task_pickup_item_list).adapter = adapter

        // Street and postal code are trimmed and the city is not. Example: street " A 1 ", postal
        // code "00-001" and city "X" give "A 1, 00-001, X".
        val adresTxt = "${itm.adress.trim()}, ${itm.postalCode.trim()}, ${itm.city}"
        // The stored date string is parsed and printed again as day-month-year and time. The
        // quoted space in the pattern is a literal.
        val planDate = DateHelper.convertCalendarToString(
            DateHelper.stringToCalendar(itm.date),
            "dd-MM-yyyy' 'HH:mm:ss")

        val driverNote = joinShipmentsInformation(itm.shipments, ShipmentsJoinOptions.DRIVER_NOTE)
        val additionalInformationsText = joinShipmentsInformation(itm.shipments, ShipmentsJoinOptions.ADDITIONAL_INFORMATIONS)
        val goodsDescription = joinShipmentsInformation(itm.shipments, ShipmentsJoinOptions.GOODS_DESCRIPTIONS)

        // The dot shows when either joined text has content after newlines and spaces are removed.
        // The event handler can turn it on again later.
        setAdditionalInformationsNotificationVisibility(vh, informationsExist = checkAreAdditionalInformationsExist(additionalInformationsText, goodsDescription))

        val titleView: TextView = vh.findViewById(R.id.list_item_task_title)
        titleView.text = itm.deliveryName
        val dateView: TextView = vh.findViewById(R.id.list_item_task_date)
        dateView.text = planDate

        //additional info tab
        val tv = vh.findViewById<TextView>(R.id.additional_information_goods_description)
        tv.text = goodsDescription
        val tv2 = vh.findViewById<TextView>(R.id.list_item_task_title_2)
        tv2.text = adresTxt

        //additional services tab
        val commentsTv = vh.findViewById<TextView>(R.id.additional_services_comments)
        commentsTv.text = driverNote
        commentsTv.movementMethod = ScrollingMovementMethod()
        vh.findViewById<TextView>(R.id.additional_information_additional_information).text = additionalInformationsText
        vh.findViewById<ListView>(R.id.additional_services_photos).adapter = TaskPhotoAdapter(this)

        val adrType = vh.findViewById<TextView>(R.id.list_item_task_task_type)
        adrType.text = when (itm.adressType) {
            DeliveryAdressType.PICKUP.type -> getString(R.string.zaladunek)
            DeliveryAdressType.DELIVERY.type -> getString(R.string.rozladunek)
            DeliveryAdressType.DIRECT.type -> getString(R.string.direct)
            DeliveryAdressType.DIRECT_PICKUP.type -> getString(R.string.direct_pickup)
            DeliveryAdressType.DUTY.type -> getString(R.string.clo)
            DeliveryAdressType.HARBOR.type -> getString(R.string.port)
            DeliveryAdressType.DELIVERY_TO_WAREHOUSE.type -> getString(R.string.rozladunek_magazyn)

            DeliveryAdressType.PICKUP_CLIENT.type -> getString(R.string.pickup_client)
            else -> "?"
        }

        val plnDtls = vh.findViewById<ImageView>(R.id.list_item_pack_details_button)
        plnDtls.setOnClickListener {
            val intent = Intent(this, AdditionalContactsActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("ADDITIONAL_CONTACTS", ArrayList(itm.shipments.flatMap { it.additionalContactsData }))
            startActivity(intent)
        }

        // The contacts button needs at least one contact across all shipments and an address type
        // whose isDeliveryOrPickup is true. An unknown type, where from returns null, also hides
        // it.
        plnDtls.visibility = when {
            itm.shipments.flatMap { it.additionalContactsData }.isEmpty() -> View.GONE
            DeliveryAdressType.from(itm.adressType)?.isDeliveryOrPickup != true -> View.GONE
            else -> View.VISIBLE
        }

        // The details button is only ever made visible here, for a PICKUP address with vehicle
        // equipment. This method never sets it back to GONE.
        if (itm.adressType == DeliveryAdressType.PICKUP.type && !itm.vehicleEquipment.isEmpty()) {
            vh.findViewById<TextView>(R.id.list_item_task_details_button).visibility = View.VISIBLE
            vh.findViewById<TextView>(R.id.list_item_task_details_button).setOnClickListener {
                showDetails()
            }
        }
        vh.findViewById<TextView>(R.id.list_item_task_number).text = itm.collectionZone

        // The collection zone number is hidden for every address type except DELIVERY.
        if (itm.adressType != DeliveryAdressType.DELIVERY.type)
            vh.findViewById<TextView>(R.id.list_item_task_number).visibility = View.INVISIBLE
        vh.findViewById<TextView>(R.id.list_item_task_number).text = itm.collectionZone

        vh.findViewById<ConstraintLayout>(R.id.list_item_task_services_container).visibility = when(itm.adressType) {
            DeliveryAdressType.DUTY.type, DeliveryAdressType.HARBOR.type -> View.GONE
            else -> View.VISIBLE
        }

        // Shows the first shipment's code and hides it for PICKUP and DELIVERY_TO_WAREHOUSE
        // addresses.
        vh.findViewById<TextView>(R.id.list_item_task_trip).text = itm.shipments.firstOrNull()?.code ?: ""
        vh.findViewById<TextView>(R.id.list_item_task_trip).visibility =
                if (itm.adressType == DeliveryAdressType.PICKUP.type || itm.adressType == DeliveryAdressType.DELIVERY_TO_WAREHOUSE.type)
                    View.GONE
                else
                    View.VISIBLE

        val dlgLgc = DeliveryLogic.instance
        val curPlan = AppLogic.instance.selectedPlan
        // With no selected plan, the status bar keeps its previous background.
        if (curPlan != null) {
            vh.findViewById<View>(R.id.list_item_task_status_bar).setBackgroundResource(
                dlgLgc.convertStatusToBgColor(
                    dlgLgc.getAdrStatus(itm, curPlan).status
                )
            )
        }

        vh.findViewById<TextView>(R.id.list_item_task_services_adr).visibility = if (itm.adr.exist) View.VISIBLE else View.GONE
        vh.findViewById<TextView>(R.id.list_item_task_services_sent).visibility = if (itm.sent.exist) View.VISIBLE else View.GONE

        setupTaskAdditionalIconsVisibility(vh, itm)

        // The anomaly icon shows when at least one shipment has any complaintsEx entry.
        val showExClph = itm.shipments.any { shp -> shp.complaint.complaintsEx.count() > 0 }
        vh.findViewById<TextView>(R.id.list_item_task_anomaly_icon).visibility = if(showExClph) View.VISIBLE else View.GONE
        // For the header of a pickup-type address, the adr values of the addresses returned by
        // getRefAdrs are summed, with non-numeric values counted as 0. Example: "2", "x" and "3"
        // give "ADR: 5".
        if (header && DeliveryLogic.instance.isAddressPickupType(itm)) {
            val plan = AppLogic.instance.selectedPlan
            val adrLen: Any = if (plan != null)
                DeliveryLogic.instance.getRefAdrs(plan, itm).map { s -> s.adr.value.toIntOrNull() ?: 0 }.sum()
            else
                switchScreen(MainActivity::class.java)

            vh.findViewById<TextView>(R.id.list_item_task_address).visibility = View.GONE
            vh.findViewById<TextView>(R.id.list_item_task_address).text = "ADR: $adrLen"
        }
    }

    /**
     * The service icons show only for a LINE plan on a DELIVERY or PICKUP_CLIENT address. Pallets
     * and documents appear if any of their entries exists. In every other case all eight icons are
     * hidden.
     */
    private fun setupTaskAdditionalIconsVisibility(vh: View, itm: DeliveryAdress) {
        val plan = AppLogic.instance.selectedPlan

        if (plan != null &&
            plan.planType == PlanTypeEnum.LINE.type &&
            (itm.adressType == DeliveryAdressType.DELIVERY.type ||
                    itm.adressType == DeliveryAdressType.PICKUP_CLIENT.type)) {
            vh.findViewById<TextView>(R.id.list_item_task_services_vip).visibility = if (itm.vip.exist) View.VISIBLE else View.GONE
            vh.findViewById<TextView>(R.id.list_item_task_services_nk).visibility = if (itm.nk.exist) View.VISIBLE else View.GONE
            vh.findViewById<ImageView>(R.id.list_item_task_services_duty).visibility = if (itm.clo.exist) View.VISIBLE else View.GONE
            vh.findViewById<ImageView>(R.id.list_item_task_services_temp).visibility = if (itm.temp.exist) View.VISIBLE else View.GONE
            vh.findViewById<ImageView>(R.id.list_item_task_services_pallets).visibility = if (itm.pallets.any { it.exist }) View.VISIBLE else View.GONE
            vh.findViewById<ImageView>(R.id.list_item_task_services_cod).visibility = if (itm.cod.exist) View.VISIBLE else View.GONE
            vh.findViewById<ImageView>(R.id.list_item_task_services_docs).visibility = if (itm.docs.any { it.exist }) View.VISIBLE else View.GONE
            vh.findViewById<ImageView>(R.id.list_item_task_services_advice).visibility = if (itm.advice.exist) View.VISIBLE else View.GONE
        } else {
            vh.findViewById<TextView>(R.id.list_item_task_services_vip).visibility = View.GONE
            vh.findViewById<TextView>(R.id.list_item_task_services_nk).visibility = View.GONE
            vh.findViewById<ImageView>(R.id.list_item_task_services_duty).visibility = View.GONE
            vh.findViewById<ImageView>(R.id.list_item_task_services_temp).visibility = View.GONE
            vh.findViewById<ImageView>(R.id.list_item_task_services_pallets).visibility = View.GONE
            vh.findViewById<ImageView>(R.id.list_item_task_services_cod).visibility = View.GONE
            vh.findViewById<ImageView>(R.id.list_item_task_services_docs).visibility = View.GONE
            vh.findViewById<ImageView>(R.id.list_item_task_services_advice).visibility = View.GONE
        }
    }

    /**
     * Lists the selected address's vehicle equipment in a dialog. A null address returns before
     * the view is attached and shown, so the dialog never appears.
     */
    private fun showDetails() {
        val context = this
        val mInflater = LayoutInflater.from(context)
        val layout = mInflater.inflate(R.layout.vehicle_equipment, null)
        layout.setPadding(0, 0, 0, 0)
        val dialog = ContextHelper.getDeafultDialog(context).create()

        layout.findViewById<TextView>(R.id.vehicle_equipment_back_button).setOnClickListener {
            dialog.dismiss()
        }

        layout.findViewById<RecyclerView>(R.id.vehicle_equipment_list).layoutManager = LinearLayoutManager(context)

        layout.findViewById<RecyclerView>(R.id.vehicle_equipment_list).adapter = EqtAdapter(
            AppLogic.instance.selectedAdress?.vehicleEquipment ?: return
        )

        dialog.setView(layout)

        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * Builds one block per shipment value. Example: code "S1" and value "Fragile" give
     * "S1:\nFragile\n\n". A null, blank or spaces-only value gives "", so that shipment adds
     * nothing.
     */
    private fun joinForSpecifiedValue(code: String?, value: String?): String {
        return if (!value.isNullOrBlank() && value.replace(" ", "") != "") {
            "$code:\n$value\n\n"
        } else {
            ""
        }
    }

    /**
     * Concatenates the blocks of all shipments in list order. An empty list or all-empty values
     * give "".
     */
    private fun joinShipmentsInformation(shipments: ArrayList<DeliveryShipment>, option: ShipmentsJoinOptions) =
        shipments.fold("") { acc, shipment ->
            acc + when (option) {
                ShipmentsJoinOptions.GOODS_DESCRIPTIONS -> {
                    joinForSpecifiedValue(shipment.code, shipment.goodsDescription)
                }
                ShipmentsJoinOptions.ADDITIONAL_INFORMATIONS -> {
                    joinForSpecifiedValue(shipment.code, shipment.additionalInformations)
                }
                ShipmentsJoinOptions.DRIVER_NOTE -> {
                    joinForSpecifiedValue(shipment.code, shipment.driverNote)
                }
            }
        }

    /**
     * Chooses which shipment field joinShipmentsInformation reads.
     */
    private enum class ShipmentsJoinOptions {
        GOODS_DESCRIPTIONS,
        ADDITIONAL_INFORMATIONS,
        DRIVER_NOTE
    }

    /**
     * Removes newlines and spaces so that only text with real content counts in
     * checkAreAdditionalInformationsExist.
     */
    private fun refactorInformations(informations: String): String {
        return informations
            .replace("\n", "")
            .replace(" ", "")
    }

    /**
     * Example: additional information "" and goods description "S1:\nFragile\n\n" become "" and
     * "S1:Fragile", so the result is true.
     */
    private fun checkAreAdditionalInformationsExist(additionalInformations: String, goodsDesription: String): Boolean {
        val additionalInfo = refactorInformations(additionalInformations)
        val goodsDescription = refactorInformations(goodsDesription)

        return additionalInfo.isNotBlank() || goodsDescription.isNotBlank()
    }

    /**
     * Takes the view to search so that setView can pass its root.
     */
    private fun setAdditionalInformationsNotificationVisibility(view: View, informationsExist: Boolean) {
        view.findViewById<AppCompatImageView>(R.id.footer_additional_info_notification).visibility = if (informationsExist) View.VISIBLE else View.GONE
    }
}
