/*
 * Shows the complaint reasons for the pallet complaint type, lets the user pick one and enter a
 * pallet count, then passes the choice to the complaint manager for the current type. onCreate
 * reloads the pallet complaint, fills the waybill header, builds the list through refreshLayout,
 * clears any earlier reason and wires the listeners. A list click stores the chosen ComplaintData
 * in AppLogic.instance.selectedComplaintData and rebuilds the adapter. Saving reads that shared
 * state together with the count, which is clamped to maxPalletsToComplaint as the user types.
 */
package pro.dorlevia.ftl.euvic.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import java.util.Locale
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.adapters.PalletComplaintAdapter
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.models.ComplaintData
import pro.dorlevia.ftl.euvic.core.models.enums.NewComplaintTypeEnum

class PalletComplaintActivity : ActivityBase() {
    /**
     * Assigned only while AppLogic.instance.currentType is set, and processItemClick indexes into
     * it, so a click relies on an earlier refresh that built it.
     */
    lateinit var adapter: PalletComplaintAdapter

    /**
     * Builds a new adapter from the items the manager loads for the current type, so each refresh
     * shows the latest selection; when no type is current the list keeps its old adapter.
     */
    private fun runRefreshLayout() {
        if (AppLogic.instance.currentType != null) {
            adapter = PalletComplaintAdapter(this,
                getComplaintManagerByType(
                    this,
                    AppLogic.instance.currentType!!.type
                ).loadComplaintItems() as MutableList<ComplaintData>
            )
            findViewById<ListView>(R.id.activity_pallet_complaint_list).adapter = adapter
        }
    }

    /**
     * Synchronized so refreshes from several threads do not overlap; view work has to run on the
     * UI thread, so a call from any other thread is posted through runOnUiThread.
     */
    @Synchronized
    override fun refreshLayout() {
        super.refreshLayout()
        if (isMainThread()) {
            runRefreshLayout()
        } else {
            runOnUiThread {
                runRefreshLayout()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pallet_complaint)
        onCreated()

        // Runs before the first refreshLayout, so the list is built from the pallet complaint.
        AppLogic.instance.reloadComplaint(NewComplaintTypeEnum.PALLETS)

        title = getString(R.string.anomalia_paletowa)

        // Shows the waybill of the first shipment of the selected address, or an empty string when
        // any link in that chain is null.
        findViewById<TextView>(R.id.activity_pallet_complaint_pack_number).text =
            AppLogic.instance.selectedAdress?.shipments?.firstOrNull()?.waybill ?: ""

        refreshLayout()
        // Cleared after the first refresh, so a save needs a reason picked in this screen.
        AppLogic.instance.selectedComplaintData = null

        findViewById<ListView>(R.id.activity_pallet_complaint_list)
            .setOnItemClickListener { _, _, i, _ ->
                run {
                    processItemClick(i)
                }
            }

        findViewById<TextView>(R.id.activity_pallet_complaint_save_button)
            .setOnClickListener { onSaveClick() }

        findViewById<EditText>(R.id.activity_pallet_complaint_pallets_count).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    if (editable == null) return

                    val editTextText = editable.toString()
                    // Empty or non-numeric text counts as 1, so the field is left as it is.
                    val number = editTextText.toIntOrNull() ?: 1

                    // With a maximum of 5, typing 7 or 0 resets the field to 5; setText fires this
                    // watcher again, and 5 then passes through unchanged.
                    if (number > AppLogic.instance.maxPalletsToComplaint || number == 0) {
                        findViewById<EditText>(R.id.activity_pallet_complaint_pallets_count).setText(
                            AppLogic.instance.maxPalletsToComplaint.toString()
                        )
                    }

                    // Moves the cursor to the end, including after a reset.
                    findViewById<EditText>(R.id.activity_pallet_complaint_pallets_count).setSelection(
                        findViewById<EditText>(R.id.activity_pallet_complaint_pallets_count).text.length
                    )
                }

                override fun beforeTextChanged(
                    text: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    text: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }
            }
        )
    }

    /**
     * Needs a chosen reason and a numeric count. It stores the count in
     * selectedComplaint.sizePInt, runs processComplaint with the upper-cased selectedType, then
     * leaves the screen. With no current type, nothing is processed but the screen still closes.
     */
    private fun onSaveClick() {
        if (AppLogic.instance.selectedComplaintData == null) {
            showErrorDialog(
                getString(R.string.uwaga),
                getString(R.string.najpierw_wybierz_powod_reklamacji)
            ) { msg -> msg.dismiss() }

            return
        }

        val sizeStr =
            findViewById<EditText>(R.id.activity_pallet_complaint_pallets_count).text.toString()
        // A blank field gives null here and stops the save with a dialog.
        val sizeInt = sizeStr.toIntOrNull()

        if (sizeInt == null) {
            showErrorDialog(
                getString(R.string.uwaga),
                getString(R.string.najpierw_wprowadz_liczbe_palet_jakich_dotyczy_reklamacja)
            ) { msg -> msg.dismiss() }

            return
        }

        AppLogic.instance.selectedComplaint.sizePInt = sizeInt
        AppLogic.instance.currentType?.let {
            getComplaintManagerByType(
                this,
                it.type
            ).processComplaint("", AppLogic.instance.selectedType.uppercase(Locale.getDefault()))
        }

        onBackPressed()
    }

    /**
     * The position indexes the current adapter's data; the refresh rebuilds the list with the new
     * selection.
     */
    private fun processItemClick(position: Int) {
        val item: ComplaintData =
            adapter.data[position]

        AppLogic.instance.selectedComplaintData = item
        refreshLayout()
    }
}
