/*
 * Maps each file entry of a response to a new GuidesModel, copying every listed field one to one,
 * and returns the models in response order.
 */
package pro.dorlevia.ftl.euvic.core.models.converters

import pro.dorlevia.ftl.euvic.core.api.responseModels.FilesResponse
import pro.dorlevia.ftl.euvic.core.models.GuidesModel

class GudiesConverter {
    companion object {
        /**
         * Gives one element per entry in res.files and filters out nothing by isFolder or isLink.
         * An empty files list gives an empty list.
         */
        fun convert(res: FilesResponse): java.util.ArrayList<GuidesModel> {
            val output = java.util.ArrayList<GuidesModel>()

            res.files.forEach {
                val newDoc = GuidesModel()

                newDoc.description = it.description
                newDoc.id = it.id
                newDoc.isFolder = it.isFolder
                newDoc.isLink = it.isLink
                newDoc.linkUrl = it.linkUrl
                newDoc.name = it.name
                newDoc.parentFileId = it.parentFileId
                newDoc.size = it.size
                newDoc.storeFileId = it.storeFileId

                output.add(newDoc)
            }

            return output
        }
    }
}
