/*
 * Serializable holder for an additional contact: name, phone, country, contact person and a type
 * starting at Unknown.
 */
package pro.dorlevia.ftl.euvic.core.models

import java.io.Serializable

import pro.dorlevia.ftl.euvic.core.models.enums.AdditionalContactType

class AdditionalContact : Serializable {
    var name = ""
    var phoneNumber = ""
    var country = ""
    var type = AdditionalContactType.Unknown
    var contactPerson = ""
}
