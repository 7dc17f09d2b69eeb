/*
 * Holds a fixed table of client keys, each paired with a list of API URLs, and keeps in private
 * shared preferences the client code the device was set up with. A code is accepted when it begins
 * with one of the table's keys, and the whole code, not just the key, is what gets stored. Later
 * reads pass the stored code through the same prefix match to pick that client's URL list. When
 * nothing matches, they fall back to an entry with no URLs. The table is filled once during
 * construction and is never changed afterwards, so every lookup scans the same nine entries.
 */
package pro.dorlevia.ftl.euvic.features

import android.content.Context

import javax.inject.Inject

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.core.config.ApiUrl

@Suppress("unused")
class ClientPreselectionRepository @Inject constructor()
{
    /**
     * Filled only by initializeRepository. Its order is the order in which find and any scan the
     * entries.
     */
    private val environments = mutableListOf<ClientEnvironments>()
    /**
     * Returned when a stored code matches no key. It is a separate instance from the NONE entry
     * placed in the list, although both have key NONE and an empty URL list.
     */
    private val emptyEnvironment: ClientEnvironments

    init
    {
        // The list initializer is declared above this block and runs first, so the list already
        // exists when the entries are added here.
        initializeRepository()
        emptyEnvironment = createEmptyEnvironments()
    }

    //client code validation
    fun isClientCodeValid(code: String): Boolean = isKeyValid(code)

    /**
     * Reads the stored code, defaulting to NONE when nothing is saved, and reports true for any
     * other value. The stored code is not checked against the table here.
     */
    fun isClientPreselected(context: Context): Boolean
    {
        val key = context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE).getString(PRESELECTION_KEY, CLIENT_EMPTY)

        AppMain.instance.logger.info("Preselected client is: $key")
        return key != CLIENT_EMPTY
    }


    //preselection
    fun saveClientPreselection(context: Context, clientKey: String)
    {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read straight after this already sees the new code.
        val editor = context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE).edit()
        editor.putString(PRESELECTION_KEY, clientKey)
        editor.apply()
    }

    /**
     * Returns the full saved code, for example RHEN42, or NONE when nothing was saved. The elvis
     * operator covers the null that getString can give back.
     */
    fun getPreselectedClientKey(context: Context): String
    {
        val key = context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE).getString(PRESELECTION_KEY, CLIENT_EMPTY)

        return key ?: CLIENT_EMPTY
    }


    /**
     * Resolves the saved code to its client's URL list. With nothing saved, the default NONE
     * matches the NONE entry in the list, whose URL list is empty.
     */
    fun getClientEnvironments(context: Context) = getClientEnvironments(getPreselectedClientKey(context))


    //environments
    private fun getClientEnvironments(key: String): ClientEnvironments
    {
        // Takes the first entry whose key prefixes the code. For example, RHEN42 starts with RHEN
        // and returns the RHEN entry, while XYZ matches nothing and falls back to
        // emptyEnvironment. No key in the table is a prefix of another, so at most one entry can
        // match.
        val environment = environments.find { validateKey(it.key, key) }
        return environment ?: emptyEnvironment
    }


    //other
    private fun isKeyValid(key: String) = environments.any { validateKey(it.key, key) }

    // a code matches a client when it starts with the client's key
    private fun validateKey(key: String, challenge: String): Boolean
    {
        // The match is case-sensitive. An empty challenge matches nothing because every key is
        // non-empty, and a code that begins with NONE matches the empty entry.
        return challenge.startsWith(key)
    }


    /**
     * Nine entries go in. Because find stops at the first match, their position matters only if
     * one key becomes a prefix of another.
     */
    private fun initializeRepository()
    {
        environments.add(createFmEnvironments())
        environments.add(createPresEnvironments())
        environments.add(createRhenEnvironments())
        environments.add(createGlsEnvironments())
        environments.add(createEvEnvironments())
        environments.add(createDgEnvironments())
        environments.add(createDevEnvironments())
        environments.add(createEmptyEnvironments())
        environments.add(createTrackerEnvironments())
    }

    /**
     * Four endpoints follow the placeholder, with the one labelled API4 marked as default.
     */
    private fun createFmEnvironments(): ClientEnvironments
    {
        // Each URL list starts with a ("---", "---") entry. The entry marked isDefault = true is the
        // one flagged as the default for the client.
        val urlList = listOf(ApiUrl("---", "---"), ApiUrl("https://mobileapi4.vendor.example", "API4", isDefault = true), ApiUrl("https://mobileapi.vendor.example", "PROD"), ApiUrl("https://mobileapi-cloud.vendor.example", "UAT/CLOUD"), ApiUrl("https://samobileapi-app.vendor.example", "TEST"), ApiUrl("https://mobileapi-ro-uat.vendor.example", "RO-UAT"))
        return ClientEnvironments(CLIENT_FM, urlList)
    }

    private fun createPresEnvironments(): ClientEnvironments
    {
        val urlList = listOf(ApiUrl("---", "---"), ApiUrl("https://demo-mobileapi.platform.example", "DEMO", isDefault = true), ApiUrl("https://prezentacja-mobileapi.vendor.example", "BASIC", isDefault = false), ApiUrl("https://ev-mobile.vendor.example", "EV", isDefault = false), ApiUrl("https://prezentacja-mobileapi2.vendor.example", "MOBILEAPI2"), ApiUrl("https://prezentacja-mobileapi-test.vendor.example", "MOBILEAPI-TEST"), ApiUrl("http://10.254.254.19:52460", "LocTEST MF Firma", false), ApiUrl("http://192.168.0.158:52460", "LocTEST MF Dom", false), ApiUrl("https://samobileapi-app.vendor.example", "TEST", false))
        return ClientEnvironments(CLIENT_PRES, urlList)
    }

    private fun createGlsEnvironments(): ClientEnvironments
    {
        val urlList = listOf(ApiUrl("---", "---"), ApiUrl("https://prezentacja-mobileapi.vendor.example", "PREZENTACJA"), ApiUrl("https://prezentacja-mobileapi2.vendor.example", "PREZENTACJA2", isDefault = true), ApiUrl("https://ev-mobile.vendor.example", "VENDOR"))
        return ClientEnvironments(CLIENT_GLS, urlList)
    }

    private fun createEvEnvironments(): ClientEnvironments
    {
        val urlList = listOf(ApiUrl("---", "---"), ApiUrl("https://ev-mobile.vendor.example", "BASIC", isDefault = true), ApiUrl("https://prezentacja-mobileapi.vendor.example", "MOBILEAPI", isDefault = false), ApiUrl("https://prezentacja-mobileapi2.vendor.example", "MOBILEAPI2", isDefault = false), ApiUrl("https://prezentacja-mobileapi-test.vendor.example", "MOBILEAPI-TEST", isDefault = false), ApiUrl("https://samobileapi-app.vendor.example", "TEST", false), ApiUrl("http://10.254.254.23:52460", "LOCAL TEST AF", false), ApiUrl("http://192.168.0.100:52460", "LOCAL TEST MF", false))
        return ClientEnvironments(CLIENT_EV, urlList)
    }

    private fun createRhenEnvironments(): ClientEnvironments
    {
        // This is the longest list, with fourteen entries including the placeholder, and RHEN-PROD
        // is marked as default.
        val urlList = listOf(ApiUrl("---", "---"), ApiUrl("https://logistics-mobile-ftl.platform.example", "RHEN-PROD", isDefault = true), ApiUrl("https://logistics-mobile-uat.platform.example", "RHEN-UAT", isDefault = false), ApiUrl("https://logistics-mobile2-uat.platform.example", "RHEN-UAT2", isDefault = false), ApiUrl("https://ev-mobile.vendor.example", "BASIC", isDefault = false), ApiUrl("https://prezentacja-mobileapi.vendor.example", "MOBILEAPI", isDefault = false), ApiUrl("https://prezentacja-mobileapi2.vendor.example", "MOBILEAPI2"), ApiUrl("https://prezentacja-mobileapi-test.vendor.example", "MOBILEAPI-TEST"), ApiUrl("http://10.254.254.19:52460", "LocTEST MF Firma", false), ApiUrl("http://192.168.0.158:52460", "LocTEST MF Dom", false), ApiUrl("https://samobileapi-app.vendor.example", "TEST", false), ApiUrl("https://test-mobileapi.platform.example", "TEST-MOBILEAPI", isDefault = false), ApiUrl("https://test-mobileapi2.platform.example", "TEST-MOBILEAPI2", isDefault = false), ApiUrl("https://demo-mobileapi.platform.example", "DEMO-MOBILEAPI", isDefault = false))
        return ClientEnvironments(CLIENT_RHEN, urlList)
    }

    private fun createDgEnvironments(): ClientEnvironments
    {
        // Here the UAT entry, fourth in the list, is the default rather than PROD.
        val urlList = listOf(ApiUrl("---", "---"), ApiUrl("https://lab-mobileapi.vendor.example", "PROD"), ApiUrl("https://lab-mobileapi2.vendor.example", "PROD-2"), ApiUrl("https://lab-mobileapi-uat.vendor.example", "UAT", isDefault = true), ApiUrl("https://lab-mobileapi-test.vendor.example", "TEST"))
        return ClientEnvironments(CLIENT_DG, urlList)
    }

    private fun createTrackerEnvironments(): ClientEnvironments
    {
        // The default for this client is the UAT-LINE-CARRIER entry, fifth in the list.
        val urlList = listOf(ApiUrl("---", "---"), ApiUrl("https://carrier-mobileapi3-linie.vendor.example", "LINE3"), ApiUrl("https://carrier-mobileapi-linie.vendor.example", "LINE"), ApiUrl("https://carrier-mobileapi2-linie.vendor.example", "LINE2"), ApiUrl("https://carrier-mobileapi-linie-uat.vendor.example", "UAT-LINE-CARRIER", isDefault = true), ApiUrl("https://carrier-mobileapi-ftl-test.vendor.example", "TEST-FTL"), ApiUrl("http://10.254.254.19:52460", "LocTEST MF Firma", false), ApiUrl("http://192.168.0.158:52460", "LocTEST MF Dom", false), ApiUrl("https://samobileapi-app.vendor.example", "TEST", false), ApiUrl("https://carrier-mobileapi-test.vendor.example", "TEST_CARRIER"), ApiUrl("https://carrier-mobileapi.vendor.example", "PROD-CARRIER"))
        return ClientEnvironments(CLIENT_RH_TRACKER, urlList)
    }

    private fun createDevEnvironments(): ClientEnvironments
    {
        val urlList = listOf(ApiUrl("---", "---"), ApiUrl("https://kt-debug.apps.example", "KT-DEV", isDefault = true), ApiUrl("https://mobileapi-cloud.vendor.example", "UAT/CLOUD"), ApiUrl("https://prezentacja-mobileapi-test.vendor.example", "PREZENTACJA-TEST"))
        return ClientEnvironments(CLIENT_DEV, urlList)
    }

    /**
     * Called twice: once for the list entry and once for emptyEnvironment, giving two distinct
     * objects.
     */
    private fun createEmptyEnvironments() = ClientEnvironments(CLIENT_EMPTY, listOf())

    companion object
    {
        // This is both the default read from preferences and the key of the empty entry.
        // isClientPreselected treats exactly this value as no client chosen.
        const val CLIENT_EMPTY = "NONE"
        const val CLIENT_FM = "FML"
        const val CLIENT_PRES = "PREZE"
        const val CLIENT_RHEN = "RHEN"
        const val CLIENT_GLS = "GLS"
        const val CLIENT_EV = "EV"
        const val CLIENT_DG = "DG"
        const val CLIENT_DEV = "DEV"
        // Codes for this client must start with TRA.
        const val CLIENT_RH_TRACKER = "TRA"

        // The same string serves as both the preferences file name and the entry key inside that
        // file.
        private const val SHARED_PREF_KEY = "PRESELECTION_SP_KEY"
        private const val PRESELECTION_KEY = "PRESELECTION_SP_KEY"
    }
}
