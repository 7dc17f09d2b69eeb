package pro.dorlevia.ftl.euvic.core.logic

import android.content.Context

/**
 * Access and refresh tokens of the signed-in user, kept in shared preferences so every instance
 * (interceptor, authenticator, login) reads the same values.
 */
class TokenManager(context: Context) {
    private val PREF_NAME = "ftl-pref"
    private val PRIVATE_MODE = 0
    private val ACCESS_TOKEN_KEY = "accessToken"
    private val REFRESH_TOKEN_KEY = "refreshToken"

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private val preferences = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)

    /**
     * Null until a login has stored a token.
     */
    val accessToken: String?
        get() = preferences.getString(ACCESS_TOKEN_KEY, null)

    val refreshToken: String?
        get() = preferences.getString(REFRESH_TOKEN_KEY, null)

    fun storeTokens(accessToken: String, refreshToken: String) {
        // Both tokens go in one edit. apply() writes to disk in the background, but later reads
        // see the new values at once.
        preferences.edit()
                .putString(ACCESS_TOKEN_KEY, accessToken)
                .putString(REFRESH_TOKEN_KEY, refreshToken)
                .apply()
    }
}
