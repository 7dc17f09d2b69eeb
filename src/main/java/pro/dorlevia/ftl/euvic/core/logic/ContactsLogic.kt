/*
 * Downloads the signed-in user's contacts and replaces the local contact database with them, and
 * checks whether that database is set up. Download and storage errors are only logged, so callers
 * get no failure signal.
 */
package pro.dorlevia.ftl.euvic.core.logic

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.core.api.responseModels.ContactRespone
import pro.dorlevia.ftl.euvic.core.models.converters.ContactConverter

class ContactsLogic : LogicBase() {
    companion object {
        val instance: ContactsLogic by lazy { Holder.INSTANCE }
    }

    private object Holder {
        val INSTANCE = ContactsLogic()
    }

    fun downloadContacts() {
        try {
            // A null reply leaves the database unchanged.
            val res = AppMain.api.downloadContacts(sessionLogic.user.userId, lastDateLong = 0) ?: return
            processContacts(res)
        } catch (ex: Throwable) {
            AppMain.instance.logger.exception("[ERROR] in downloadContacts", ex)
        }
    }

    private fun processContacts(res: ContactRespone) {
        val dbContacts = ContactConverter.convert(res.contacts)
        // The clear runs first, so the database holds only this download; an empty contact list
        // leaves it empty.
        AppMain.instance.contactsDb.clear()
        AppMain.instance.contactsDb.addRange(dbContacts.toTypedArray())
    }

    fun isDbAvailable() : Boolean {
        try {
            // Reading an uninitialized lateinit property throws
            // UninitializedPropertyAccessException, which maps to false.
            AppMain.instance.contactsDb
        }
        catch (ex: UninitializedPropertyAccessException) {
            return false
        }

        return true
    }
}
