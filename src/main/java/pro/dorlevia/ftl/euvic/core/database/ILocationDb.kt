/*
 * Types the shared list store contract for LocationModel items.
 */
package pro.dorlevia.ftl.euvic.core.database

import pro.dorlevia.ftl.euvic.core.models.LocationModel

interface ILocationDb : IDbBase<LocationModel>
