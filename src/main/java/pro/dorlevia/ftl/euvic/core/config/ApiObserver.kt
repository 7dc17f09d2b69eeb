/*
 * ApiSelector calls this on every registered observer whenever it reloads the API selection.
 */
package pro.dorlevia.ftl.euvic.core.config

interface ApiObserver {
    fun setApiUrl()
}
