/*
 * Shows the user profile through data binding to ProfileViewModel. onCreate inflates the binding,
 * attaches the view model, sets the header title and loads the profile data. onResume reapplies
 * the stored night mode, and Back always opens MainActivity.
 */
package pro.dorlevia.ftl.euvic.activities

import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.databinding.ActivityProfileBinding

class ProfileActivity : ActivityBase() {
    private val profileViewModel: ProfileViewModel by viewModels()
    private lateinit var binding: ActivityProfileBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is attached before setContentView, so the layout's bindings have their
        // source.
        binding = ActivityProfileBinding.inflate(layoutInflater).apply {
            this.viewModel = profileViewModel
        }
        setContentView(binding.root)

        findViewById<TextView>(R.id.header_title)?.text = getString(R.string.main_profile)

        onCreated()

        profileViewModel.load()
    }

    override fun onResume() {
        super.onResume()
        profileViewModel.checkNightMode(this)
    }

    /**
     * Goes to MainActivity through switchScreen rather than the default back handling.
     */
    override fun onBackPressed() {
        switchScreen(MainActivity::class.java)
    }
}
