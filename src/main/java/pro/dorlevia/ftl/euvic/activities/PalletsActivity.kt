/*
 * Shows the detail screen for the address held in appLogic, with a footer that switches between
 * four panels: the task view, comments, additional services and anomalies. onCreate may first
 * re-select the plan and address from intent extras, then fills the header through setView,
 * restores the panel stored in AppMain.additionalTab and wires click listeners in pinEvents.
 * refreshLayout later repeats the listener wiring, list adapters and header on the main thread.
 * The selected plan, address and shipment live in appLogic, and the open tab and confirmation flag
 * live in AppMain, so they outlast this activity. EventBus delivery runs between onStart and
 * onStop and lights the footer badge when the selected shipment's additional information changes.
 */
package pro.dorlevia.ftl.euvic.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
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
import pro.dorlevia.ftl.euvic.adapters.EqtAdapter
import pro.dorlevia.ftl.euvic.adapters.PickUpItemAdapter
import pro.dorlevia.ftl.euvic.adapters.TaskPhotoAdapter
import pro.dorlevia.ftl.euvic.core.helpers.ContextHelper
import pro.dorlevia.ftl.euvic.core.helpers.formatWeight
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.logic.StatusLogic
import pro.dorlevia.ftl.euvic.core.logic.documentsLogic.FtlAttachmentPhotoLogic
import pro.dorlevia.ftl.euvic.core.logic.viewsLogic.PalletViewLogic
import pro.dorlevia.ftl.euvic.core.models.DeliveryAdress
import pro.dorlevia.ftl.euvic.core.models.DeliveryShipment
import pro.dorlevia.ftl.euvic.core.models.enums.AdditionalInfoEnum
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryAdressType
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryStatus
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentType
import pro.dorlevia.ftl.euvic.core.models.enums.PlanTypeEnum
import pro.dorlevia.ftl.euvic.core.models.events.AdditionalInformationsChangedEvent

/**
 * The screen never holds its own copy of the selection: every handler reads appLogic again when it
 * runs, so changes made on other screens show up on the next refresh.
 */
class PalletsActivity : ActivityBase() {
	companion object {
		/**
		 * Intent extra key whose Int value is the AdditionalInfoEnum type of the panel to open
		 * after onCreate.
		 */
		const val TAB_KEY = "TAB"
	}

	/**
	 * Created on the first setView call and kept, so later calls only call notifyDataSetChanged
	 * instead of building a new adapter.
	 */
	var adapter: PickUpItemAdapter? = null

	/**
	 * Lazy, so it is built on first access; in onCreate that happens after setContentView, so it
	 * gets the inflated root view.
	 */
	val logic : PalletViewLogic by lazy {
		PalletViewLogic(window.decorView.rootView)
	}

	/**
	 * prepareActivity has to run before the null check, because a launch with the dialog flag can
	 * replace the selected plan and address. If either one is still null afterwards, the user is
	 * sent to LoginActivity.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_pickup)
		onCreated()
		title = getString(R.string.szczegoly_zadania)
		// This one flag turns on two things: re-selection from the ADR_ID, PLAN_ID and TASK_TYPE
		// extras, and the arrival question shown after the layout is filled.
		val CONF_DIALOG = intent.getBooleanExtra("RUN_CONF_DIALOG", false)
		if(CONF_DIALOG) {
			prepareActivity()
		}
		val tag = intent.getStringExtra("TAG")

		if(appLogic.selectedAdress != null && appLogic.selectedPlan != null) {
			// The shipment is always reset to the address's first shipment. It is null when the
			// address has no shipments, which leaves the photo buttons without listeners and makes
			// the event handler drop every event.
			appLogic.selectedShipment = appLogic.selectedAdress?.shipments?.firstOrNull()

			appLogic.selectedAdress?.let { selAdr ->
				setView(window.decorView.rootView, selAdr, true)
			}

			// isStartup forces a redraw even when AppMain.additionalTab already equals the stored
			// tab, because the fresh layout does not show it yet. The stored value survives
			// between openings until onBackPressed sets it to 0.
			setAdditionalView(AppMain.additionalTab, true)
			refreshLayout()
			if (CONF_DIALOG) {
				runConfirmationDialog(tag ?: "")
			}
			pinEvents()
			// Runs last, so a TAB_KEY from the intent overrides the tab restored above.
			checkIfHaveToChangeTab(intent)
		} else {
			switchScreen(LoginActivity::class.java)
		}
	}

	private fun checkIfHaveToChangeTab(intent: Intent?) {
		// Only an intent that carries TAB_KEY switches the tab; when it equals the current tab,
		// setAdditionalView does nothing.
		intent?.extras?.takeIf { it.containsKey(TAB_KEY) }?.getInt(TAB_KEY)?.let {
			setAdditionalView(it, false)
		}
	}

	/**
	 * Missing extras default to 0 for ids and -1 for the task type. If no plan in deliveryDb has
	 * the requested planId, selectedPlan becomes null and onCreate then switches to LoginActivity.
	 */
	private fun prepareActivity() {
		val adrID = intent.getLongExtra("ADR_ID", 0)
		val planID = intent.getIntExtra("PLAN_ID", 0)
		val taskType = intent.getIntExtra("TASK_TYPE", -1)

		if(appLogic.selectedPlan?.planId != planID) {
			appLogic.selectedPlan = AppMain.instance.deliveryDb.items.firstOrNull {
				it.planId == planID
			}
		}

		val selAdr = appLogic.selectedAdress

		val selPlan = appLogic.selectedPlan

		if(selPlan != null) {
			// The address is reloaded when its id differs, or when it matches but its status in
			// the plan is not ACCEPTED. A null current address always reloads. Example: a current
			// id of 5 with ADR_ID 5 and status ACCEPTED keeps the object; the same id with status
			// STARTED reloads it.
			if (appLogic.selectedAdress?.adressId != adrID ||
			  (selAdr != null && DeliveryLogic.instance.getAdrStatus(selAdr, selPlan) != DeliveryStatus.ACCEPTED)) {
				appLogic.selectedAdress = DeliveryLogic.instance.getTaskWithType(planID, adrID, taskType)
			}
		}


	}

	/**
	 * Asks whether the driver has arrived at the point. {PKT} in the string is replaced by name,
	 * street, postal code and city separated by spaces.
	 */
	private fun runConfirmationDialog(tag: String) {
		val selAdr = appLogic.selectedAdress ?: return
		val msg = getString(R.string.wjazd_do_pkt).replace("{PKT}",
				"${selAdr.deliveryName} ${selAdr.adress} ${selAdr.postalCode} ${selAdr.city}")

		showQuestionDialog(getString(R.string.uwaga), msg,
				{dialog ->
					DeliveryLogic.instance.setArrivedToPointStatus(
							appLogic.selectedAdress ?: return@showQuestionDialog,
							appLogic.selectedPlan ?: return@showQuestionDialog
					)
					dialog.dismiss()
					AppMain.confirmationDialogShown = false
					this@PalletsActivity.refreshLayout()

					checkQueuedNotifications(AppMain.tag, 1)
				},
				{dialog ->
					dialog.dismiss()

					checkQueuedNotifications(tag, 1)
				})
	}






	/**
	 * Resets the stored tab to 0 before leaving for TasksActivity, so the next opening does not
	 * restore the panel used here.
	 */
	override fun onBackPressed() {
		AppMain.additionalTab = 0
		switchScreen(TasksActivity::class.java)
	}

    @Subscribe
	override fun onStart() {
		super.onStart()
		// The guard is needed because EventBus throws when the same subscriber registers twice.
		// Registering also delivers any pending sticky AdditionalInformationsChangedEvent.
		if(!( EventBus.getDefault().isRegistered(this) )){
			EventBus.getDefault().register(this)
		}
	}

    @Subscribe
	override fun onStop(){
		super.onStop()
		// Pairs with onStart, so badge events are not handled while the screen is stopped.
		EventBus.getDefault().unregister(this)
	}

	override fun onResume() {
		// Both branches set AppMain.stopped to false before super.onResume; the login switch
		// happens only when the selection was cleared while the screen was away.
		if(appLogic.selectedAdress != null && appLogic.selectedPlan != null) {
			AppMain.stopped = false

			super.onResume()

			refreshLayout()

			if (intent.getBooleanExtra("showContactDialog", false)) {
				// The extra is removed before the dialog opens, so the contact dialog appears once
				// per intent and not on every later resume.
				intent.removeExtra("showContactDialog")
				showContactDispatcherDialog(
						DeliveryLogic.instance.getPhoneNumber(appLogic.selectedPlan,
								appLogic.selectedAdress ?: return))

			}
		} else {
			switchScreen(LoginActivity::class.java)

			AppMain.stopped = false
			super.onResume()

		}
	}

	/**
	 * Called from onCreate and from every runRefreshLayout. setOnClickListener replaces the
	 * earlier listener, so repeated calls do not stack handlers. The confirm button is always
	 * wired; the other buttons are wired only when both selections exist and the task status is
	 * past DOWNLOADED and CREATED.
	 */
	private fun pinEvents() {
		findViewById<Button>(R.id.activity_pickup_confirm_button).setOnClickListener {
			val selPlan = appLogic.selectedPlan
			val selAdr = appLogic.selectedAdress

			if (selPlan != null && selAdr != null) {
				val adr_status =  DeliveryLogic.instance.getAdrStatus(selAdr, selPlan)

				// A STARTED address asks to confirm the end, any other status asks to confirm the
				// start; Yes hands the click to PalletViewLogic.onBtnClick.
				val msg = if (adr_status == DeliveryStatus.STARTED) {
					getEndText()
				} else {
					getStartText()
				}

				showQuestionDialog(getString(R.string.uwaga), msg,
					{ dialog ->
						logic.onBtnClick(this)
						dialog.dismiss()
					},
					{ dialog ->
						dialog.dismiss()
					})
			} else {
				// Without a plan and address the button only leads back to MainActivity.
				switchScreen(MainActivity::class.java)
			}
		}

		// Returns here when either selection is null, leaving every button except confirm without
		// a listener.
		val adrStatus = DeliveryLogic.instance.getAdrStatus(
				appLogic.selectedAdress ?: return, appLogic.selectedPlan ?: return)

		if(adrStatus != DeliveryStatus.DOWNLOADED && adrStatus != DeliveryStatus.CREATED) {

			// line plans allow fewer attachments per task
			val MAX_COUNT = if(appLogic.selectedPlan?.planType == PlanTypeEnum.LINE.type) 10 else 50

			// Photo buttons get listeners only when a shipment is selected, because the attachment
			// count is taken per shipment taskId.
			appLogic.selectedShipment?.let { s ->

				findViewById<ImageButton>(R.id.additional_services_make_photo_button).setOnClickListener {
					// The stored documents are counted again on each click. Example: a line plan
					// with 9 documents passes (9 < 10) and opens the dialog, while 10 documents
					// show the toast. The make-photo button passes 0 and the add-photo button
					// passes 1 as the mode.
					if (FtlAttachmentPhotoLogic().getDocs(s.taskId).size < MAX_COUNT) {
						this@PalletsActivity.addAttachment(0)
					} else {
						Toast.makeText(this@PalletsActivity, R.string.exceededAttachmentCount, Toast.LENGTH_SHORT).show()
					}
				}
				findViewById<ImageButton>(R.id.additional_services_add_photo_button).setOnClickListener {
					if (FtlAttachmentPhotoLogic().getDocs(s.taskId).size < MAX_COUNT) {
						this@PalletsActivity.addAttachment(1)
					} else {
						Toast.makeText(this@PalletsActivity, R.string.exceededAttachmentCount, Toast.LENGTH_SHORT).show()
					}
				}
			}

			findViewById<ImageButton>(R.id.additional_services_add_comment_button).setOnClickListener {
				this@PalletsActivity.addComment()
			}

			findViewById<ImageButton>(R.id.anomalies_add_anomaly).setOnClickListener {
				this@PalletsActivity.addAnomaly()
			}

			// Each footer button opens its panel; setAdditionalView ignores a tap on the panel
			// that is already open.
			findViewById<ImageButton>(R.id.footer_home_button).setOnClickListener {
				setAdditionalView(AdditionalInfoEnum.DEFAULT.type)
			}

			findViewById<ImageButton>(R.id.footer_comments_button).setOnClickListener {
				setAdditionalView(AdditionalInfoEnum.COMMENTS.type)
			}

			findViewById<ImageButton>(R.id.footer_additional_services_button).setOnClickListener {
				setAdditionalView(AdditionalInfoEnum.ADDITIONAL_SERVICES.type)
			}

			findViewById<ImageButton>(R.id.footer_codes_button).setOnClickListener {
				setAdditionalView(AdditionalInfoEnum.ANOMALIES.type)
			}
		}
	}

	/**
	 * Complaints can be added only while the address status is STARTED or WAIT_TO_START; any other
	 * status shows a long toast. A missing plan or address returns silently.
	 */
	private fun addAnomaly() {
		val STATUS = DeliveryLogic.instance.getAdrStatus(
				appLogic.selectedAdress ?: return, appLogic.selectedPlan ?: return)

		if(STATUS == DeliveryStatus.STARTED || STATUS == DeliveryStatus.WAIT_TO_START) {
			switchScreen(FtlComplaintActivity::class.java)
		} else {
			Toast.makeText(this, R.string.to_add_anomaly_task_must_be_started, Toast.LENGTH_LONG)
					.show()
		}
	}

	/**
	 * Offers four document types. Each choice closes the dialog and opens
	 * FtlAdditionalPhotosActivity with that type as DOCTYPE and the caller's value passed through
	 * unchanged as MODE.
	 */
	private fun addAttachment(type: Int) {
		val inflater = LayoutInflater.from(this)
		val v = inflater.inflate(R.layout.dialog_add_attachment, null)
		v.setPadding(0, 0, 0, 0)

		val alert = ContextHelper.getDeafultDialog(this).create()
		alert.setView(v)

		v.findViewById<TextView>(R.id.add_attachment_layout_shipping_documents_button).setOnClickListener {
			alert.dismiss()
			switchScreenExtra(FtlAdditionalPhotosActivity::class.java, "DOCTYPE", DocumentType.TRANSPORT_DOCUMENT.value, "MODE", type)
		}

		v.findViewById<TextView>(R.id.add_attachment_layout_pallet_receipt_button).setOnClickListener {
			alert.dismiss()
			switchScreenExtra(FtlAdditionalPhotosActivity::class.java, "DOCTYPE", DocumentType.PALLET_RECEIPT.value, "MODE", type)
		}

		v.findViewById<TextView>(R.id.add_attachment_layout_damage_report_button).setOnClickListener {
			alert.dismiss()
			switchScreenExtra(FtlAdditionalPhotosActivity::class.java, "DOCTYPE", DocumentType.DAMAGE_REPORT.value, "MODE", type)
		}

		v.findViewById<TextView>(R.id.add_attachment_layout_others_button).setOnClickListener {
			alert.dismiss()
			switchScreenExtra(FtlAdditionalPhotosActivity::class.java, "DOCTYPE", DocumentType.OTHERS.value, "MODE", type)
		}

		v.findViewById<TextView>(R.id.add_attachment_layout_back_button).setOnClickListener {
			alert.dismiss()
		}

		alert.setCancelable(true)

		alert.show()

		// Set after show so the dialog window stretches to the full screen width.
		alert.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

	}

	/**
	 * Edits driverNote of the address's first shipment in a dialog prefilled with the current
	 * note.
	 */
	private fun addComment() {
		val inflater = LayoutInflater.from(this)
		val v = inflater.inflate(R.layout.dialog_add_comment, null)

		val alert = ContextHelper.getDeafultDialog(this).create()
		alert.setView(v, 0, 0, 0, 0)

		// Reads the first shipment again instead of appLogic.selectedShipment; onCreate makes both
		// the same shipment.
		val selShipment = appLogic.selectedAdress?.shipments?.firstOrNull()

		val old_comment = selShipment?.driverNote


		v.findViewById<EditText>(R.id.dialog_add_comment_input).setText(old_comment)

		v.findViewById<TextView>(R.id.dialog_add_comment_ok_button).setOnClickListener {
			// The note is stored on the shipment and shown at once. A status is registered and
			// synced only when the text differs from the note the dialog opened with. Example: the
			// old note "A" kept as "A" sends nothing, while "B" sends buildDriverNoteStatus("B",
			// taskId).
			selShipment?.driverNote = v.findViewById<EditText>(R.id.dialog_add_comment_input).text.toString()
			findViewById<TextView>(R.id.additional_services_comments).text = selShipment?.driverNote

			if (old_comment != v.findViewById<EditText>(R.id.dialog_add_comment_input).text.toString()) {
				StatusLogic.registerStatusWithSync(StatusLogic.buildDriverNoteStatus(
						v.findViewById<EditText>(R.id.dialog_add_comment_input).text.toString(),
						selShipment?.taskId ?: return@setOnClickListener))
			}

			alert.dismiss()
			this@PalletsActivity.refreshLayout()
		}

		v.findViewById<ImageView>(R.id.dialog_add_comment_speech_button).setOnClickListener {
			val editText = v.findViewById<EditText>(R.id.dialog_add_comment_input)
			// onTextSpech receives the same input field that the OK handler reads back.
			onTextSpech(editText)
		}

		v.findViewById<TextView>(R.id.dialog_add_comment_cancel_button).setOnClickListener {
			alert.dismiss()
		}

		alert.setCancelable(true)
		alert.show()
		alert.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT)
	}

    /**
     * Sticky and on the main thread, so an event posted while the screen was stopped is still
     * handled at the next registration. Every path removes the sticky event so it is not delivered
     * again. A shipmentId of -1 never shows the badge, and another shipment's id is ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onAdditionalInformationsUpdatedEvent(event: AdditionalInformationsChangedEvent) {
        val selectedShipment = appLogic.selectedShipment
        if (selectedShipment == null) {
            EventBus.getDefault().removeStickyEvent(event)
            return
        }

        if (event.shipmentId != -1L) {
            if (event.shipmentId == selectedShipment.shipmentId) {
                runOnUiThread {
                    findViewById<AppCompatImageView>(R.id.footer_additional_info_notification)?.visibility =
                            View.VISIBLE
                }
            }
        }
        EventBus.getDefault().removeStickyEvent(event)
    }

	/**
	 * Hides the panel recorded in AppMain.additionalTab, tints the chosen footer icon white with
	 * SRC_IN, shows the chosen panel and stores the new tab. The hide step has to run before the
	 * store, because hideCurrentTab reads the old value. A value outside the four types hides the
	 * current panel, shows nothing and is still stored.
	 */
	private fun setAdditionalView(what: Int, isStartup: Boolean = false) {
		if (AppMain.additionalTab != what || isStartup) {
			hideCurrentTab(isStartup)
			when (what) {
				AdditionalInfoEnum.DEFAULT.type -> {
					this@PalletsActivity.findViewById<ImageButton>(R.id.footer_home_button)
							.setColorFilter(ContextCompat
									.getColor(AppMain.instance.currentActivity ?: return,
											R.color.white),
									android.graphics.PorterDuff.Mode.SRC_IN)

					// Only line plans show the summary panel. Example: shipments with adr 1 and 2,
					// coli 3.0 and 4.5 and weight 100.0 and 50.5 show "3", "7.5" and
					// formatWeight(150.5).
					if(appLogic.selectedPlan?.planType == PlanTypeEnum.LINE.type) {
						findViewById<View>(R.id.activity_pickup_additional_panel_info).visibility = View.VISIBLE

						val adr = appLogic.selectedAdress ?: return
						var adrs_count = 0
						var coli_count = 0.0
						var weight_count = 0.0

						adr.shipments.forEach { shipment ->
							adrs_count += shipment.adr
							coli_count += shipment.coli
							weight_count += shipment.weight
						}

						findViewById<View>(R.id.activity_pickup_additional_panel_info)
								.findViewById<TextView>(R.id.additional_panel_info_addresses_count).text = adrs_count.toString()

						findViewById<View>(R.id.activity_pickup_additional_panel_info)
								.findViewById<TextView>(R.id.additional_panel_coli_count).text = coli_count.toString()

						findViewById<View>(R.id.activity_pickup_additional_panel_info)
								.findViewById<TextView>(R.id.additional_panel_weight_count).text =
								formatWeight(weight_count)

						findViewById<View>(R.id.activity_pickup_additional_panel_info)
								.findViewById<TextView>(R.id.additional_panel_info_temp_exists).text = if (adr.temp.exist) getString(R.string.tak) else getString(R.string.nie)
						findViewById<View>(R.id.activity_pickup_additional_panel_info)
								.findViewById<TextView>(R.id.additional_panel_info_sent_exists).text = if (adr.sent.exist) getString(R.string.tak) else getString(R.string.nie)
					} else {
						findViewById<View>(R.id.activity_pickup_additional_panel_info).visibility = View.GONE
					}

					// Brings the confirm button back, since hideCurrentTab hides it whenever the
					// default panel is left.
					logic.updateButton(this)


					this@PalletsActivity.findViewById<View>(R.id.activity_pickup_header).visibility = View.VISIBLE
					this@PalletsActivity.findViewById<FrameLayout>(R.id.activity_pickup_task_container).visibility = View.VISIBLE
					this@PalletsActivity.findViewById<ConstraintLayout>(R.id.activity_pickup_pickup_item_container).visibility = View.VISIBLE
				}
				AdditionalInfoEnum.COMMENTS.type -> {
					this@PalletsActivity.findViewById<ImageButton>(R.id.footer_comments_button)
							.setColorFilter(ContextCompat
									.getColor(AppMain.instance.currentActivity ?: return, R.color.white),
									android.graphics.PorterDuff.Mode.SRC_IN)

					this@PalletsActivity.findViewById<FrameLayout>(R.id.activity_pickup_additional_info_container).visibility = View.VISIBLE
				}
				AdditionalInfoEnum.ADDITIONAL_SERVICES.type -> {
					this@PalletsActivity.findViewById<ImageButton>(R.id.footer_additional_services_button)
							.setColorFilter(ContextCompat
									.getColor(AppMain.instance.currentActivity ?: return, R.color.white),
									android.graphics.PorterDuff.Mode.SRC_IN)

					this@PalletsActivity.findViewById<FrameLayout>(R.id.activity_pickup_additional_services_container).visibility = View.VISIBLE
				}
				AdditionalInfoEnum.ANOMALIES.type -> {
					this@PalletsActivity.findViewById<ImageButton>(R.id.footer_codes_button)
							.setColorFilter(ContextCompat
									.getColor(AppMain.instance.currentActivity ?: return, R.color.white),
									android.graphics.PorterDuff.Mode.SRC_IN)

					this@PalletsActivity.findViewById<FrameLayout>(R.id.activity_pickup_anomalies_container).visibility = View.VISIBLE
				}
			}
			AppMain.additionalTab = what
		}
	}

	/**
	 * At startup this always treats DEFAULT as the visible panel, whatever tab is stored. It dims
	 * that panel's footer icon with st_black_light in MULTIPLY mode and sets the panel to GONE.
	 */
	private fun hideCurrentTab(stratup: Boolean) {
		val current = if (stratup) AdditionalInfoEnum.DEFAULT.type else AppMain.additionalTab
		when (current) {
			AdditionalInfoEnum.DEFAULT.type -> {
				this@PalletsActivity.findViewById<ImageButton>(R.id.footer_home_button)
						.setColorFilter(ContextCompat
								.getColor(AppMain.instance.currentActivity ?: return, R.color.st_black_light),
								android.graphics.PorterDuff.Mode.MULTIPLY)

				this@PalletsActivity.findViewById<View>(R.id.activity_pickup_header).visibility = View.GONE
				this@PalletsActivity.findViewById<FrameLayout>(R.id.activity_pickup_task_container).visibility = View.GONE
				this@PalletsActivity.findViewById<ConstraintLayout>(R.id.activity_pickup_pickup_item_container).visibility = View.GONE
				// Only the default panel hides the confirm button; setAdditionalView shows it
				// again through updateButton.
				this@PalletsActivity.findViewById<Button>(R.id.activity_pickup_confirm_button).visibility = View.GONE
			}
			AdditionalInfoEnum.COMMENTS.type -> {
				this@PalletsActivity.findViewById<ImageButton>(R.id.footer_comments_button)
						.setColorFilter(ContextCompat
								.getColor(AppMain.instance.currentActivity ?: return, R.color.st_black_light),
								android.graphics.PorterDuff.Mode.MULTIPLY)

				this@PalletsActivity.findViewById<FrameLayout>(R.id.activity_pickup_additional_info_container).visibility = View.GONE
			}
			AdditionalInfoEnum.ADDITIONAL_SERVICES.type -> {
				this@PalletsActivity.findViewById<ImageButton>(R.id.footer_additional_services_button)
						.setColorFilter(ContextCompat
								.getColor(AppMain.instance.currentActivity ?: return, R.color.st_black_light),
								android.graphics.PorterDuff.Mode.MULTIPLY)

				this@PalletsActivity.findViewById<FrameLayout>(R.id.activity_pickup_additional_services_container).visibility = View.GONE
			}
			AdditionalInfoEnum.ANOMALIES.type -> {
				this@PalletsActivity.findViewById<ImageButton>(R.id.footer_codes_button)
						.setColorFilter(ContextCompat
								.getColor(AppMain.instance.currentActivity ?: return, R.color.st_black_light),
								android.graphics.PorterDuff.Mode.MULTIPLY)

				this@PalletsActivity.findViewById<FrameLayout>(R.id.activity_pickup_anomalies_container).visibility = View.GONE
			}
		}
	}

	/**
	 * Returns potw_przyjazd_do_pkt while the first shipment is not arrivedToPoint. After arrival
	 * it returns potwierdzic_rozpoczecie_zaladunku for PICKUP, PICKUP_CLIENT and DIRECT_PICKUP
	 * addresses, and potwierdzic_rozpoczecie_rozladunku for every other type.
	 */
	private fun getStartText(): String {
		val selAdr = appLogic.selectedAdress
		val selShipment = selAdr?.shipments?.firstOrNull()
		return if(selAdr != null && selShipment != null && !selShipment.arrivedToPoint ) {
			getString(R.string.potw_przyjazd_do_pkt)
		} else if(appLogic.selectedAdress?.adressType == DeliveryAdressType.PICKUP.type ||
				appLogic.selectedAdress?.adressType == DeliveryAdressType.PICKUP_CLIENT.type ||
				appLogic.selectedAdress?.adressType == DeliveryAdressType.DIRECT_PICKUP.type) {
			getString(R.string.potwierdzic_rozpoczecie_zaladunku)
		} else {
			getString(R.string.potwierdzic_rozpoczecie_rozladunku)
		}
	}

	/**
	 * Uses the same three pickup types as getStartText to choose between the two end-of-task
	 * strings; the arrival flag plays no part here.
	 */
	private fun getEndText(): String {
		return if(appLogic.selectedAdress?.adressType == DeliveryAdressType.PICKUP.type || appLogic.selectedAdress?.adressType == DeliveryAdressType.PICKUP_CLIENT.type
		   || appLogic.selectedAdress?.adressType == DeliveryAdressType.DIRECT_PICKUP.type) {
			getString(R.string.potwierdzic_zakonczenie_zaladunku)
		} else {
			getString(R.string.potwierdzic_zakonczenie_rozladunku)
		}
	}

	override fun refreshLayout() {
		super.refreshLayout()

		// Views may only be changed on the main thread, so calls from other threads are posted
		// through runOnUiThread.
		if(isMainThread()) {
			runRefreshLayout()
		} else {
			runOnUiThread { this@PalletsActivity.runRefreshLayout() }
		}
	}

	private fun runRefreshLayout() {
		// The button is updated only on the default panel, so other panels keep the confirm button
		// hidden.
		if(AppMain.additionalTab == AdditionalInfoEnum.DEFAULT.type) logic.updateButton(this)

		pinEvents()
		// New adapters are built on each refresh, so the photo and anomaly lists read their data
		// again.
		findViewById<ListView>(R.id.additional_services_photos).adapter = TaskPhotoAdapter(this)
		findViewById<ListView>(R.id.anomalies_list).adapter = AnomalyAdapter(this)

		window.decorView.rootView.postInvalidate()
		window.decorView.rootView.refreshDrawableState()


		// When the address has been cleared, the screen goes to MainActivity and skips the final
		// super.refreshLayout.
		appLogic.selectedAdress?.let { selectedAdr ->
			setView(window.decorView.rootView, selectedAdr, true)
		} ?: run {
			switchScreen(MainActivity::class.java)
			return
		}

		super.refreshLayout()
	}


	@SuppressLint("SetTextI18n")
	private fun setView(vh: View, itm: DeliveryAdress, isHeader: Boolean = false) {
		val df = DecimalFormat("0.00")
		df.roundingMode = RoundingMode.CEILING

		if (adapter == null) {
			this.adapter = PickUpItemAdapter(this)
		} else {
			adapter?.notifyDataSetChanged()
		}

		findViewById<ListView>(R.id.activity_pickup_list).adapter = adapter

		// Country, street and postal code are trimmed, while city is used as stored.
		val addressText = "${itm.country.trim()}, ${itm.adress.trim()}, ${itm.postalCode.trim()}, ${itm.city}"
		val date = itm.date
		val driverNotes = joinShipmentsInformation(itm.shipments, ShipmentsJoinOptions.DRIVER_NOTE)
		val additionalInformations = joinShipmentsInformation(itm.shipments,
			ShipmentsJoinOptions.ADDITIONAL_INFORMATIONS)
		val goodsDescriptions = joinShipmentsInformation(itm.shipments,
			ShipmentsJoinOptions.GOODS_DESCRIPTIONS)

		// The badge shows when the additional information or the goods descriptions contain
		// anything other than spaces and line breaks.
		setAdditionalInformationsNotificationVisibility(vh,
			checkAreAdditionalInformationsExist(additionalInformations, goodsDescriptions))

		vh.findViewById<TextView>(R.id.list_item_task_title).text = itm.deliveryName
		vh.findViewById<TextView>(R.id.list_item_task_date).text = date
		vh.findViewById<TextView>(R.id.list_item_task_date).visibility = View.VISIBLE

		// The date row first shows itm.date. The first shipment's start date, when present,
		// replaces it with date_from, and the end-date row is only changed when an end date
		// exists.
		val startDate = itm.shipments.firstOrNull()?.startDate
		if (!startDate.isNullOrEmpty()) {
			vh.findViewById<TextView>(R.id.list_item_task_date).text =
					getString(R.string.date_from, startDate)
			vh.findViewById<TextView>(R.id.list_item_task_date).visibility = if (!startDate.isNullOrEmpty()) View.VISIBLE else View.GONE
		}

		val endDate = itm.shipments.firstOrNull()?.endDate
		if (!endDate.isNullOrEmpty()) {
			vh.findViewById<TextView>(R.id.list_item_task_date_to).text =
					getString(R.string.date_to, endDate)
			vh.findViewById<TextView>(R.id.list_item_task_date_to).visibility = if (!endDate.isNullOrEmpty()) View.VISIBLE else View.GONE
		}

		vh.findViewById<TextView>(R.id.additional_information_goods_description).text =
				goodsDescriptions
		vh.findViewById<TextView>(R.id.list_item_task_title_2).text = addressText
		vh.findViewById<TextView>(R.id.additional_services_comments).text = driverNotes
		vh.findViewById<TextView>(R.id.additional_services_comments).movementMethod =
			ScrollingMovementMethod()

		vh.findViewById<TextView>(R.id.additional_information_additional_information).text =
				additionalInformations
		vh.findViewById<ListView>(R.id.additional_services_photos).adapter = TaskPhotoAdapter(this)


		// Picks the label for the address type; any unlisted type shows "?".
		vh.findViewById<TextView>(R.id.list_item_task_task_type).text = when(itm.adressType) {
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
		vh.findViewById<ImageView>(R.id.list_item_pack_details_button).setOnClickListener {
			val intent = Intent(this@PalletsActivity, AdditionalContactsActivity::class.java)
			intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
			// Contacts from every shipment are collected into one list for
			// AdditionalContactsActivity.
			val contactsList = ArrayList(itm.shipments.flatMap { shipment ->
				shipment.additionalContactsData
			})
			intent.putExtra("ADDITIONAL_CONTACTS", contactsList)
			startActivity(intent)
		}
		// Shown only when at least one shipment has contacts and DeliveryAdressType.from marks the
		// type as delivery or pickup; an unknown type gives null and hides the button.
		vh.findViewById<ImageView>(R.id.list_item_pack_details_button).visibility =
			if (itm.shipments.flatMap {
					it.additionalContactsData
				}.isNotEmpty() &&
				DeliveryAdressType.from(itm.adressType)?.isDeliveryOrPickup == true
			) View.VISIBLE
			else View.GONE

		// The equipment button is made visible and wired only for PICKUP addresses that carry
		// vehicle equipment.
		if (itm.adressType == DeliveryAdressType.PICKUP.type) {
			if (itm.vehicleEquipment.isNotEmpty()) {
				vh.findViewById<TextView>(R.id.list_item_task_details_button).visibility = View.VISIBLE
				vh.findViewById<TextView>(R.id.list_item_task_details_button).setOnClickListener {
					showDetails()
				}
			}
		}

		vh.findViewById<TextView>(R.id.list_item_task_number).text = itm.collectionZone
		// INVISIBLE keeps the space of the zone number for non-DELIVERY addresses so the row
		// layout does not shift.
		if (itm.adressType != DeliveryAdressType.DELIVERY.type) {
			vh.findViewById<TextView>(R.id.list_item_task_number).visibility = View.INVISIBLE
		}

		vh.findViewById<TextView>(R.id.list_item_task_number).text = itm.collectionZone

		// The services row is shown for DELIVERY, PICKUP_CLIENT, PICKUP, DIRECT and DIRECT_PICKUP
		// and hidden for the other types.
		if (itm.adressType == DeliveryAdressType.DELIVERY.type || itm.adressType == DeliveryAdressType.PICKUP_CLIENT.type
				|| itm.adressType == DeliveryAdressType.PICKUP.type
				|| itm.adressType == DeliveryAdressType.DIRECT.type
				|| itm.adressType == DeliveryAdressType.DIRECT_PICKUP.type) {
			vh.findViewById<ConstraintLayout>(R.id.list_item_task_services_container).visibility = View.VISIBLE
		} else {
			vh.findViewById<ConstraintLayout>(R.id.list_item_task_services_container).visibility = View.GONE
		}

		vh.findViewById<TextView>(R.id.list_item_task_trip).text = itm.shipments.firstOrNull()?.code
				?: ""


		// The first shipment's code is hidden for PICKUP and DELIVERY_TO_WAREHOUSE addresses.
		if (itm.adressType == DeliveryAdressType.PICKUP.type ||
				itm.adressType == DeliveryAdressType.DELIVERY_TO_WAREHOUSE.type) {
			vh.findViewById<TextView>(R.id.list_item_task_trip).visibility = View.GONE
		} else {
			vh.findViewById<TextView>(R.id.list_item_task_trip).visibility = View.VISIBLE
		}


		// The status bar color comes from the address status within the selected plan; with no
		// plan, the bar keeps its current background.
		appLogic.selectedPlan?.let { selPlan ->
			vh.findViewById<View>(R.id.list_item_task_status_bar).setBackgroundResource(
					DeliveryLogic.instance.convertStatusToBgColor(
							DeliveryLogic.instance.getAdrStatus(itm, selPlan).status))
		}

		vh.findViewById<TextView>(R.id.list_item_task_services_adr).visibility = if(itm.adr.exist) View.VISIBLE else View.GONE
		vh.findViewById<TextView>(R.id.list_item_task_services_sent).visibility = if(itm.sent.exist) View.VISIBLE else View.GONE
		vh.findViewById<ImageView>(R.id.list_item_task_services_duty).visibility = if(itm.clo.exist) View.VISIBLE else View.GONE

		// The duty icon gets a green background once clo.done is set and a transparent one
		// otherwise.
		vh.findViewById<ImageView>(R.id.list_item_task_services_duty).setBackgroundResource(
				if (itm.clo.done) { R.color.st_green } else { android.R.color.transparent }
		)
		setupTaskAdditionalIconsVisibility(vh, itm)

		// The anomaly icon shows when any shipment has at least one complaint.
		vh.findViewById<TextView>(R.id.list_item_task_anomaly_icon).visibility =
				if(itm.shipments.any { it.complaint.complaintsEx.size > 0}) View.VISIBLE else View.GONE

		// Sums the ADR values of the addresses linked to this pickup, counting a non-numeric value
		// as 0. Example: "2", "x" and "3" give "ADR: 5".
		if(isHeader && DeliveryLogic.instance.isAddressPickupType(itm)) {
			val selPlan = appLogic.selectedPlan

			if(selPlan != null) {
				var count = 0
				DeliveryLogic.instance.getRefAdrs(selPlan, itm).forEach {
					count += (it.adr.value.toIntOrNull() ?: 0)
				}

				vh.findViewById<TextView>(R.id.list_item_task_address).visibility = View.GONE
				vh.findViewById<TextView>(R.id.list_item_task_address).text = "ADR: $count"
			}
		}
	}

	/**
	 * Three separate checks run in order: the first keys on planType equal to LINE, the later two
	 * on isLine. A view not matched by any check keeps its current visibility.
	 */
	private fun setupTaskAdditionalIconsVisibility(vh: View, itm: DeliveryAdress) {
		if (appLogic.selectedPlan?.planType == PlanTypeEnum.LINE.type && (itm.adressType == DeliveryAdressType.DELIVERY.type ||
						itm.adressType == DeliveryAdressType.DIRECT.type ||
						itm.adressType == DeliveryAdressType.DIRECT_PICKUP.type ||
						itm.adressType == DeliveryAdressType.PICKUP_CLIENT.type)) {
			vh.findViewById<ImageView>(R.id.list_item_task_services_temp).visibility = if(itm.temp.exist) View.VISIBLE else View.GONE
			vh.findViewById<ImageView>(R.id.list_item_task_services_pallets).visibility = if(itm.pallets.any { it.exist}) View.VISIBLE else View.GONE
			vh.findViewById<ImageView>(R.id.list_item_task_services_cod).visibility = if(itm.cod.exist) View.VISIBLE else View.GONE
			vh.findViewById<ImageView>(R.id.list_item_task_services_docs).visibility = if(itm.docs.any { it.exist }) View.VISIBLE else View.GONE
			vh.findViewById<ImageView>(R.id.list_item_task_services_advice).visibility = if(itm.advice.exist) View.VISIBLE else View.GONE
		}

		if (appLogic.selectedPlan?.isLine == true && itm.adressType == DeliveryAdressType.PICKUP.type ) {
			vh.findViewById<ImageView>(R.id.list_item_task_services_temp).visibility = if (itm.temp.exist) View.VISIBLE else View.GONE
		}

		// The db label shows when hasDirectDeliveryAssigned finds this pickup among the plan's
		// DIRECT addresses.
		if (appLogic.selectedPlan?.isLine == true && (itm.adressType == DeliveryAdressType.PICKUP.type
				|| itm.adressType == DeliveryAdressType.PICKUP_CLIENT.type)) {
			val selPlan = appLogic.selectedPlan ?: return
			vh.findViewById<TextView>(R.id.list_item_task_services_db).visibility = DeliveryLogic.instance.run {
				if (!hasDirectDeliveryAssigned(itm, selPlan.addresses.filter {
							it.adressType == DeliveryAdressType.DIRECT.type
							}))
							View.GONE
				else View.VISIBLE
			}
		}
	}

	/**
	 * Lists the selected address's vehicle equipment with EqtAdapter. Without an address it
	 * returns before the dialog is shown.
	 */
	private fun showDetails() {
		val inflater = LayoutInflater.from(this)
		val v = inflater.inflate(R.layout.vehicle_equipment, null)
		v.setPadding(0, 0, 0, 0)

		val alert = ContextHelper.getDeafultDialog(this).create()

		v.findViewById<TextView>(R.id.vehicle_equipment_back_button).setOnClickListener {
			alert.dismiss()
		}

		v.findViewById<RecyclerView>(R.id.vehicle_equipment_list).layoutManager = LinearLayoutManager(this)
		v.findViewById<RecyclerView>(R.id.vehicle_equipment_list).adapter =
			EqtAdapter(appLogic.selectedAdress?.vehicleEquipment ?: return)

		alert.setView(v)

		alert.setCancelable(true)
		alert.show()
		alert.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT)
	}

	/**
	 * Concatenates one block per shipment in list order; the option decides which fields go into
	 * each block.
	 */
	private fun joinShipmentsInformation(
			shipments: ArrayList<DeliveryShipment>,
			joinOption: ShipmentsJoinOptions
	): String {
		var resultString = ""

		// Blank values give an empty block. Otherwise the block is the shipment code, a colon,
		// then a line that starts with a space because the first pair value is empty. Example:
		// code "S1" with note "fragile" gives "S1:\n fragile\n\n".
		fun joinForSpecifiedValue(orderSuffixes: String, value: Pair<String, String>): String {
			return if (value.second.isBlank() || value.second.replace(" ", "") == "") {
				""
			} else {
				"$orderSuffixes:\n${value.first} ${value.second}\n\n"
			}
		}

		shipments.forEach { shipment ->
			resultString +=
				when (joinOption) {
					ShipmentsJoinOptions.GOODS_DESCRIPTIONS -> {
						joinForSpecifiedValue(shipment.code, Pair("", shipment.goodsDescription))
					}

					// Always adds line breaks, even for empty fields. A shipment with every field
					// empty gives "\n\n\n\n", which is why checkAreAdditionalInformationsExist
					// strips line breaks before testing.
					ShipmentsJoinOptions.ADDITIONAL_INFORMATIONS -> {
						val otherInformations: String? = if (shipment.additionalInformations.isNotEmpty())
							shipment.additionalInformations
						else null

						(otherInformations?.let { it + System.lineSeparator() } ?: "\n") +
								(if (shipment.extCode.isNotEmpty())
									(getString(R.string.primary_reference) + " ${shipment.extCode} \n")
								else "\n") +
								(if (shipment.secondaryReference.isNotEmpty())
									(getString(R.string.secondary_reference) + " ${shipment.secondaryReference} \n")
								else "\n") +
								(if (shipment.duty.value.isNotEmpty())
									(getString(R.string.duty) + " ${shipment.duty.value} \n")
								else "") +
								(if (shipment.transportInstruction.isNotEmpty())
									(getString(R.string.shipment_instruction) + " ${shipment.transportInstruction} \n")
								else "\n")
					}

					ShipmentsJoinOptions.DRIVER_NOTE -> {
						joinForSpecifiedValue(shipment.code, Pair("", shipment.driverNote))
					}
				}
		}

		return resultString
	}

	/**
	 * Removes "\n" and spaces before the blank test. Example: "\n\n\n\n" and "S1:\n \n\n" count as
	 * empty, while "S1:\n x\n\n" counts as present.
	 */
	private fun checkAreAdditionalInformationsExist(
		additionalInformations: String,
		goodsDesription: String
	): Boolean {
		fun refactorInformations(informations: String) =
			informations.replace("\n", "").replace(" ", "")

		val resultAdditional: String = refactorInformations(additionalInformations)
		val resultGoodsDescription: String = refactorInformations(goodsDesription)

		return resultAdditional.isNotBlank() || resultGoodsDescription.isNotBlank()
	}

	/**
	 * Sets the footer badge to VISIBLE or GONE; GONE also frees its space in the layout.
	 */
	private fun setAdditionalInformationsNotificationVisibility(view: View, informationsExist: Boolean) {
		if (informationsExist) {
			view.findViewById<AppCompatImageView>(R.id.footer_additional_info_notification).visibility =
					View.VISIBLE
		} else {
			view.findViewById<AppCompatImageView>(R.id.footer_additional_info_notification).visibility =
					View.GONE
		}
	}

	/**
	 * Selects which shipment fields joinShipmentsInformation puts into each per-shipment block.
	 */
	private enum class ShipmentsJoinOptions {
		GOODS_DESCRIPTIONS, ADDITIONAL_INFORMATIONS, DRIVER_NOTE
	}
}
