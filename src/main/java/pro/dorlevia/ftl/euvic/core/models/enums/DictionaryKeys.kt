/*
 * String keys naming dictionaries; here only the complaint type.
 */
package pro.dorlevia.ftl.euvic.core.models.enums

enum class DictionaryKeys(val key: String) {
    COMPLAINT_TYPE("task.complaint.type")
}
