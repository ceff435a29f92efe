/*
 * Holds the reminder's app list as lazily created live data and fills it off the main thread from
 * the given service records.
 */
package app.reminder2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import power.whitelist.ForegroundServiceRecord
import z2.BackgroundSettingBean

/**
 * The apps of the foreground-service reminder, loaded from the records it was opened with.
 */
class ForegroundViewModel : ViewModel() {
    val foregroundApps: Lazy<MutableLiveData<ArrayList<BackgroundSettingBean>>> = lazy(LiveDataFactory.instance)
    val serviceInfos get() = foregroundApps

    fun fillServiceInfo(records: MutableList<ForegroundServiceRecord>) {
        // Runs on the IO dispatcher in viewModelScope, so the load is cancelled when the view
        // model is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            ForegroundAppLoader(records, this@ForegroundViewModel).load()
        }
    }
}
