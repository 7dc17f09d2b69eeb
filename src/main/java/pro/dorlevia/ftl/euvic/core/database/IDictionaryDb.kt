/*
 * Types the shared list store contract for DictionaryModel items.
 */
package pro.dorlevia.ftl.euvic.core.database

import pro.dorlevia.ftl.euvic.core.models.DictionaryModel

interface IDictionaryDb : IDbBase<DictionaryModel>
