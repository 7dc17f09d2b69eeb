/*
 * Wraps the top-level Contacts array; when the key is absent the list stays empty, not null.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class ContactRespone {
    @SerializedName("Contacts")
    @Expose
    open var contacts = ArrayList<ContactHierarchyModel>()
}
