/*
 * Shows the complaint reasons for the FTL complaint type and hands the chosen one to that type's
 * complaint manager. Selection state is shared through AppLogic.instance: currentType must be set
 * before the list loads, because it picks the manager, and selectedComplaintData is cleared after
 * loading. Back navigation returns to the delivery screen that fits the selected plan and address.
 */
package pro.dorlevia.ftl.euvic.activities

import android.os.Bundle
import android.widget.ListView
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.adapters.AdressComplaintAdapter
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintExItemDto
import pro.dorlevia.ftl.euvic.core.models.enums.NewComplaintTypeEnum

class FtlComplaintActivity : ActivityBase() {

    lateinit var adapter: AdressComplaintAdapter

    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_ftl_complaint)

        // Must run before reloadAdapter, which reads currentType to choose the manager that
        // supplies the items.
        AppLogic.instance.currentType = NewComplaintTypeEnum.FTL

        reloadAdapter()
        AppLogic.instance.selectedComplaintData = null

        findViewById<ListView>(R.id.activity_ftl_complaint_list).setOnItemClickListener { adapterView, view, i, l ->
            onClick(i)
        }
    }

    private fun onClick(i: Int) {

        // The tapped item is stored globally before the null check, so a null entry also clears
        // any earlier selection.
        AppLogic.instance.selectedComplaintData = adapter.getItem(i)

        if (AppLogic.instance.selectedComplaintData == null) {

            val title = getString(R.string.uwaga)
            val message = getString(R.string.najpierw_wybierz_powod_reklamacji)

            showErrorDialog(title, message) {
                it.dismiss()
            }

            return
        }

        // A fresh complaint object is created before processing so the manager does not start from
        // data left by an earlier complaint.
        AppLogic.instance.selectedComplaint = DeliveryComplaintExItemDto()

        if (AppLogic.instance.currentType != null) {
            getComplaintManagerByType(this, AppLogic.instance.currentType!!.type).processComplaint("", "")
        }

    }

    private fun reloadAdapter() {

        adapter = AdressComplaintAdapter(
            this,
            getComplaintManagerByType(this, AppLogic.instance.currentType?.type ?: 0).loadComplaintItems()
        )

        findViewById<ListView>(R.id.activity_ftl_complaint_list).divider = null
        findViewById<ListView>(R.id.activity_ftl_complaint_list).adapter = adapter

    }

    /**
     * super is never called. Without a selected plan or address the press is ignored and the
     * screen stays open.
     */
    public override fun onBackPressed() {

        val logic = DeliveryLogic.instance

        if (AppLogic.instance.selectedPlan == null) {
            return
        }

        val type = AppLogic.instance.selectedPlan!!.planType

        if (AppLogic.instance.selectedAdress == null) {
            return
        }

        // The plan type and the selected address decide between the line-delivery task screen and
        // the pallets screen.
        val lineDelivery = logic.isLineDelivery(type, AppLogic.instance.selectedAdress!!)

        if (lineDelivery) {
            switchScreen(DeliveryTaskActivity::class.java)
        } else {
            switchScreen(PalletsActivity::class.java)
        }
    }
}
