/*
 * Mutable pair of a file name and its content, kept as a string.
 */
package pro.dorlevia.ftl.euvic.core.models

class FileDataModel {
    var fileName: String = ""
    var content: String = ""
}
