package pro.dorlevia.ftl.euvic.features

import pro.dorlevia.ftl.euvic.core.config.ApiUrl

/**
 * One client: the code prefix that selects it and the API environments offered to it.
 */
data class ClientEnvironments(val key: String, val apis: List<ApiUrl>)
