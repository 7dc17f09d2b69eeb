/*
 * Mutable record for one guide entry. Flags mark it as a folder or a link, and every field starts
 * at zero, false or an empty string.
 */
package pro.dorlevia.ftl.euvic.core.models

class GuidesModel {
    var id: Long = 0
    var sid: String = ""
    var fileName: String = ""
    var type: String = ""
    var isFolder: Boolean = false
    var isLink: Boolean = false
    var description: String = ""
    var name: String = ""
    var linkUrl: String = ""
    var size: Long = 0
    var parentFileId: Long = 0
    var storeFileId: Int = 0
}
