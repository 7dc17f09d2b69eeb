/*
 * Types the shared list store contract for ConfigModel items.
 */
package pro.dorlevia.ftl.euvic.core.database

import pro.dorlevia.ftl.euvic.core.models.ConfigModel

interface IConfigDb :IDbBase<ConfigModel>
