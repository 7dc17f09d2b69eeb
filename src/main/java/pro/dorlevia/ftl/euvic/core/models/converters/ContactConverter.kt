package pro.dorlevia.ftl.euvic.core.models.converters

import pro.dorlevia.ftl.euvic.core.api.responseModels.ContactHierarchyModel
import pro.dorlevia.ftl.euvic.core.models.ContactModel

class ContactConverter {

    companion object {

        /**
         * Returns a new list the caller owns; the input is never modified, and an empty input
         * gives an empty list.
         */
        fun convert(contacts: ArrayList<ContactHierarchyModel>): ArrayList<ContactModel> {
            val list = ArrayList<ContactModel>()

            list.addAll(convertNode(contacts))

            return list
        }

        private fun convertNode(lst: ArrayList<ContactHierarchyModel>): ArrayList<ContactModel> {
            val list = ArrayList<ContactModel>()

            lst.forEach {
                list.add(convertSingleItem(it))
            }

            return list
        }

        /**
         * Field-by-field copy: a field added to both models must be added here too or it is
         * silently dropped.
         */
        private fun convertSingleItem(m: ContactHierarchyModel): ContactModel {
            val model = ContactModel()

            model.displayName = m.displayName
            model.email = m.email
            model.email2 = m.email2
            model.id = m.id
            model.note = m.note
            model.objType = m.objType
            model.parentId = m.parentId
            model.phone = m.phone
            model.phone2 = m.phone2
            model.phone3 = m.phone3
            model.phoneNote = m.phoneNote
            model.phone2Note = m.phone2Note
            model.phone3Note = m.phone3Note

            // Recurses into both child lists, so the whole hierarchy is copied depth-first; a deep
            // tree means deep recursion, and a cycle of nodes would never end.
            model.contacts = convertNode(m.contacts)
            model.subGroups = convertNode(m.subGroups)

            return model
        }
    }
}
