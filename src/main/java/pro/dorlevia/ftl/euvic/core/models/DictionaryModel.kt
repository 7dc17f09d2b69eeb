package pro.dorlevia.ftl.euvic.core.models

import pro.dorlevia.ftl.euvic.core.api.responseModels.DictionaryItemDto

/**
 * A stored dictionary with its items, as copied by DictionaryConverter.
 */
class DictionaryModel {
    /**
     * A new model is id 0, inactive, with empty names and no items.
     */
    var id: Int = 0
    var isActive: Boolean = false
    var keyName: String = ""
    var name: String = ""
    var items: ArrayList<DictionaryItemDto> = ArrayList()
}
