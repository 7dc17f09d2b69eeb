package pro.dorlevia.ftl.euvic.features

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.activities.ActivityBase
import pro.dorlevia.ftl.euvic.activities.ErrorDialogIgnore
import pro.dorlevia.ftl.euvic.activities.LoginActivity
import pro.dorlevia.ftl.euvic.core.config.ApiSelector

/**
 * Launcher: asks once for the client code, which selects the API environments of that client,
 * then opens login. A client chosen on an earlier start goes straight on.
 */
@AndroidEntryPoint(ActivityBase::class)
class ClientPreselectionActivity : Hilt_ClientPreselectionActivity() {

    /**
     * Hilt sets this inside super.onCreate, so openLogin called from onCreate finds it ready.
     */
    @Inject
    lateinit var apiSelector: ApiSelector

    /**
     * viewModels() keeps the same model across recreation, and Event keeps an already handled
     * result from acting again.
     */
    private val viewModel: ClientPreselectionViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is checked before setContentView, so a stored client never sees this screen. The
        // return also skips the observer and click setup.
        if (viewModel.isClientPreselected(this)) {
            openLogin()
            return
        }

        setContentView(R.layout.activity_client_preselection)
        onCreated()
        title = getString(R.string.client_code_title)

        // Each submitted code brings one result: a valid one has been stored and leads on, an
        // invalid or empty one keeps the screen with an error.
        viewModel.preselectionResult.observe(this) { event ->
            event.getContentIfNotHandled()?.let { valid ->
                if (valid) {
                    openLogin()
                } else {
                    showErrorDialog(getString(R.string.uwaga), getString(R.string.client_code_invalid), ErrorDialogIgnore)
                }
            }
        }

        findViewById<Button>(R.id.activity_client_preselection_confirm_button).setOnClickListener {
            // Trimmed so that surrounding spaces do not make a code invalid. An empty field is
            // still submitted and reported as invalid.
            val code = findViewById<EditText>(R.id.activity_client_preselection_code_input).text.toString().trim()
            viewModel.processClientCode(this, code)
        }
    }

    /**
     * Loads the stored client's environments and selects the stored or default one before login,
     * which connects to it. A client without environments leaves no API selected; login opens
     * anyway, as it also tolerates a missing API.
     */
    private fun openLogin() {
        // Environments must be loaded before one can be chosen from them.
        try {
            apiSelector.loadPreselectedApiEnvironments(this)
            apiSelector.selectStoredOrDefaultApi()
        } catch (ex: Exception) {
            AppMain.instance.logger.exception("No api environment selected for the preselected client", ex)
        }
        switchScreen(LoginActivity::class.java)
    }
}
