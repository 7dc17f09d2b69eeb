package pro.dorlevia.ftl.euvic.core.helpers

import android.widget.ListView

class UiHelper {
    companion object {

        // Sets the list view height so that all its items fit without scrolling
        fun stListViewHeightBasedOnItems(listView: ListView) : Boolean {

            // Without an adapter, nothing is measured and the layout is left unchanged.
            val listAdapter = listView.adapter ?: return false

            val numberOfItems = listAdapter.count

            var totalItemsHeight = 0
            for (itemPos in 0 until numberOfItems) {
                val item = listAdapter.getView(itemPos, null, listView)
                // Zero specs are UNSPECIFIED, so each row reports its natural height.
                item.measure(0, 0)
                totalItemsHeight += item.measuredHeight
            }

            // An empty adapter has no dividers, so the count does not drop below 0.
            val totalDividersHeight = listView.dividerHeight * maxOf(numberOfItems - 1, 0)

            val params = listView.layoutParams
            params.height = totalItemsHeight + totalDividersHeight
            listView.layoutParams = params
            listView.requestLayout()

            return true
        }
    }
}
