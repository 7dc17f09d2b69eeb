package pro.dorlevia.ftl.euvic.activities.dialogFragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import pro.dorlevia.ftl.euvic.R

/**
 * Shows the user's information message after login. It closes only with its OK button, which then
 * runs onClose.
 */
class AdditionalInformationDialog : DialogFragment() {

    /**
     * Not kept in the arguments: after recreation it is null and OK only dismisses.
     */
    private var onClose: (() -> Unit)? = null

    /**
     * The message travels in the arguments, so a recreated dialog still shows it.
     */
    fun show(manager: FragmentManager, tag: String?, message: String, onClose: () -> Unit) {
        arguments = Bundle().apply { putString(MESSAGE_KEY, message) }
        this.onClose = onClose
        // Neither back nor an outside touch closes it.
        isCancelable = false
        show(manager, tag)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Transparent window, so only the layout's own background shows.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = inflater.inflate(R.layout.dialog_additional_information, container, false)
        view.findViewById<TextView>(R.id.dialog_additional_information_message).text =
                arguments?.getString(MESSAGE_KEY) ?: ""
        view.findViewById<Button>(R.id.dialog_additional_information_ok_button).setOnClickListener {
            // Dismissed before onClose runs.
            dismiss()
            onClose?.invoke()
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // Full width and content height, set each time the dialog starts.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object {
        private const val MESSAGE_KEY = "MESSAGE"
    }
}
