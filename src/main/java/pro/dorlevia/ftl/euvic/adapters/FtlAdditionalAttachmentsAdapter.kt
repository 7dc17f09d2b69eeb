/*
 * Shows thumbnails of the photos taken in the current attachment session. A tap opens the full
 * image and a long press deletes it after confirmation. Rows come from the documents database
 * filtered by image name, and thumbnails load through imagesDb. Deletion removes the entry from
 * both the session list in AppLogic and the documents database, then asks the current activity to
 * refresh.
 */
package pro.dorlevia.ftl.euvic.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import java.io.File

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.activities.FtlAdditionalPhotosActivity
import pro.dorlevia.ftl.euvic.core.database.fileTarget.FileOpen
import pro.dorlevia.ftl.euvic.core.database.targetCore.TargetBase
import pro.dorlevia.ftl.euvic.core.helpers.DeviceHelper
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.models.DocumentModel

class FtlAdditionalAttachmentsAdapter(c: FtlAdditionalPhotosActivity, attachmentSessionPhotos: ArrayList<DocumentModel>) : BasicAdapter<DocumentModel>(c) {
    init {
        loadData(attachmentSessionPhotos)
    }

    // Keeps only the stored documents whose image belongs to the current attachment session
    private fun loadData(attachmentSessionPhotos: ArrayList<DocumentModel>) {
        val names = ArrayList(attachmentSessionPhotos.map { it.imageName })
        val docs = AppMain.instance.docsDb.items
        // The data holds the database entries rather than the passed objects, in database order;
        // several entries sharing one name all appear.
        data = ArrayList(docs.filter { it.imageName in names })
    }

    override fun getView(index: Int, view: View?, parent: ViewGroup?): View {
        val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val inflatedLayout = vi.inflate(R.layout.list_item_document, parent, false)

        val itm = getItem(index)
        val imgDb = AppMain.instance.imagesDb
        val imageMin = inflatedLayout.findViewById<ImageView>(R.id.list_item_document)
        imgDb.loadMin(itm, imageMin)

        // Both listeners capture this row's item and index at bind time.
        inflatedLayout.setOnClickListener{ openFile(itm.imageName) }
        inflatedLayout.setOnLongClickListener{ onLongPhotoClick(index) }

        return inflatedLayout
    }

    private fun openFile(itm: String) {
        val largePath = TargetBase.imagesExternalDirectory + '/' + itm
        val path = if (DeviceHelper.getApiLevel() >= 24) largePath.replace("file://", "content://") else largePath

        val file = File(path)
        if (file.exists()) {
            FileOpen.openFile(context, file)
        }
    }
    /**
     * Returns true so the long press is consumed and the tap listener does not also fire, even
     * when no activity is current and no dialog appears.
     */
    private fun onLongPhotoClick(index: Int): Boolean{
        val currentActivity = AppMain.instance.currentActivity
        if (currentActivity != null) {
            val title = currentActivity.getString(R.string.uwaga)
            val message = currentActivity.getString(R.string.usuniecie_zdjecia_pytanie)

            currentActivity.showQuestionDialog(title, message, {
                it.dismiss()
                val docsDb = AppMain.instance.docsDb
                // The item is looked up by index when the user confirms, and each list drops only
                // its first entry with that image name; the adapter's own data is not changed
                // here.
                val item = getItem(index)
                val attachmentItem = AppLogic.instance.attachmentSessionPhotos.firstOrNull{ it.imageName == item.imageName}
                val docsItem = docsDb.items.firstOrNull{ it.imageName == item.imageName}
                if(attachmentItem != null){
                    AppLogic.instance.attachmentSessionPhotos.remove(attachmentItem)
                }
                if(docsItem != null){
                    docsDb.remove(docsItem)
                    docsDb.saveDb()
                }
                currentActivity.refreshLayout()
            }) { it.dismiss() }
        }
        return true
    }
}
