/*
 * Builds a new list of DictionaryModel objects from a dictionary response, one per entry in
 * res.items. Each model also gets new DictionaryItemDto copies of that entry's nested items.
 */
package pro.dorlevia.ftl.euvic.core.models.converters

import pro.dorlevia.ftl.euvic.core.api.responseModels.DictionaryResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.DictionaryItemDto
import pro.dorlevia.ftl.euvic.core.models.DictionaryModel

class DictionaryConverter {
    companion object {
        /**
         * The output keeps the order of res.items. An empty items list gives an empty list, not
         * null.
         */
        fun convert(res: DictionaryResponse): java.util.ArrayList<DictionaryModel> {
            val output = java.util.ArrayList<DictionaryModel>()
            res.items.forEach {
                val newD = DictionaryModel()
                newD.id = it.id
                newD.isActive = it.isActive
                newD.keyName = it.keyName
                newD.name = it.name

                // The inner it shadows the outer entry, so these fields come from each nested
                // item. The results are appended to newD.items, which a fresh DictionaryModel
                // already provides as a list.
                it.items.forEach {
                    val newI = DictionaryItemDto()

                    newI.dictionaryId = it.dictionaryId
                    newI.id = it.id
                    newI.isActive = it.isActive
                    newI.keyName = it.keyName
                    newI.title = it.title
                    newI.valueBit = it.valueBit
                    newI.valueInt = it.valueInt

                    newD.items.add(newI)
                }
                output.add(newD)
            }
            return output
        }
    }
}
