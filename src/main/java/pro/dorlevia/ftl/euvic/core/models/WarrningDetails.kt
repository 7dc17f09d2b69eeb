/*
 * Gson maps the JSON keys "Title" and "Message" onto these two strings.
 */
package pro.dorlevia.ftl.euvic.core.models

import com.google.gson.annotations.SerializedName

class WarrningDetails {
    @SerializedName(value = "Title")
    var title: String = ""
    @SerializedName(value = "Message")
    var message: String = ""
}
