/*
 * Base for RecyclerView adapters backed by the list a subclass returns from getData(); loadData
 * refills that list in place and redraws every row.
 */
package pro.dorlevia.ftl.euvic.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

@SuppressLint("NotifyDataSetChanged")
abstract class BaseRecyclerAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun loadData(items: List<T>) {
        // Subclasses back getData() with a mutable ArrayList
        (getData() as ArrayList<T>).clear()
        (getData() as ArrayList<T>).addAll(items)

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return getData().size
    }

    protected abstract fun getData(): List<T>;

    protected fun inflate(parent: ViewGroup, res: Int): View {
        // Uses the parent's layout params but passes attachToRoot false, since RecyclerView
        // attaches row views itself.
        return LayoutInflater.from(parent.context).inflate(res, parent, false)
    }
}
