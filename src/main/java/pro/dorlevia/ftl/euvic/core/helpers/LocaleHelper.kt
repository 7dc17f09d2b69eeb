/*
 * Saves a chosen language code in the default shared preferences and builds Contexts whose
 * resources use that language. setNewLocale saves the code and then reconfigures, while setLocale
 * reads the saved code, or the system language, and reconfigures with it. The preferences instance
 * is cached by the first call that needs it and reused afterwards.
 */
package pro.dorlevia.ftl.euvic.core.helpers

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.preference.PreferenceManager
import androidx.core.os.ConfigurationCompat
import java.util.Locale

object LocaleHelper {
    /**
     * Set once by whichever method runs first; after that, the Context arguments of later calls
     * are not used to look it up.
     */
    private var mSharedPreference: SharedPreferences? = null
    const val mEnglishFlag = "en"
    const val mRussianFlag = "ru"
    const val mPolishFlag = "pl"
    const val mUkrainianFlag = "uk"
    const val mTurkishFlag = "tr"
    private const val SELECTED_LANGUAGE = "language_key"

    /**
     * Returns the new Context from updateResources, or null when context is null or no language is
     * found.
     */
    fun setLocale(context: Context?): Context? {
        return if (context != null) {
            val persistedLanguage: String? = getCurrentLanguage(context)
            persistedLanguage?.let {
                updateResources(context,
                    it
                )
            }
        } else {
            context
        }
    }

    fun setNewLocale(context: Context,
                     language: String) {
        // Saved first so that later setLocale calls find this language; the rebuilt Context is
        // dropped, leaving only the new default Locale.
        persistLanguagePreference(
            context,
            language
        )
        updateResources(
            context,
            language
        )
    }

    fun getCurrentLanguage(context: Context?): String? {
        if (mSharedPreference == null) {
            mSharedPreference = PreferenceManager.getDefaultSharedPreferences(context)
        }
        var language = mSharedPreference?.getString(
            SELECTED_LANGUAGE,
            null
        )
        // No saved choice: for example, a device set to Polish yields "pl".
        if (language == null) {
            val androidLocale = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
            language = androidLocale?.language
        }
        return language
    }


    private fun persistLanguagePreference(context: Context,
                                          language: String) {
        if (mSharedPreference == null) {
            mSharedPreference = PreferenceManager.getDefaultSharedPreferences(context)
        }
        val editor = mSharedPreference?.edit()
        editor?.putString(
            SELECTED_LANGUAGE,
            language
        )
        editor?.apply()
    }

    private fun updateResources(context: Context,
                                language: String): Context {
        val locale = Locale(language)
        // Process-wide side effect: other locale-sensitive code follows this language too.
        Locale.setDefault(locale)
        val res = context.resources
        val config = Configuration(res.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }

    /**
     * Unlike getCurrentLanguage, this returns null when nothing was saved.
     */
    fun getPersistedLocale(context: Context?): String? {
        if (mSharedPreference == null) {
            mSharedPreference = PreferenceManager.getDefaultSharedPreferences(context)
        }
        return mSharedPreference?.getString(
            SELECTED_LANGUAGE,
            null
        )
    }
}
