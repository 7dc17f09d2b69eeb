/*
 * Lists the additional contacts of an address, one row each with a type label, a phone line and a
 * contact person line. The constructor puts the given contacts into the adapter's data, and
 * getView inflates a fresh row for each position. A row shows these fields only when its type
 * reports isSender or isRecipient.
 */
package pro.dorlevia.ftl.euvic.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.models.AdditionalContact
import pro.dorlevia.ftl.euvic.core.models.enums.AdditionalContactType

class AdditionalContactAdapter(c: Context, additionalContacts: ArrayList<AdditionalContact>) : BasicAdapter<AdditionalContact>(c) {

    init {
        loadData(additionalContacts)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val adress = AppLogic.instance.selectedAdress
        val inflater =  context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.list_item_additional_contact, parent, false)
        // A null item yields the empty inflated row.
        val itm = getItem(position) ?: return rowView
        with(rowView.findViewById<TextView>(R.id.contact_type)) {
            // Any type other than the four handled here is labelled "?".
            text = when (itm.type) {
                AdditionalContactType.Unknown -> context.getString(R.string.additional_contact_type_unknown)
                AdditionalContactType.Sender -> context.getString(R.string.additional_contact_type_sender)
                AdditionalContactType.Principal -> context.getString(R.string.additional_contact_type_principal)
                AdditionalContactType.Recipient -> context.getString(R.string.additional_contact_type_recipient)
                else -> "?"
            }
            // The label is hidden for every contact whose type is neither sender nor recipient,
            // and also when the type's text is empty.
            visibility = if (itm.type.toString().isNotEmpty() && (itm.type.isSender || itm.type.isRecipient)) View.VISIBLE else View.GONE
        }
        rowView.findViewById<TextView>(R.id.contact_phone_number).apply {
            visibility = if (!itm.phoneNumber.isNullOrEmpty() && (itm.type.isSender || itm.type.isRecipient)) View.VISIBLE else View.GONE
        }
        // The formatted text is set even when the line is hidden, so a null or empty number only
        // ever ends up in a hidden view.
        rowView.findViewById<TextView>(R.id.contact_phone_number).text = rowView.context.getString(R.string.additional_contact_phone, itm.phoneNumber)
        rowView.findViewById<TextView>(R.id.contact_contact_person).apply {
            visibility = if (!itm.contactPerson.isNullOrEmpty() && (itm.type.isSender || itm.type.isRecipient)) View.VISIBLE else View.GONE
        }
        rowView.findViewById<TextView>(R.id.contact_contact_person).text = rowView.context.getString(R.string.additional_contact_person, itm.contactPerson)
        return rowView
    }

    /**
     * Fills a new list with the contacts rather than keeping the caller's list as data.
     */
    private fun loadData(additionalContacts: ArrayList<AdditionalContact>) {
        data = ArrayList<AdditionalContact>()
        data.addAll(additionalContacts)
    }
}
