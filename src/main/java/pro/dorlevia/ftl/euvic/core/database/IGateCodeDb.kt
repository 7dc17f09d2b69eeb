/*
 * Types the shared list store contract for GateCodeModel items.
 */
package pro.dorlevia.ftl.euvic.core.database

import pro.dorlevia.ftl.euvic.core.models.GateCodeModel

interface IGateCodeDb : IDbBase<GateCodeModel>
