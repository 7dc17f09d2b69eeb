/*
 * Shows a task's complaint documents as image rows. The task-aware constructor fetches the task's
 * documents through ComplaintDocumentLogic and keeps only those whose imageName is in the given
 * file list. getView loads a small image into each row and puts a green box behind reports.
 */
package pro.dorlevia.ftl.euvic.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.core.logic.documentsLogic.ComplaintDocumentLogic
import pro.dorlevia.ftl.euvic.core.models.DocumentModel
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentType

class FtlComplaintDocumentsAdapter : BasicAdapter<DocumentModel>
{
	constructor(c: Context) : super(c)
	{
		loadData()
	}

	constructor(c: Context, complaintFiles: List<String>, taskId: Long) : super(c)
	{
		loadData(complaintFiles, taskId)
	}

	private fun loadData(complaintFiles: List<String> = listOf(), taskId : Long = 0L)
	{
		// With taskId 0 (the default) nothing is fetched and data keeps what it held, so the
		// one-argument constructor loads nothing here.
		if (taskId > 0L) {
			val res = ComplaintDocumentLogic().getDocs(taskId).filter { expr -> complaintFiles.contains(expr.imageName) }
			data = ArrayList(res)
		}
	}

	override fun notifyDataSetChanged()
	{
		super.notifyDataSetChanged()
		// Runs after the base refresh with default arguments, so taskId is 0 and data is left as
		// it is.
		loadData()
	}

	override fun getView(index: Int, view: View?, parent: ViewGroup?): View
	{
		val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		val rowView = inflater.inflate(R.layout.list_item_document, parent, false)
		val item = getItem(index)

		AppMain.instance.imagesDb.loadMin(item, rowView.findViewById<ImageView>(R.id.list_item_document))

		if (item.documentType == DocumentType.REPORT) {
			rowView.findViewById<ImageView>(R.id.list_item_document).setBackgroundResource(R.drawable.box_green)
		}

		return rowView
	}
}
