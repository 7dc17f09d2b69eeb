/*
 * Has no SerializedName, so Gson matches the JSON key SID by the field's name.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

class LocationResponse {
    var SID: String = ""
}
