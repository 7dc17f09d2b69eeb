/*
 * Chooses which backend API the app uses and tells registered observers to re-read it. The list of
 * ApiUrl entries is loaded lazily from the client preselection repository. The chosen title is
 * stored in Hawk, and when nothing is stored the entry flagged isDefault is used. Observers must
 * be registered before selectApi or reloadObserversIfNotInitialized runs, because a reload only
 * notifies observers already in the list.
 */
package pro.dorlevia.ftl.euvic.core.config

import android.content.Context

import com.orhanobut.hawk.Hawk

import javax.inject.Inject

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.features.ClientPreselectionRepository

class ApiSelector @Inject constructor(private val repository: ClientPreselectionRepository) {
    private val apiObservers = ArrayList<ApiObserver>()
    private var initialized = false
    lateinit var apiUrls: List<ApiUrl>

    fun loadPreselectedApiEnvironments(context: Context) {
        apiUrls = repository.getClientEnvironments(context).apis
    }

    fun getApiUrls(context: Context): List<ApiUrl> {
        // The list is loaded only on first use. Later calls return the cached list until
        // loadPreselectedApiEnvironments is called again.
        if (!this::apiUrls.isInitialized) {
            loadPreselectedApiEnvironments(context)
        }
        return apiUrls
    }

    fun selectApi(title: String) {
        AppMain.instance.logger.debug("GTX selecting api: $title, reloading ${apiObservers.size} observers")
        Hawk.put(KEY_SELECTED_API_TITLE, title)
        reloadObservers()
    }

    fun selectStoredOrDefaultApi() {
        val apiTitle = getSelectedApiTitle()
        AppMain.instance.logger.debug("Selecting default or stored api: $apiTitle")
        selectApi(apiTitle)
    }

    fun getSelectedApiUrl(context : Context): String {
        // A stored title that matches no entry throws here instead of falling back to the default.
        val apiTitle = Hawk.get(KEY_SELECTED_API_TITLE, getDefaultApiTitle())
        return getApiUrls(context)
            .firstOrNull { it.title == apiTitle }
            ?.url
            ?: throw IllegalStateException("No api with title $apiTitle")
    }

    private fun getSelectedApiTitle(): String = Hawk.get(KEY_SELECTED_API_TITLE, getDefaultApiTitle())

    fun registerApiObserver(observer: ApiObserver) {
        if (apiObservers.contains(observer)) {
            AppMain.instance.logger.warn("Api observer $observer already registered")
        } else {
            apiObservers.add(observer)
        }
    }

    /**
     * This reloads at most once per instance, whereas selectApi reloads every time it is called.
     */
    fun reloadObserversIfNotInitialized() {
        if (!initialized) {
            initialized = true
            reloadObservers()
        }
    }

    private fun reloadObservers() {
        for (observer in apiObservers) {
            observer.setApiUrl()
        }
    }

    /**
     * This is evaluated eagerly as Hawk's fallback argument, so a list with no isDefault entry
     * throws even when a title is already stored.
     */
    private fun getDefaultApiTitle() = getApiUrls(AppMain.instance).firstOrNull { it.isDefault }?.title ?: error("No default api in api list: $apiUrls")

    companion object {
        private const val KEY_SELECTED_API_TITLE = "ApiUrlSelector.KEY_SELECTED_API_TITLE"

        private fun getEmptyApiUrl() = ApiUrl("http://empty.com", "EMPTY", isDefault = true)
    }
}
