/*
 * Binds the generic list store to GuidesModel items saved under the name gudiesDb.
 */
package pro.dorlevia.ftl.euvic.core.database

import com.google.gson.reflect.TypeToken

import pro.dorlevia.ftl.euvic.core.models.GuidesModel

class GudiesDb : DbBase<GuidesModel>("gudiesDb",object:TypeToken<ArrayList<GuidesModel>>(){}), IGudiesDb
