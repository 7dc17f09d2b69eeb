/*
 * Contact tree node with emails, phones and their notes. Its contacts and subGroups lists hold
 * further ContactModel instances, so groups can nest to any depth. Every property is open, so a
 * subclass can override each one.
 */
package pro.dorlevia.ftl.euvic.core.models

import java.util.ArrayList

open class ContactModel {
    open var id: Long = 0
    open var objType: Int = 0
    open var parentId: Long = 0
    open var displayName: String = ""
    open var email: String = ""
    open var email2: String = ""
    open var note: String = ""
    open var phone: String = ""
    open var phone2: String = ""
    open var phone3: String = ""
    open var phoneNote: String = ""
    open var phone2Note: String = ""
    open var phone3Note: String = ""
    open var contacts: ArrayList<ContactModel> = arrayListOf()
    open var subGroups: ArrayList<ContactModel> = arrayListOf()
}
