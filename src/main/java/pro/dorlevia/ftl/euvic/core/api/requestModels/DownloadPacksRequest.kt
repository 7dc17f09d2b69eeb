package pro.dorlevia.ftl.euvic.core.api.requestModels

/**
 * Body of the packs download; nothing in the app fills it yet, so it is sent as an empty object.
 */
open class DownloadPacksRequest
