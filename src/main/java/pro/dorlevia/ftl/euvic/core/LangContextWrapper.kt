/*
 * Gives back a Context whose resources use a chosen language. wrap reads the current locale from
 * the context's configuration. When the requested language is non-empty and differs from it, wrap
 * replaces both the configuration locale and the JVM default locale. It then applies the
 * configuration with createConfigurationContext on API 24 and later, or with updateConfiguration
 * on older releases. The private and public get/set helpers hide the split between the list-based
 * and single-field Configuration locale APIs.
 */
package pro.dorlevia.ftl.euvic.core

import android.annotation.TargetApi
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

class LangContextWrapper(base : Context) : ContextWrapper(base) {
    companion object {
        @TargetApi(Build.VERSION_CODES.N)
        fun wrap(context: Context, language: String) : ContextWrapper {
            var mLanguage = language
            val config: Configuration = context.resources.configuration
            val sysLocale: Locale =
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N) {
                getSystemLocale(config)
            } else {
                @Suppress("EXPERIMENTAL_API_USAGE")
                getSystemLocaleLegacy(config)
            }
            // An empty language keeps the current locale. For example, system language "pl" with
            // language "en" switches to Locale("en"), while asking for "pl" leaves the config
            // untouched.
            if (mLanguage != "" && sysLocale.language != language) {
                val locale = Locale(mLanguage)
                // Changes the process-wide default, so formatting that relies on Locale.getDefault
                // follows the new language as well.
                Locale.setDefault(locale)
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    setSystemLocale(config, locale)
                } else {
                    @Suppress("EXPERIMENTAL_API_USAGE")
                    setSystemLocaleLegacy(config, locale)
                }
            }
            var mContext = context
            // From API 24 the configuration goes into a new context that gets wrapped. Older
            // releases update the existing resources in place and wrap the original context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mContext = context.createConfigurationContext(config)
            } else {
                context.resources.updateConfiguration(config, context.resources.displayMetrics)
            }
            return LangContextWrapper(mContext)
        }

        @Suppress("DEPRECATION")
        private fun getSystemLocaleLegacy(config: Configuration) : Locale{
            return config.locale
        }

        @TargetApi(Build.VERSION_CODES.N)
        fun getSystemLocale(config: Configuration): Locale {
            // Only the first, highest-priority entry of the locale list is compared.
            return config.locales.get(0)
        }

        @Suppress("DEPRECATION")
        private fun setSystemLocaleLegacy(config: Configuration, locale: Locale){
            config.locale = locale
        }

        @TargetApi(Build.VERSION_CODES.N)
        fun setSystemLocale(config: Configuration, locale: Locale){
            config.setLocale(locale)
        }
    }

}
