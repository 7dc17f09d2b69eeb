/*
 * Turns a tree of hierarchy response nodes into a matching tree of ContactModel objects. convert
 * hands the top-level list to convertNode, which maps each node through convertSingleItem. That
 * method copies the scalar fields one by one and calls convertNode again on the node's contacts
 * and subGroups, so the whole tree is walked depth-first and each list keeps its order.
 */
package pro.dorlevia.ftl.euvic.core.models.converters

import pro.dorlevia.ftl.euvic.core.api.responseModels.ContactHierarchyModel
import pro.dorlevia.ftl.euvic.core.models.ContactModel

class ContactConverter {

    companion object {

        /**
         * Copies convertNode's result into a new list, so an empty input list gives an empty list.
         */
        fun convert(contacts: ArrayList<ContactHierarchyModel>): ArrayList<ContactModel> {
            val list = ArrayList<ContactModel>()

            list.addAll(convertNode(contacts))

            return list
        }

        private fun convertNode(nodes: ArrayList<ContactHierarchyModel>): ArrayList<ContactModel> {
            val list = ArrayList<ContactModel>()

            nodes.forEach {
                list.add(convertSingleItem(it))
            }

            return list
        }

        private fun convertSingleItem(node: ContactHierarchyModel): ContactModel {
            val model = ContactModel()

            model.displayName = node.displayName
            model.email = node.email
            model.email2 = node.email2
            model.id = node.id
            model.note = node.note
            model.objType = node.objType
            model.parentId = node.parentId
            model.phone = node.phone
            model.phone2 = node.phone2
            model.phone3 = node.phone3
            model.phoneNote = node.phoneNote
            model.phone2Note = node.phone2Note
            model.phone3Note = node.phone3Note

            // Recursion stops at nodes whose child lists are empty, and each level of nesting adds
            // one level to the call stack.
            model.contacts = convertNode(node.contacts)
            model.subGroups = convertNode(node.subGroups)

            return model
        }
    }
}
