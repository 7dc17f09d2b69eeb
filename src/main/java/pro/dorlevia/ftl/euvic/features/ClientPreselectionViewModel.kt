/*
 * Turns a typed client code into a stored preselection and reports the outcome to the UI through
 * LiveData. The repository does the validation and storage. A valid code is saved only if no
 * preselection exists yet, and the posted result reflects validity alone.
 */
package pro.dorlevia.ftl.euvic.features

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.ui.Event

@HiltViewModel
class ClientPreselectionViewModel @Inject constructor(private val repository: ClientPreselectionRepository) : ViewModel()
{
    private val _preselectionResult = MutableLiveData<Event<Boolean>>()
    val preselectionResult: LiveData<Event<Boolean>> = _preselectionResult

    fun isClientPreselected(context: Context) = repository.isClientPreselected(context)

    /**
     * Example: with FML42 already saved, entering RHEN1 counts as valid, leaves FML42 in place and
     * still posts true.
     */
    fun processClientCode(context: Context, code: String)
    {
        val codeValid = repository.isClientCodeValid(code)
        AppMain.instance.logger.warn("Client code for preselection: $code, valid: $codeValid")

        if(codeValid)
        {
            if (!repository.isClientPreselected(context))
            {
                repository.saveClientPreselection(context, code)
                AppMain.instance.logger.debug("Preselecting api environments for client $code")
            }
        }

        // postValue can be called from any thread. A result is posted for valid and invalid codes
        // alike.
        _preselectionResult.postValue(Event(codeValid))
    }
}
