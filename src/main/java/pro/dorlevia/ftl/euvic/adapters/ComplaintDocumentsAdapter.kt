/*
 * Lists complaint document thumbnails for the selected address or pack, read from global AppLogic
 * state. The task id is the pack's pickup or delivery task, or the first shipment's task when no
 * pack is selected. Documents for that task are narrowed to the given image names and, with a
 * pack, to that pack's id. Reports show on a green background.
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
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryAdressType
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentType

class ComplaintDocumentsAdapter : BasicAdapter<DocumentModel> {
    /**
     * Passes no names, so data stays the empty list it starts with.
     */
    constructor(c: Context) : super(c) {
        loadData()
    }

    constructor(c: Context, complaintFiles: List<String>) : super(c) {
        loadData(complaintFiles)
    }

    private fun loadData(selectedDocs: List<String> = listOf()) {
        val selectedPack = AppLogic.instance.selectedPack

        // Pickup-type addresses use the pack's pickup task, all others its delivery task
        val taskId: Long =
            if (selectedPack != null) {
                if (arrayListOf(
                        DeliveryAdressType.PICKUP, DeliveryAdressType.PICKUP_CLIENT, DeliveryAdressType.DIRECT_PICKUP
                    ).any { it.type == AppLogic.instance.selectedAdress?.adressType }
                ) {
                    selectedPack.pickUpTaskId
                } else {
                    selectedPack.deliveryTaskId
                }

            } else {
                // With no pack and no shipment on the selected address there is no task, so the
                // list is left as it is.
                AppLogic.instance.selectedAdress?.shipments?.firstOrNull()?.taskId ?: return
            }


        // An empty selection leaves data untouched; only a non-empty list of image names replaces
        // it with a new ArrayList.
        if (selectedDocs.isNotEmpty()) {
            data =
                if(selectedPack == null) {
                    arrayListOf<DocumentModel>().apply {
                        this.addAll(ComplaintDocumentLogic().getDocs(taskId).filter { selectedDocs.contains(it.imageName) })
                    }
                }else{
                    arrayListOf<DocumentModel>().apply {
                        // For example, with pack id 7, a document with additionalId 7 and an image
                        // name in selectedDocs is kept; one from another pack is dropped even if
                        // its name matches.
                        this.addAll(ComplaintDocumentLogic().getDocs(taskId).filter { it.additionalId == selectedPack.id }.filter { selectedDocs.contains(it.imageName) })
                    }
                }
        }
    }

    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()

        loadData()
    }

    override fun getView(index: Int, view: View?, parent: ViewGroup): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.list_item_document, parent, false)

        val item = getItem(index)
        AppMain.instance.imagesDb.loadMin(item, rowView.findViewById(R.id.list_item_document))

        if (item.documentType === DocumentType.REPORT) {
            rowView.findViewById<ImageView>(R.id.list_item_document)
                .setBackgroundResource(R.drawable.box_green)
        }
        return rowView
    }
}
