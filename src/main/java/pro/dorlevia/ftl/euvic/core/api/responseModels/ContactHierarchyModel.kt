/*
 * Gson reads a contact tree in which each node carries identity, display, email, phone and note
 * fields, and nests further nodes through contacts and subGroups. Every field has @Expose, so
 * nodes parse the same whether or not Gson is set to require that annotation.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class ContactHierarchyModel {
    @Expose
    @SerializedName("Id")
    open var id: Long = 0

    @Expose
    @SerializedName("ObjType")
    open var objType = 0

    /**
     * Gson matches names case-sensitively, so this key must arrive as lower-camel parentId, unlike
     * the other keys.
     */
    @Expose
    @SerializedName("parentId")
    open var parentId: Long = 0

    @Expose
    @SerializedName("DisplayName")
    open var displayName = ""

    @Expose
    @SerializedName("Email")
    open var email = ""

    @Expose
    @SerializedName("Email2")
    open var email2 = ""

    @Expose
    @SerializedName("Note")
    open var note = ""

    @Expose
    @SerializedName("Phone")
    open var phone = ""

    @Expose
    @SerializedName("Phone2")
    open var phone2 = ""

    @Expose
    @SerializedName("Phone3")
    open var phone3 = ""

    @Expose
    @SerializedName("PhoneNote")
    open var phoneNote = ""

    @Expose
    @SerializedName("Phone2Note")
    open var phone2Note = ""

    @Expose
    @SerializedName("Phone3Note")
    open var phone3Note = ""

    @Expose
    @SerializedName("Contacts")
    open var contacts = ArrayList<ContactHierarchyModel>()

    @Expose
    @SerializedName("SubGroups")
    open var subGroups = ArrayList<ContactHierarchyModel>()
}
