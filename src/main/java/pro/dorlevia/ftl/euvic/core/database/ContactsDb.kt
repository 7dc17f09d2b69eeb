/*
 * Binds the generic list store to ContactModel items saved under the name contactDb.
 */
package pro.dorlevia.ftl.euvic.core.database

import com.google.gson.reflect.TypeToken

import pro.dorlevia.ftl.euvic.core.models.ContactModel

class ContactsDb : DbBase<ContactModel>("contactDb"
    , object:TypeToken<ArrayList<ContactModel>>(){}),IContactsDb
