/*
 * Lists the photo documents attached to the currently selected shipment and lets the user open or
 * remove them. The list is filled once, at construction, from the shipment's task id. Tapping a
 * row's button opens its file, and a long press shows a details dialog. That dialog needs the
 * app's current activity and offers showing the photo, going back and, except for confirmation
 * documents, removal after a confirmation question.
 */
package pro.dorlevia.ftl.euvic.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import java.io.File
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.core.database.fileTarget.FileOpen
import pro.dorlevia.ftl.euvic.core.database.targetCore.TargetBase
import pro.dorlevia.ftl.euvic.core.helpers.ContextHelper
import pro.dorlevia.ftl.euvic.core.helpers.DeviceHelper
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.StatusLogic
import pro.dorlevia.ftl.euvic.core.logic.documentsLogic.FtlAttachmentPhotoLogic
import pro.dorlevia.ftl.euvic.core.models.DocumentModel
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentType

class TaskPhotoAdapter(c: Context) : BasicAdapter<DocumentModel>(c) {
    companion object {
        const val TAG = "TaskPhotoAdapter"
    }

    init {
        loadData()
    }

    private fun loadData() {
        val selectedShipment = AppLogic.instance.selectedShipment
        // Without a selected shipment the adapter starts with an empty list and no documents are
        // queried.
        data = selectedShipment?.let { FtlAttachmentPhotoLogic().getDocs(it.taskId) } ?: ArrayList()
    }

    /**
     * A new row is inflated on every call and the recycled view is ignored, so no text or
     * listeners carry over between items.
     */
    override fun getView(index: Int, view: View?, parent: ViewGroup?): View {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val listItem = layoutInflater.inflate(R.layout.task_photo_item, parent, false)
        val item = getItem(index)
        listItem.findViewById<TextView>(R.id.task_photo_item_document_name).text = item.imageName
        listItem.findViewById<ImageButton>(R.id.task_photo_item_open_document_button).setOnClickListener {
            openFile(item.imageName)
        }
        // The long-click result comes from displayMenu, so the press is left unconsumed only when
        // there is no current activity.
        listItem.setOnLongClickListener { displayMenu(index) }
        return listItem
    }

    private fun displayMenu(index: Int): Boolean {
        try {
            val item = getItem(index)
            val appActivity = AppMain.instance.currentActivity
            if (appActivity == null) {
                return false
            }
            val inflater = LayoutInflater.from(appActivity)
            @SuppressLint("InflateParams") val layout = inflater.inflate(R.layout.dialog_photo_details, null)
            val dialog = ContextHelper.getDeafultDialog(appActivity).create()
            layout.setPadding(0, 0, 0, 0)

            // Confirmation documents cannot be removed from this dialog, while every other
            // document type shows the remove button.
            if(item.documentType == DocumentType.CONFIRMATION){
                layout.findViewById<TextView>(R.id.dialog_photo_details_remove_photo_button).visibility = View.GONE
            } else {
                layout.findViewById<TextView>(R.id.dialog_photo_details_remove_photo_button).visibility = View.VISIBLE
            }
            layout.findViewById<TextView>(R.id.dialog_photo_details_remove_photo_button).setOnClickListener {
                appActivity.showQuestionDialog(
                    appActivity.getString(R.string.uwaga),
                    appActivity.getString(R.string.question_photo_removal, item.imageName), {
                        // The removal status is registered before the document is deleted from the
                        // database. Then both the question dialog and the details dialog close and
                        // the activity redraws its layout.
                        StatusLogic.registerStatus(StatusLogic.buildRemoveFileStatus(item.objId, item.imageName))
                        AppMain.instance.docsDb.remove(item)
                        it.dismiss()
                        dialog.dismiss()
                        appActivity.refreshLayout()

                    },
                    { it.dismiss() }
                )
            }

            layout.findViewById<TextView>(R.id.dialog_photo_details_show_photo_button).setOnClickListener {
                dialog.dismiss()
                openFile(item.imageName)

            }
            dialog.setView(layout)
            layout.findViewById<TextView>(R.id.dialog_photo_details_back_button).setOnClickListener {
                dialog.dismiss()
            }
            // Because the dialog is not cancelable, it closes only through its back, show or
            // confirmed remove actions.
            dialog.setCancelable(false)
            dialog.show()

        } catch (e: Exception) {
            // Any failure while building the dialog is logged, and the method still returns true,
            // so the long press is consumed.
            AppMain.instance.logger.exception("err in display contact dispatcher alert dialog", e)
        }
        return true
    }

    private fun openFile(itm: String) {
        val fileName = "${TargetBase.imagesExternalDirectory}/$itm"
        val name: String = if (DeviceHelper.getApiLevel() >= 24) {
            fileName.replace("file://", "content://")
        } else fileName
        val file = File(name)

        // A missing file is ignored and the user gets no feedback.
        if (file.exists()) {
            FileOpen.openFile(context, file)
        }
    }
}
