/*
 * Shows the anomaly-reason picker for the pack selected in AppLogic's shared state. onCreate puts
 * the pack number in the header, binds a fresh SubComplaintAdapter to the list, resets
 * selectedComplaint to an empty DTO and hides the save button. Tapping a row stores that row's
 * ComplaintData as selectedSubComplaintData, shows the save button, refreshes, and passes control
 * to complaintLogic.processNextSteps. Both the save button and back navigation go to
 * PalletsActivity.
 */
package pro.dorlevia.ftl.euvic.activities

import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView

import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.adapters.SubComplaintAdapter
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.models.ComplaintData
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintExItemDto
import pro.dorlevia.ftl.euvic.core.models.DeliveryPack

public class SubComplaintActivity : ActivityBase() {
    lateinit var adapter: SubComplaintAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_sub_complaint)
        val title: String = this.getString(R.string.anomalia_title)
        this.setTitle(title)
        val packNumberView: TextView = this.findViewById<TextView>(R.id.activity_sub_complaint_pack_number)
        val selectedPack: DeliveryPack? = AppLogic.instance.selectedPack
        val packNumber: String? = selectedPack?.packNumber
        // With no selected pack the header shows an empty string instead of "null".
        packNumberView.setText(packNumber ?: "")
        this.findViewById<TextView>(R.id.activity_sub_complaint_choose_anomaly)
            .setText(this.getString(R.string.powod_anomalia))
        this.reloadAdapter()
        // Each new screen starts from a blank complaint object, so data from an earlier complaint
        // does not carry into this one.
        AppLogic.instance.selectedComplaint = DeliveryComplaintExItemDto()
        this.findViewById<ListView>(R.id.activity_sub_complaint_list)
            .setOnItemClickListener { _, _, position, _ -> this.processItemClick(position) }
        this.findViewById<TextView>(R.id.activity_sub_complaint_save_button)
            .setOnClickListener { this.onBackPressed() }
        this.findViewById<TextView>(R.id.activity_sub_complaint_save_button).setVisibility(View.GONE)
    }

    private fun processItemClick(pos: Int) {
        // The cast expects each adapter entry to be a ComplaintData, and any other type throws
        // ClassCastException.
        val data: ComplaintData = adapter.data[pos] as ComplaintData
        this.findViewById<TextView>(R.id.activity_sub_complaint_save_button).setVisibility(View.VISIBLE)
        // The choice is put into shared state before processNextSteps runs, so it is already there
        // when the next steps start.
        AppLogic.instance.selectedSubComplaintData = data
        this.refreshLayout()
        AppLogic.instance.complaintLogic.processNextSteps(this)
    }

    private fun reloadAdapter() {
        this.adapter = SubComplaintAdapter(this)
        this.findViewById<ListView>(R.id.activity_sub_complaint_list).setAdapter(this.adapter)
    }

    /**
     * Back never returns to the previous activity. It always switches to PalletsActivity.
     */
    public override fun onBackPressed() {
        switchScreen(PalletsActivity::class.java)
    }
}
