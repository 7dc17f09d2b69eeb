/*
 * Binds the generic list store to DocumentModel items saved under the name documentDb.
 */
package pro.dorlevia.ftl.euvic.core.database

import com.google.gson.reflect.TypeToken

import pro.dorlevia.ftl.euvic.core.models.DocumentModel

class DocumentDb :DbBase<DocumentModel>("documentDb", object:TypeToken<ArrayList<DocumentModel>>(){}),IDocumentDb
