package pro.dorlevia.ftl.euvic.activities

import android.os.Bundle
import android.view.View
import android.widget.ListAdapter
import android.widget.ListView
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.adapters.AdditionalContactAdapter
import pro.dorlevia.ftl.euvic.core.models.AdditionalContact

class AdditionalContactsActivity : ActivityBase() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_additional_contacts)
        onCreated()

        setTitle(getString(R.string.additional_contacts_title))


        val adapter : ListAdapter

        @Suppress("UNCHECKED_CAST")
        val contacts = intent.extras?.get("ADDITIONAL_CONTACTS") as ArrayList<AdditionalContact>

        // Hands the adapter a copy, so later changes to its list leave contacts untouched.
        adapter = AdditionalContactAdapter(this, ArrayList(contacts))
        findViewById<ListView>(R.id.activity_services_list).adapter = adapter
        // With no contacts the list is hidden entirely.
        findViewById<ListView>(R.id.activity_services_list).visibility = if (contacts.isNotEmpty()) View.VISIBLE else View.GONE
    }
}
