/*
 * Types the shared list store contract for DocumentModel items.
 */
package pro.dorlevia.ftl.euvic.core.database

import pro.dorlevia.ftl.euvic.core.models.DocumentModel

interface IDocumentDb:IDbBase<DocumentModel>
