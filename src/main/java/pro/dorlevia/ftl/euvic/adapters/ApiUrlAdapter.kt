/*
 * Feeds a list of API endpoints, with a title and URL per row, to a view with a drop-down, and
 * uses the same row builder for both views. Builds whose version text contains "test" list every
 * entry; other builds list only entries with nonDebugVisible set.
 */
package pro.dorlevia.ftl.euvic.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.core.config.ApiUrl
import pro.dorlevia.ftl.euvic.core.helpers.DeviceHelper

class ApiUrlAdapter(context: ActivityBase, val layout: Int, private val apiList: List<ApiUrl>): ArrayAdapter<ApiUrl>(context, layout) {
    private fun getRow(convertView: View?, parent: ViewGroup, position: Int): View {
        // A recycled row is reused when one is given; otherwise the layout passed to the
        // constructor is inflated.
        val row = convertView ?: LayoutInflater.from(this.context).inflate(layout, parent, false)
        val itm = getItem(position)
        row?.findViewById<TextView>(R.id.list_item_apiurls_api_name)?.text = itm.title
        row?.findViewById<TextView>(R.id.list_item_apiurls_api_url)?.text = itm.url
        return row
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getRow(convertView, parent, position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getRow(convertView, parent, position)
    }

    // Builds other than test ones only list the entries marked as visible outside debug
    override fun getItem(position: Int): ApiUrl {
        return if (DeviceHelper.getVersion().contains("test")) {
            apiList[position]
        } else {
            apiList.filter { it.nonDebugVisible }[position]
        }
    }

    override fun getCount(): Int {
       // This must use the same filter as getItem so that every position below the count maps to
       // an entry. For example, with three entries of which two are nonDebugVisible, a non-test
       // build counts 2, and position 1 is the second visible entry.
       return if (DeviceHelper.getVersion().contains("test")) {
            apiList.size
        } else {
            apiList.count { it.nonDebugVisible }
        }
    }
}
