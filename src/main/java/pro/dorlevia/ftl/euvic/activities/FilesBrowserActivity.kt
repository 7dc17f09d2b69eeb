/*
 * Lets the user walk the device's folder tree in a list and pick one file, whose absolute path is
 * returned to the caller as the result. The current folder lives in selectedFile: onCreate sets it
 * from the "API_30_URI" extra or the external storage root, onItemClick moves it down into a
 * tapped folder, and onBack moves it up to the parent. After each move the adapter is refilled and
 * the path and child-count labels are rewritten. Tapping a plain file finishes the activity.
 */
package pro.dorlevia.ftl.euvic.activities

import android.app.Activity
import android.os.Bundle
import android.os.Environment
import android.widget.ListView
import android.widget.TextView
import android.widget.ImageView
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.adapters.FilesBrowserAdapter
import pro.dorlevia.ftl.euvic.core.database.targetCore.TargetBase
import java.io.File

class FilesBrowserActivity : ActivityBase() {

    private var selectedFile: File? = null
    lateinit var adapter: FilesBrowserAdapter

    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_file_browser)

        onCreated()

        val title = getString(R.string.files_title)
        setTitle(title)

        val initialPath = intent.getStringExtra("API_30_URI")

        // A path given by the caller takes priority; without it browsing starts at the external
        // storage root.
        selectedFile = if (initialPath != null) {
            File(initialPath)
        } else {
            File(Environment.getExternalStorageDirectory().absolutePath)
        }

        // listFiles() is null when the path is not a readable directory; then no adapter is
        // created here, and reloadAdapter creates it on the first later reload.
        if (selectedFile!!.listFiles() != null) {

            val itemsToLoad = selectedFile!!.listFiles()?.filterNotNull() ?: emptyList()

            initAdapter(itemsToLoad)

            findViewById<TextView>(R.id.activity_file_browser_child_count).text =
                (selectedFile!!.listFiles()?.size ?: 0).toString()
        }

        // Label format is "..." + parent + "/" + name, e.g. "/storage/emulated/0" shows as
        // ".../storage/emulated/0".
        findViewById<TextView>(R.id.activity_file_browser_folder_name).text =
            "..." + selectedFile!!.parent + "/" + selectedFile!!.name

        findViewById<ImageView>(R.id.activity_file_browser_back_icon).setOnClickListener {
            onBack()
        }

        findViewById<ListView>(R.id.activity_file_browser_files).setOnItemClickListener { _, _, i, _ ->
            onItemClick(i)
        }


    }

    private fun initAdapter(items: List<File>) {
        adapter = FilesBrowserAdapter(this, items)

        findViewById<ListView>(R.id.activity_file_browser_files).adapter = adapter
    }

    /**
     * Falls back to creating the adapter because onCreate skips initAdapter when the start folder
     * cannot be listed.
     */
    private fun reloadAdapter(items: List<File>) {

        if (!::adapter.isInitialized) {
            initAdapter(items)
        } else {
            adapter.loadData(items)
            adapter.notifyDataSetChanged()
        }
    }

    private fun onItemClick(position: Int) {

        var file = adapter.getItem(position)

        if (file.absolutePath == "/storage/emulated") {
            // Redirect the emulated storage root to the main external directory
            file = File(TargetBase.mainExternalDirectory)
        }

        // The label is rewritten before the directory check, so it also shows the picked file for
        // the brief moment before finish().
        findViewById<TextView>(R.id.activity_file_browser_folder_name).text =
            "..." + file.parent + "/" + file.name

        if (file.isDirectory) {
            selectedFile = file

            val files = file.listFiles()?.filterNotNull()

            if (files != null) {
                reloadAdapter(files)
                findViewById<TextView>(R.id.activity_file_browser_child_count).text = files.size.toString()
            } else {
                // An unlistable folder leaves the list empty, but the child-count label keeps the
                // previous folder's number.
                adapter.clear()
            }
        } else {
            val returnFile = file.absolutePath
            // The launching intent is reused as the result, so the caller gets its own extras back
            // plus "filePath".
            val intent = this.intent
            intent?.putExtra("filePath", returnFile)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

    }

    private fun onBack() {
        if (selectedFile == null) {
            super.onBackPressed()
            return
        }
        // Going up stops once the parent is "/" or missing. For example, /storage/emulated/0 goes
        // up to /storage/emulated and then /storage, but pressing back at /storage leaves the
        // activity.
        if(selectedFile!!.parent != null && selectedFile!!.parent != "/") {
            selectedFile = selectedFile!!.parentFile
            val files = selectedFile!!.listFiles() ?: emptyArray()
            findViewById<TextView>(R.id.activity_file_browser_folder_name).text =
                "..." + selectedFile!!.parent + "/" + selectedFile!!.name
            reloadAdapter(selectedFile!!.listFiles()?.filterNotNull() ?: emptyList())
            findViewById<TextView>(R.id.activity_file_browser_child_count).text = files.size.toString()
        }
        else {
            super.onBackPressed()
        }
    }
}
