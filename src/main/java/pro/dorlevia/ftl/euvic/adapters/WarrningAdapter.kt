/*
 * Renders a fixed list of warnings, copied into the adapter's data at construction, as list rows.
 * Each row shows the warning's title and message, and collapses to a single title line when the
 * title is empty. Unread warnings are drawn bold with a red title, and read ones use normal type
 * with a darker title.
 */
package pro.dorlevia.ftl.euvic.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.core.models.WarrningModel

class WarrningAdapter(context: Context, items: ArrayList<WarrningModel>) : BasicAdapter<WarrningModel>(context) {

    init {
        loadItems(items)
    }
    @SuppressLint("ResourceAsColor")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val rowView = inflater.inflate(R.layout.list_item_warning, parent, false)

        // A fresh row is inflated on every call, so the description's GONE state from an earlier
        // row never reaches this one.
        val warning = data[position]

        rowView.findViewById<TextView>(R.id.list_item_warning_date).text = warning.date

        // Only an exactly empty title takes this branch; the message then fills the title view and
        // the description view is hidden.
        if (warning.title == "") {
            rowView.findViewById<TextView>(R.id.list_item_warning_title).text = warning.message
            rowView.findViewById<TextView>(R.id.list_item_warning_description).text = ""
            rowView.findViewById<TextView>(R.id.list_item_warning_description).visibility = View.GONE
        } else {
            rowView.findViewById<TextView>(R.id.list_item_warning_title).text = warning.title
            rowView.findViewById<TextView>(R.id.list_item_warning_description).text = warning.message
        }
        if (!warning.isReaded) {
            rowView.findViewById<TextView>(R.id.list_item_warning_title).setTextColor(ContextCompat.getColor(context,R.color.st_red))
            rowView.findViewById<TextView>(R.id.list_item_warning_title).setTypeface(Typeface.DEFAULT_BOLD)
            rowView.findViewById<TextView>(R.id.list_item_warning_date).setTypeface(Typeface.DEFAULT_BOLD)
            rowView.findViewById<TextView>(R.id.list_item_warning_description).setTypeface(Typeface.DEFAULT_BOLD)
        } else {
            rowView.findViewById<TextView>(R.id.list_item_warning_title).setTextColor(ContextCompat.getColor(context,R.color.st_black_light))
            rowView.findViewById<TextView>(R.id.list_item_warning_title).setTypeface(Typeface.DEFAULT)
            rowView.findViewById<TextView>(R.id.list_item_warning_date).setTypeface(Typeface.DEFAULT)
            rowView.findViewById<TextView>(R.id.list_item_warning_description).setTypeface(Typeface.DEFAULT)
        }
        // This overwrites the date set above, so the row shows saveDate.
        rowView.findViewById<TextView>(R.id.list_item_warning_date).text = warning.saveDate
        return rowView
    }

    private fun loadItems(items : ArrayList<WarrningModel>){
        // Clearing first keeps the adapter's list equal to the passed items even if data already
        // held entries.
        data.clear()
        data.addAll(items)
    }
}
