/*
 * Types the shared list store contract for NfcModel items.
 */
package pro.dorlevia.ftl.euvic.core.database

import pro.dorlevia.ftl.euvic.core.models.NfcModel

interface INfcCodesDb : IDbBase<NfcModel>
