/*
 * Binds the generic list store to DictionaryModel items saved under the name dictionaryDb.
 */
package pro.dorlevia.ftl.euvic.core.database

import com.google.gson.reflect.TypeToken

import pro.dorlevia.ftl.euvic.core.models.DictionaryModel

class DictionaryDb : DbBase<DictionaryModel>("dictionaryDb",object : TypeToken<ArrayList<DictionaryModel>>(){}),IDictionaryDb
