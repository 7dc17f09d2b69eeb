/*
 * Shows thumbnails of the complaint documents for the first shipment of
 * AppLogic.instance.selectedAdress. ComplaintDocumentLogic fetches the documents by that
 * shipment's taskId at construction and on every notifyDataSetChanged. Each row hands its document
 * and image view to imagesDb.loadMin.
 */
package pro.dorlevia.ftl.euvic.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.documentsLogic.ComplaintDocumentLogic
import pro.dorlevia.ftl.euvic.core.models.DocumentModel

class AdressComplaintDocsAdapter (c: Context) : BasicAdapter<DocumentModel>(c) {

    init {
        loadData()
    }

    private fun loadData() {
        // If the address, its shipments or the taskId is missing, data is left as it was.
        AppLogic.instance.selectedAdress?.shipments?.firstOrNull()?.taskId?.let {
            this.data = ComplaintDocumentLogic().getDocs(it)
        }
    }

    /**
     * The documents are reloaded before the base is notified, so the list shows them at once.
     */
    override fun notifyDataSetChanged() {
        loadData()
        super.notifyDataSetChanged()
    }


    override fun getView(index: Int, view: View?, parent: ViewGroup?): View {
        val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The recycled view argument is ignored, and each call inflates a new row.
        val rowView = inflater.inflate(R.layout.list_item_document, parent, false)
        val dok = getItem(index)
        AppMain.instance.imagesDb.loadMin(dok, rowView.findViewById<ImageView>(R.id.list_item_document))
        return rowView
    }
}
