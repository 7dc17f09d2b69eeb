/*
 * Base for list-style adapters over an in-memory ArrayList: setItems swaps the contents and
 * redraws, item ids are row positions, and selectedItemIndex marks the chosen row.
 */
package pro.dorlevia.ftl.euvic.adapters

import android.content.Context
import android.widget.BaseAdapter

abstract class BasicAdapter<T>(val context: Context) : BaseAdapter() {
    var data = arrayListOf<T>()

    /**
     * -1 means nothing is selected, and selectedItem() throws until a valid index is set.
     */
    var selectedItemIndex: Int = -1

    open fun selectedItem(): T {
        return data[selectedItemIndex]
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int): T {
        return data[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    open fun setItems(items: List<T>) {
        data.clear()
        data.addAll(items)

        notifyDataSetChanged()
    }
}
