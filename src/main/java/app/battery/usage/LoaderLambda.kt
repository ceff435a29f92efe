package app.battery.usage

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Kind 0 loads all apps and any other kind loads smart apps. Both return a new empty MutableLiveData, and
 * results arrive through the view model's own live data.
 */
class LoaderLambda(private val kind: Int, private val owner: Any?) : Function0<Any> {
    override fun invoke(): Any {
        when (kind) {
            0 -> {
                val viewModel = owner as SmartRecordViewModel
                viewModel.state.postValue(ZipState.LOADING)
                // The load runs on the IO dispatcher, and this call returns before it finishes.
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    LoadAllAppsLambda(viewModel).invoke(this)
                    viewModel.state.postValue(ZipState.IDLE)
                }
                return MutableLiveData<Any?>()
            }
            else -> {
                val viewModel = owner as SmartRecordViewModel
                viewModel.state.postValue(ZipState.LOADING)
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    LoadSmartAppsLambda(viewModel).invoke(this)
                    viewModel.state.postValue(ZipState.IDLE)
                }
                return MutableLiveData<Any?>()
            }
        }
    }
}
