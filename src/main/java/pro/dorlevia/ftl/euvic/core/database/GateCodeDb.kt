/*
 * Binds the generic list store to GateCodeModel items saved under the name gateCode.
 */
package pro.dorlevia.ftl.euvic.core.database

import com.google.gson.reflect.TypeToken

import pro.dorlevia.ftl.euvic.core.models.GateCodeModel

class GateCodeDb : DbBase<GateCodeModel>("gateCode",object:TypeToken<ArrayList<GateCodeModel>>(){}), IGateCodeDb
