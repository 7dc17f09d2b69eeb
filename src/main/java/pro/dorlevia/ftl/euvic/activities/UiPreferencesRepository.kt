/*
 * Saves and reads the night-mode setting as an int in the private "UI_SP_KEY" SharedPreferences
 * file. Writes use apply(), so they are saved in the background. Reads fall back to
 * MODE_NIGHT_FOLLOW_SYSTEM when nothing has been stored.
 */
package pro.dorlevia.ftl.euvic.activities

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM

class UiPreferencesRepository {
    fun changeNightMode(context: Context, value: Int) {
        context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE)
            .edit()
            .apply {
                putInt(NIGHT_MODE_KEY, value)
            }
            .apply()
    }

    fun getNightMode(context: Context): Int {
        return context
            .getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE)
            .getInt(NIGHT_MODE_KEY, MODE_NIGHT_FOLLOW_SYSTEM)
    }

    companion object {
        private const val SHARED_PREF_KEY = "UI_SP_KEY"
        private const val NIGHT_MODE_KEY = "NIGHT_MODE_SP_KEY_INT"
    }
}
