/*
 * Lists files and directories for a file browser, showing each entry's name and absolute path.
 * Data is filled from the constructor list and can be emptied through clear, which also notifies
 * the list.
 */
package pro.dorlevia.ftl.euvic.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.io.File

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R

class FilesBrowserAdapter(c: Context, items: List<File>) : BasicAdapter<File>(c)
{
    init {
        loadData(items)
    }

    /**
     * Replaces the contents of the existing list in place and doesn't notify by itself.
     */
    fun loadData(items: List<File>) {
        data.clear()
        data.addAll(items)
    }

    /**
     * Inflates a new row on every call instead of reusing view, using the application context's
     * inflater.
     */
    override fun getView(index: Int, view: View?, parent: ViewGroup?): View
    {
        val vi = AppMain.instance.applicationContext?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val inflatedLayout = vi.inflate(R.layout.list_item_file, parent, false)

        val itm = getItem(index)

        // Directories differ from files only in showing the count view; name and path are set the
        // same way in both branches.
        if (itm.isDirectory) {
            inflatedLayout.findViewById<TextView>(R.id.list_item_file_count).visibility = View.VISIBLE

            val pathRaw = itm.absolutePath

            inflatedLayout.findViewById<TextView>(R.id.list_item_file_name).text = itm.name
            inflatedLayout.findViewById<TextView>(R.id.list_item_file_description).text = pathRaw
        } else {
            inflatedLayout.findViewById<TextView>(R.id.list_item_file_count).visibility = View.GONE
            inflatedLayout.findViewById<TextView>(R.id.list_item_file_name).text = itm.name
            inflatedLayout.findViewById<TextView>(R.id.list_item_file_description).text = itm.absolutePath
        }

        return inflatedLayout
    }

    fun clear() {
        data.clear()
        notifyDataSetChanged()
    }
}
