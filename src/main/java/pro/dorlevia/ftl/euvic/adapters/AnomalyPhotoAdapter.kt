/*
 * Lists the files attached to one complaint entry by name, each with a button that opens the file.
 * openFile builds a path under TargetBase.imagesExternalDirectory and hands the file to
 * FileOpen.openFile only if it exists.
 */
package pro.dorlevia.ftl.euvic.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import java.io.File

import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.core.database.fileTarget.FileOpen
import pro.dorlevia.ftl.euvic.core.database.targetCore.TargetBase
import pro.dorlevia.ftl.euvic.core.helpers.DeviceHelper
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintFileDto

class AnomalyPhotoAdapter (c: Context, files : ArrayList<DeliveryComplaintFileDto>) : BasicAdapter<DeliveryComplaintFileDto>(c) {

    init {
        this.loadData(files)
    }

    private fun loadData(files : ArrayList<DeliveryComplaintFileDto>) {
        this.data = files
    }

    override fun getView(index: Int, view: View?, parent: ViewGroup?): View {
        val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.task_photo_item, parent, false)
        val photo = getItem(index)
        rowView.findViewById<TextView>(R.id.task_photo_item_document_name).text = photo.fileName
        // The click handler captures this row's photo, so each button opens its own file.
        rowView.findViewById<ImageButton>(R.id.task_photo_item_open_document_button).setOnClickListener { openFile(photo.fileName) }
        return rowView
    }

    private fun openFile(itm: String) {
        var location = TargetBase.imagesExternalDirectory +"/"+ itm

        location = if(DeviceHelper.getApiLevel() >= 24) {
            location.replace("file://", "content://")
        } else {
            location
        }

        val file = File (location)
        // Nothing happens when no file exists at the path.
        if (file.exists()) {
            FileOpen.openFile(context, file)
        }
    }
}
