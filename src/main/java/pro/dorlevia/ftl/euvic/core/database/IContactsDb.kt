/*
 * Types the shared list store contract for ContactModel items.
 */
package pro.dorlevia.ftl.euvic.core.database

import pro.dorlevia.ftl.euvic.core.models.ContactModel

interface IContactsDb : IDbBase<ContactModel>
