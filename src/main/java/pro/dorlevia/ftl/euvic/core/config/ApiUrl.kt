/*
 * Describes one selectable API endpoint. ApiSelector matches entries by title and picks the
 * fallback by isDefault.
 */
package pro.dorlevia.ftl.euvic.core.config

data class ApiUrl(val url: String, val title: String, val nonDebugVisible: Boolean = true, val altUrlEnabled: Boolean = false, val altUrl: String = "", val isDefault: Boolean = false)
