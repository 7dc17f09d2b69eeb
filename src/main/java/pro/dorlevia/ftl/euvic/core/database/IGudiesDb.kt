/*
 * Types the shared list store contract for GuidesModel items.
 */
package pro.dorlevia.ftl.euvic.core.database

import pro.dorlevia.ftl.euvic.core.models.GuidesModel

interface IGudiesDb : IDbBase<GuidesModel>
