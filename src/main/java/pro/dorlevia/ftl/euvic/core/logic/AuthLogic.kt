/*
 * Signs a user in through the API, either by plain login or by a token login that saves the
 * returned access and refresh tokens and then fetches user data. Each entry point shows a loading
 * dialog and runs the network call on Dispatchers.Default. On success it loads the session, clears
 * dialogs and moves to the next view. A null reply or thrown error goes to onErrorCallback, which
 * logs it and shows an error dialog whose dismissal clears dialogs and resets AppMain.isScanned.
 */
package pro.dorlevia.ftl.euvic.core.logic

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.core.api.requestModels.AuthRequest
import pro.dorlevia.ftl.euvic.core.api.requestModels.GetUserDataRequest
import pro.dorlevia.ftl.euvic.core.api.responseModels.AuthResponse
import pro.dorlevia.ftl.euvic.core.helpers.DeviceHelper
import pro.dorlevia.ftl.euvic.core.services.LocationService

/**
 * The private constructor and lazy Holder mean only one instance exists, created on first read of
 * instance.
 */
class AuthLogic private constructor() : LogicBase() {
    companion object {
        val instance: AuthLogic by lazy { Holder.INSTANCE }
        val tries: Int = 0
    }

    private object Holder {
        val INSTANCE = AuthLogic()
    }

    // region Login
    suspend fun authorizeSync(activity: ActivityBase, authRequest: AuthRequest, token: String) {
        val info = activity.getString(R.string.logowanie_dialog)
        activity.showLoadingDialog(info)

        // A null result means onErrorCallback has already run, so this returns early and the error
        // dialog's dismiss handler resets AppMain.isScanned.
        val authResponse = callAuth(activity, authRequest) ?: return
        processAuth(activity, authResponse)
        AppMain.isScanned = false
    }

    private suspend fun callAuth(activity: ActivityBase, authRequest: AuthRequest): AuthResponse? =
        withContext(Dispatchers.Default) {
            try {
                val authResponse = AppMain.api.logIn(authRequest)

                // A null reply has no exception, so only a warning is logged, and null is still
                // returned.
                if (authResponse == null)
                    onErrorCallback(null, activity)
                authResponse
            } catch (ex: Throwable) {
                // A thrown error logs the exception and shows the error dialog once.
                onErrorCallback(ex, activity)
                null
            }
        }

    internal fun onErrorCallback(error: Throwable?, activity: ActivityBase) {
        // A failure while logging, reading strings or showing the dialog is logged again and not
        // rethrown.
        try {
            if (error != null) {
                appMain.logger.exception("Authorization error", error)
            } else {
                appMain.logger.warn("Authorization error")
            }
            val title = activity.getString(R.string.uwaga)
            val body = activity.getString(R.string.blad_w_trakcie_logowania_info)

            activity.showErrorDialog(title, body) { x ->
                x.dismiss()
                activity.clearDialogs()
                AppMain.isScanned = false
            }
        } catch (ex: Throwable) {
            appMain.logger.exception("Authorization error: ", ex)
        }
    }

    private fun processAuth(activity: ActivityBase, response: AuthResponse) {
        try {
            // If loadSession throws, the clear and the view switch are skipped, and the loading
            // dialog stays until the error dialog is dismissed.
            sessionLogic.loadSession(response)
            activity.clearDialogs()
            activity.swithToNextView()
        } catch (ex: Exception) {
            AppMain.instance.logger.exception("Error in processAuth", ex)
            // The error dialog tells the user; closing it also clears the loading dialog.
            onErrorCallback(null, activity)
        }
    }
    // endregion Login

    // region Token
    suspend fun authorizeWithTokenSync(activity: ActivityBase, authRequest: AuthRequest, token: String) {

        val info = activity.getString(R.string.logowanie_dialog)
        activity.showLoadingDialog(info)

        val authResponse = callAuthForToken(activity, authRequest) ?: return
        processAuth(activity, authResponse)
        // This runs whenever a response arrived, even if processAuth failed, because processAuth
        // reports its errors instead of throwing.
        LocationService.forceRun()
        AppMain.isScanned = false
    }

    private suspend fun callAuthForToken(activity: ActivityBase, request: AuthRequest): AuthResponse? =
        withContext(Dispatchers.Default) {
            try {
                val response = AppMain.api.logInForToken(request) ?: run {
                    onErrorCallback(null, activity)
                    return@withContext null
                }

                // Tokens are saved before user data is requested, so they remain stored even if
                // the user-data call fails.
                TokenManager(activity).storeTokens(response.accessToken, response.refreshToken)

                // Fetch the user's data once the tokens are stored
                val userRequest = GetUserDataRequest().apply {
                    userName = AppMain.instance.sessionLogic.user.login
                    imei = DeviceHelper.getImei()
                    appVersion = DeviceHelper.getVersion()
                }

                // The user-data reply, not the token reply, is what this returns and what
                // processAuth loads into the session.
                val userData = AppMain.api.getUserData(userRequest) ?: run {
                    onErrorCallback(null, activity)
                    return@withContext null
                }
                userData
            } catch (ex: Throwable) {
                onErrorCallback(ex, activity)
                null
            }
        }
    // endregion Token
}
