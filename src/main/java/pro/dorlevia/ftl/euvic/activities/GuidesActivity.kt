/*
 * Browses a tree of guides (folders, web links and downloadable files) fetched from FilesLogic by
 * parent id, with 0 as the root. The list holds only one folder level at a time. The current
 * folder is not stored: it is read back from the parentFileId of the first shown item, and back
 * navigation searches the tree from the root to find the list that contains that folder. onCreate
 * installs an empty adapter, and onResume fills it with the root level, so every resume returns to
 * the top. Tapping a folder opens it, tapping a link opens a browser view, and tapping a file
 * opens it or offers to download it.
 */
package pro.dorlevia.ftl.euvic.activities

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.ListView
import android.widget.Toast
import java.io.File
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.adapters.GuidesAdapter
import pro.dorlevia.ftl.euvic.core.database.fileTarget.FileOpen
import pro.dorlevia.ftl.euvic.core.helpers.DeviceHelper
import pro.dorlevia.ftl.euvic.core.logic.FilesLogic
import pro.dorlevia.ftl.euvic.core.models.GuidesModel

class GuidesActivity : ActivityBase() {

    lateinit var adapter: GuidesAdapter

    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_guides)

        onCreated()

        val title = getString(R.string.main_instrukcje)
        setTitle(title)

        loadAdapter(ArrayList())

        findViewById<ListView>(R.id.activity_guides_list).setOnItemClickListener { adapterView, view, i, l ->
            processItemClick(i)
        }


    }

    override fun onBackPressed() {

        // An empty list gives no parent id to climb from, so back simply leaves the activity.
        if (adapter.count == 0) {
            super.onBackPressed()
            return
        }

        val currentElementId = adapter.getItem(0).parentFileId.toLong()

        if (currentElementId.toInt() == 0) {
            super.onBackPressed()
        } else {
            val itemsLoad = FilesLogic.instance.getGuidesByParent(0L)
            // Example: root holds folder A (id 5), and A holds folder B (id 9), whose children are
            // shown. Back searches for 9, finds B among A's children and loads that list, which
            // moves the view up one level. If no match is found an empty list is loaded, and the
            // next back press exits.
            val newElements = searchRecursivity(currentElementId, itemsLoad)

            loadAdapter(newElements)
        }
    }

    /**
     * Depth-first search that returns the whole sibling list containing the item with searchId, or
     * an empty list if there is none. Every item, folders or not, is queried for children, so each
     * visited node costs one getGuidesByParent call.
     */
    private fun searchRecursivity(searchId: Long, elementPath: ArrayList<GuidesModel>): ArrayList<GuidesModel> {

        for(item: GuidesModel in elementPath) {
            if (item.id.toLong() == searchId) {
                return elementPath
            } else {
                val searchElements = FilesLogic.instance.getGuidesByParent(item.id)

                val returns = searchRecursivity(searchId, searchElements)

                if (returns.size > 0) {
                    return returns
                }
            }
        }

        return ArrayList()
    }

    private fun processItemClick(item: Int) {
        val element = adapter.getItem(item)

        if (element.isFolder) {

            val items = FilesLogic.instance.getGuidesByParent(element.id)

            if (items.size > 0) {
                // The children are queried a second time here instead of reusing items.
                loadAdapter(FilesLogic.instance.getGuidesByParent(element.id))
            } else {
                val title = getString(R.string.uwaga)
                val message = getString(R.string.pusty_folder)

                showInfoDialog(title, message) {
                    it.dismiss()
                }
            }

        } else if (element.isLink) {

            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = if (element.linkUrl.startsWith("http://", ignoreCase = false) || element.linkUrl.startsWith("https://", ignoreCase = false)) {
                Uri.parse(element.linkUrl)
            } else {
                val newUrl = "http://${element.linkUrl}"
                Uri.parse(newUrl)
            }

            // The intent is started from whichever activity AppMain tracks as current; when that
            // is null nothing opens.
            AppMain.instance.currentActivity?.startActivity(intent)
        } else {

            var fileName = element.fileName

            if (DeviceHelper.getApiLevel() >= Build.VERSION_CODES.N) {
                fileName = element.fileName.replace("file://", "content://")
            }

            val file = File(fileName)

            if (file.exists()) {
                FileOpen.openFile(this, file)
            } else {

                val title = getString(R.string.uwaga)

                showQuestionDialog(
                    title,
                    getString(R.string.czy_chcesz_pobrac_plik) + element.name,
                    {
                        it.dismiss()
                        // The download is started with this activity passed in; refreshAdapter is
                        // the entry point that redraws the list from another thread.
                        FilesLogic.instance.downloadFile(element, this)
                    },
                    {
                        it.dismiss()
                    }
                )

            }
        }
    }


    private fun loadAdapter(items: ArrayList<GuidesModel>) {
        // Each load builds a new adapter instead of updating the old one, which is why other
        // methods must always read the adapter field and not hold a copy.
        adapter = GuidesAdapter(this, items)
        findViewById<ListView>(R.id.activity_guides_list).adapter = adapter
    }

    override fun onResume() {
        super.onResume()

        Log.i("GA", "KT1 resuming activity")

        // Resetting to the root here also undoes any folder navigation whenever the activity comes
        // back to the foreground, for example after a file viewer closes.
        adapter.setItems(FilesLogic.instance.getGuidesByParent(0L))
    }

    fun refreshAdapter() {
        // Wrapped in runOnUiThread so it can be called from a background thread. It reloads the
        // root level, whatever folder was open.
        runOnUiThread{
            adapter.setItems(FilesLogic.instance.getGuidesByParent(0L))
            Toast.makeText(this, R.string.guides_updated, Toast.LENGTH_SHORT).show()
        }
    }
}
