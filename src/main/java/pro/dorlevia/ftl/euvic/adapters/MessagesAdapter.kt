/*
 * Builds chat rows for a list view. Each MessageModel becomes a sent or received row, chosen by
 * selfMessage, and the companion helpers fill in its text, date and author. When a message carries
 * image ids, a nested photo adapter fills a GridView in the row. The grid is then resized from the
 * measured size of its first cell, and tapping a cell opens the matching file from external
 * storage. The message list is copied into the adapter's data once, at construction.
 */
package pro.dorlevia.ftl.euvic.adapters

import android.content.Context
import android.os.StrictMode
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import java.io.File
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.core.database.targetCore.TargetBase
import pro.dorlevia.ftl.euvic.core.helpers.DeviceHelper
import pro.dorlevia.ftl.euvic.core.models.MessageModel

class MessagesAdapter(context: Context, items: MutableList<MessageModel>) : BasicAdapter<MessageModel>(context) {

    init {

        // Items are added once here, so later changes to the caller's list are not seen by this
        // adapter.
        this.data.addAll(items)
    }

    /**
     * The recycled view argument is not used. Every call inflates a new row from the sent or
     * received layout, chosen by selfMessage.
     */
    override fun getView(index: Int, view: View?, parent: ViewGroup?): View? {

        val itemModel = data[index]

        val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val rowView: View

        if (itemModel.selfMessage) {
            rowView = vi.inflate(R.layout.list_item_message_sent, parent, false)

        } else {
            rowView = vi.inflate(R.layout.list_item_message_recived, parent, false)
        }

        // Photo setup runs only when imagesId has entries, which guarantees that the grid sizing
        // code finds at least one cell to measure.
        if (itemModel.imagesId.any()) {
            if (itemModel.selfMessage) {
                setRowViewIfNotOnlyTextExistForSentMessage(rowView, itemModel)
            } else {
                setRowViewIfNotOnlyTextExistForReceivedMessage(rowView, itemModel)
            }
        }

        if (itemModel.selfMessage) {
            setViewDataForSentMessage(rowView, itemModel)
        } else {
            setViewDataForReceivedMessage(rowView, itemModel)
        }

        return rowView
    }

    /**
     * Shows the received row's photo grid and attaches a photo adapter over item.imagesId. It then
     * sizes the grid from its first cell and maps a tapped position back to its image id for
     * openFile. The sent variant below does the same against the sent layout's grid id.
     */
    private fun setRowViewIfNotOnlyTextExistForReceivedMessage(rowView: View, item: MessageModel) {
        val messAdapter = MessagePhotosAdapter(context, item.imagesId)
        rowView.findViewById<GridView>(R.id.list_item_message_received_photos).visibility = View.VISIBLE
        rowView.findViewById<GridView>(R.id.list_item_message_received_photos).adapter = messAdapter

        this.adjustGridHeight(messAdapter.count, rowView.findViewById<GridView>(R.id.list_item_message_received_photos))
        this.adjustGridWidth(messAdapter.count, rowView.findViewById<GridView>(R.id.list_item_message_received_photos))
        rowView.findViewById<GridView>(R.id.list_item_message_received_photos).onItemClickListener = AdapterView.OnItemClickListener { _: AdapterView<*>, _: View, i: Int, _: Long ->
            openFile(item, messAdapter.getItem(i))

        }
        rowView.findViewById<GridView>(R.id.list_item_message_received_photos).isClickable = false
    }

    private fun setRowViewIfNotOnlyTextExistForSentMessage(rowView: View, item: MessageModel) {

        val messAdapter = MessagePhotosAdapter(context, item.imagesId)
        rowView.findViewById<GridView>(R.id.list_item_message_sent_photos).visibility = View.VISIBLE
        rowView.findViewById<GridView>(R.id.list_item_message_sent_photos).adapter = messAdapter

        this.adjustGridHeight(messAdapter.count, rowView.findViewById<GridView>(R.id.list_item_message_sent_photos))
        this.adjustGridWidth(messAdapter.count, rowView.findViewById<GridView>(R.id.list_item_message_sent_photos))
        rowView.findViewById<GridView>(R.id.list_item_message_sent_photos).onItemClickListener = AdapterView.OnItemClickListener { _: AdapterView<*>, _: View, i: Int, _: Long ->
            openFile(item, messAdapter.getItem(i))

        }
        rowView.findViewById<GridView>(R.id.list_item_message_sent_photos).isClickable = false
    }

    /**
     * Tries two file names in one directory, first the plain image id and then the id prefixed
     * with the message id. It opens the first one that exists; if neither exists, the tap does
     * nothing.
     */
    private fun openFile(model: MessageModel, itm: String) {
        // Any name containing "PDF" in any case, such as "report.pdf", is looked up in the
        // documents directory; every other name is looked up in the images directory.
        val directory: String = if (itm.contains("PDF", true)) {
            TargetBase.documentsExternalDirectory
        } else {
            TargetBase.imagesExternalDirectory
        }
        var filePath: String = directory + "/" + itm
        if (DeviceHelper.getApiLevel() >= 24) {
            filePath = filePath.replace("file://", "content://", false)
        }
        var fileOpen: File = File(filePath)
        if (fileOpen.exists()) {
            // An empty builder yields a VM policy with no checks enabled, and setVmPolicy replaces
            // whatever policy was active before the file is handed to FileOpen.
            val builder: StrictMode.VmPolicy.Builder = StrictMode.VmPolicy.Builder()
            val strictMode: StrictMode.VmPolicy = builder.build()
            StrictMode.setVmPolicy(strictMode)
            pro.dorlevia.ftl.euvic.core.database.fileTarget.FileOpen.openFile(context, fileOpen)
        } else {
            // The fallback name prefixes the message id: for id 42 and "scan.jpg", the path
            // becomes the images directory plus "/42_scan.jpg".
            filePath = directory + "/" + model.id.toString() + "_" + itm
            fileOpen = File(filePath)

            if (fileOpen.exists()) {
                val builder: StrictMode.VmPolicy.Builder = StrictMode.VmPolicy.Builder()
                val strictMode: StrictMode.VmPolicy = builder.build()
                StrictMode.setVmPolicy(strictMode)
                pro.dorlevia.ftl.euvic.core.database.fileTarget.FileOpen.openFile(context, fileOpen)
            }
        }
    }

    /**
     * Grid adapter over one message's image ids. Unlike the outer adapter, it reuses the recycled
     * cell view and only rebinds the thumbnail.
     */
    private class MessagePhotosAdapter(c: Context, items: ArrayList<String>) : BasicAdapter<String>(c) {

        init {
            this.data.addAll(items)
            Log.d("gridDebug", "Photos size: " + this.data.size.toString())
        }

        override fun getView(index: Int, view: View?, parent: ViewGroup?): View? {

            val vi = AppMain.instance.applicationContext?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            var rowView: View? = view

            if (rowView == null) {
                rowView = vi.inflate(R.layout.list_item_photo, parent, false)
            }

            val item = data[index]
            setViewData(rowView!!, item)

            return rowView
        }

        companion object {
            /**
             * Asks the app's image store for the small version of the image keyed by itm, and lets
             * the store fill the cell's ImageView.
             */
            fun setViewData(vh: View, itm: String) {

                val imagesDb = AppMain.instance.imagesDb

                val imageView: ImageView = vh.findViewById(R.id.list_item_photo)

                imagesDb.loadMin(itm, imageView)
            }
        }
    }

    /**
     * Measures cell 0 with unspecified size (measure specs of 0) to get its natural height, then
     * sets the grid height to half the computed total. For example, 3 photos with cell height 100,
     * vertical spacing 10 and no padding give 2 rows and a total of 100*2+10 = 210, so the grid
     * gets 105.
     */
    private fun adjustGridHeight(itemsCount: Int, gridView: GridView) {
        val listItem = gridView.adapter.getView(0, null, gridView)
        listItem.measure(0, 0)
        val listItemHeight = listItem.measuredHeight
        val totalHeightOfListItem = countGridHeightValue(listItemHeight, itemsCount, gridView) / 2
        setHeightForGridView(totalHeightOfListItem, gridView)
    }

    /**
     * Measures cell 0 the same way for its natural width, and also halves the total. Calling
     * countGridWidthValue switches the grid to two columns when there is more than one photo.
     */
    private fun adjustGridWidth(itemsCount: Int, gridView: GridView) {
        val listItem = gridView.adapter.getView(0, null, gridView)
        listItem.measure(0, 0)
        val listItemWidth = listItem.measuredWidth
        val totalWidthOfListItem = countGridWidthValue(listItemWidth, itemsCount, gridView) / 2
        setWidthForGridView(totalWidthOfListItem, gridView)
    }

    private fun setWidthForGridView(totalWidthOfGridView: Int, gridView: GridView) {
        val params = gridView.layoutParams
        params.width = totalWidthOfGridView
        gridView.layoutParams = params
    }

    /**
     * Up to two photos count as one row, so the height is the cell height plus top and bottom
     * padding.
     */
    private fun countGridHeightValue(listItemHeight: Int, itemsCount: Int, gridView: GridView): Int {

        return if (itemsCount > 2) {
            countHeightForMoreThanTwoGridElements(listItemHeight, itemsCount, gridView)
        } else {
            listItemHeight + gridView.paddingBottom + gridView.paddingTop
        }

    }

    private fun countGridWidthValue(listItemWidth: Int, itemsCount: Int, gridView: GridView): Int {
        return when {
            // Setting numColumns here is a side effect of the width calculation, so a single-photo
            // grid keeps whatever column count its layout declares.
            itemsCount > 1 -> {
                gridView.numColumns = 2
                countWidthForMoreThanOneElement(listItemWidth, itemsCount, gridView)
            }
            else -> {
                listItemWidth + gridView.paddingLeft + gridView.paddingRight
            }
        }

    }

    /**
     * The number of rows, not columns, sets the width: two photos give cols 1 and rows 2, three
     * give cols 2 and rows 2, and five give rows 3. For example, cell width 80, spacing 4, no
     * padding and 5 photos give 80*3+2*4 = 248 before the caller halves it.
     */
    private fun countWidthForMoreThanOneElement(listItemWidth: Int, itemsCount: Int, gridView: GridView): Int {

        val cols: Int = when {
            itemsCount > 2 -> {
                2
            }
            else -> {
                1
            }
        }

        val rows = itemsCount.toDouble() / cols
        val rowsInt = Math.ceil(rows).toInt()
        return listItemWidth * rowsInt + ((rowsInt - 1) * gridView.horizontalSpacing) + (gridView.paddingLeft + gridView.paddingRight)
    }

    /**
     * Two cells per row, rounded up, so 5 photos make 3 rows.
     */
    private fun countHeightForMoreThanTwoGridElements(listItemHeight: Int, itemsCount: Int, gridView: GridView): Int {
        val rows = itemsCount.toDouble() / 2
        val rowsInt = Math.ceil(rows).toInt()
        return listItemHeight * rowsInt + ((rowsInt - 1) * gridView.verticalSpacing) + (gridView.paddingBottom + gridView.paddingTop)
    }

    /**
     * Assigning the LayoutParams back is what makes the grid request a new layout with the changed
     * size; setWidthForGridView above works the same way.
     */
    private fun setHeightForGridView(totalHeightOfGridView: Int, gridView: GridView) {
        val params = gridView.layoutParams
        params.height = totalHeightOfGridView
        gridView.layoutParams = params
    }

    companion object {

        fun setViewDataForReceivedMessage(rowView: View, itemModel: MessageModel) {
            rowView.findViewById<TextView>(R.id.list_item_message_received_message).text = itemModel.message

            // isBlank also hides messages made only of whitespace, so an image-only message shows
            // no empty text view.
            rowView.findViewById<TextView>(R.id.list_item_message_received_message).visibility = if (itemModel.message.isBlank()) View.GONE else View.VISIBLE
            rowView.findViewById<TextView>(R.id.list_item_message_received_date).text = itemModel.sendDate
            rowView.findViewById<TextView>(R.id.list_item_message_received_user).text = itemModel.author

        }

        /**
         * Mirror of the received binder using the sent layout's view ids; all four ids must exist
         * in that layout for these lookups to succeed.
         */
        fun setViewDataForSentMessage(rowView: View, itemModel: MessageModel) {
            rowView.findViewById<TextView>(R.id.list_item_message_sent_message).text = itemModel.message
            rowView.findViewById<TextView>(R.id.list_item_message_sent_message).visibility = if (itemModel.message.isBlank()) View.GONE else View.VISIBLE
            rowView.findViewById<TextView>(R.id.list_item_message_sent_date).text = itemModel.sendDate
            rowView.findViewById<TextView>(R.id.list_item_message_sent_user).text = itemModel.author
        }
    }
}
