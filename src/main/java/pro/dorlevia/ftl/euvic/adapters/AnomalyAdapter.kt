/*
 * Lists the complaintsEx entries of the first shipment of the selected address. Each row shows the
 * type description, number, optional comment and date, plus a nested photo list. The description
 * is looked up in the session user's complaint dictionary. The photo list gets its own
 * AnomalyPhotoAdapter and a height set by UiHelper.
 */
package pro.dorlevia.ftl.euvic.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.core.helpers.UiHelper
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintExItemDto

class AnomalyAdapter (c: Context) : BasicAdapter<DeliveryComplaintExItemDto>(c) {

    init {
        loadData()
    }

    private fun loadData() {
        // A missing shipment, complaint or list leaves data unchanged.
        this.data = AppLogic.instance.selectedAdress?.shipments?.firstOrNull()?.complaint?.complaintsEx ?: return
    }

    override fun getView(index: Int, view: View?, parent: ViewGroup?): View {
        val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.list_item_anomaly, parent, false)
        val anomaly = getItem(index)
        // The description stays null when no dictionary entry has a matching dictKeyId.
        rowView.findViewById<TextView>(R.id.list_item_anomaly_type).text = AppMain.instance.sessionLogic.user.complaint.find { it.dictKeyId == anomaly.subType1DictId }?.description
        rowView.findViewById<TextView>(R.id.list_item_anomaly_number).text = anomaly.number
        // A comment that is empty or made only of spaces hides both the comment and its label.
        if (anomaly.uwagi.replace(" ", "") != "" && !anomaly.uwagi.isBlank()) {
            rowView.findViewById<TextView>(R.id.list_item_anomaly_comment).text = anomaly.uwagi
        } else {
            rowView.findViewById<TextView>(R.id.list_item_anomaly_comment).visibility = View.GONE
            rowView.findViewById<TextView>(R.id.list_item_anomaly_comment_label).visibility = View.GONE
        }
        // Dots and slashes become dashes, so a "dd.MM.yyyy" or "dd/MM/yyyy" string shows as
        // "dd-MM-yyyy".
        rowView.findViewById<TextView>(R.id.list_item_anomaly_date).text = anomaly.createDateStr.replace(".","-").replace("/","-")
        // Without a current activity the nested list gets no adapter.
        rowView.findViewById<ListView>(R.id.list_item_anomaly_photo_list).adapter = AppMain.instance.currentActivity?.let {
            AnomalyPhotoAdapter(it, anomaly.files)
        }
        if (rowView.findViewById<ListView>(R.id.list_item_anomaly_photo_list) != null) {
            UiHelper.stListViewHeightBasedOnItems( rowView.findViewById<ListView>(R.id.list_item_anomaly_photo_list))
        }
        return rowView
    }
}
