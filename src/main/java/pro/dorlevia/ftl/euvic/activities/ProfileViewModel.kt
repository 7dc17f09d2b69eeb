/*
 * Exposes the profile fields as read-only LiveData backed by private MutableLiveData, and manages
 * the app's night mode. load copies the session user's fields and today's date into these values.
 * Night mode is read from and written to UiPreferencesRepository and applied through
 * AppCompatDelegate, so the stored mode and the active mode stay in step. Every constructor
 * parameter has a default, so Kotlin emits a no-argument constructor and viewModels() can create
 * the class without a factory.
 */
package pro.dorlevia.ftl.euvic.activities

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.core.logic.SessionLogic

class ProfileViewModel(
    private val sessionLogic: SessionLogic = AppMain.instance.sessionLogic,
    private val uiPreferencesRepository: UiPreferencesRepository = UiPreferencesRepository()
) : ViewModel() {
    private val _appVersion = MutableLiveData("1.0.50406")
    val appVersion: LiveData<String>
        get() = _appVersion

    private val _userFirstName = MutableLiveData<String>()
    val userFirstName: LiveData<String>
        get() = _userFirstName

    private val _userLastName = MutableLiveData<String>()
    val userLastName: LiveData<String>
        get() = _userLastName

    private var _email = MutableLiveData<String>()
    val email: LiveData<String>
        get() = _email

    private var _phoneNumber = MutableLiveData<String>()
    var phoneNumber: LiveData<String> = _phoneNumber

    private val _publisher = MutableLiveData<String>()
    val publisher: LiveData<String>
        get() = _publisher

    private val _lastUpdate = MutableLiveData<String>()
    val lastUpdate: LiveData<String>
        get() = _lastUpdate

    private val _planBuilder = MutableLiveData<String>()
    val planBuilder: LiveData<String>
        get() = _planBuilder

    private val _policyLink = MutableLiveData<String>()
    val policyLink: LiveData<String>
        get() = _policyLink

    /**
     * Reads sessionLogic.user on each call, so calling load again picks up the current user.
     */
    fun load() {
        val user = sessionLogic.user

        _userFirstName.value = user.firstName
        _userLastName.value = user.lastName
        _email.value = user.email
        _phoneNumber.value = user.phoneNumber
        _publisher.value = "EXAMPLE"

        // Today's date at load time, formatted as year-month-day with the default locale.
        _lastUpdate.value = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(
            Calendar.getInstance().time
        )

        _planBuilder.value = getClientCodeSymbol(user.clientCode)
        _policyLink.value = user.getPolicyLink()
    }

    /**
     * Joins the first and last characters and upper-cases them: "abc" gives "AC", a single "x"
     * gives "XX", and blank input gives "-".
     */
    private fun getClientCodeSymbol(clientCode: String): String {
        if (clientCode.isBlank()) {
            return "-"
        }

        return (clientCode[0].toString() + clientCode[clientCode.length - 1].toString())
            .uppercase()
    }

    /**
     * Runs on resume, so a mode stored elsewhere takes effect when the screen returns.
     */
    fun checkNightMode(context: Context) {
        val mode = uiPreferencesRepository.getNightMode(context)
        AppCompatDelegate.setDefaultNightMode(mode)
    }

    /**
     * True only when the given mode equals the active default night mode.
     */
    fun isModeSelected(mode: Int): Boolean =
        AppCompatDelegate.getDefaultNightMode() == mode

    fun nightModeSystemClicked(context: Context) {
        storeNightMode(context, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    fun nightModeAlwaysClicked(context: Context) {
        storeNightMode(context, AppCompatDelegate.MODE_NIGHT_YES)
    }

    fun nightModeNeverClicked(context: Context) {
        storeNightMode(context, AppCompatDelegate.MODE_NIGHT_NO)
    }

    /**
     * Stores the mode first, then applies it, so the choice takes effect now and is found again by
     * checkNightMode.
     */
    private fun storeNightMode(context: Context, mode: Int) {
        uiPreferencesRepository.changeNightMode(context, mode)
        AppCompatDelegate.setDefaultNightMode(mode)
    }

}
