/*
 * Binds the generic list store to ConfigModel items saved under the name configDb.
 */
package pro.dorlevia.ftl.euvic.core.database

import com.google.gson.reflect.TypeToken

import pro.dorlevia.ftl.euvic.core.models.ConfigModel

class ConfigDb :DbBase<ConfigModel>("configDb",object:TypeToken<ArrayList<ConfigModel>>(){}), IConfigDb
