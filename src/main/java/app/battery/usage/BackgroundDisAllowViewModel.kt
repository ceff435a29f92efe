/*
 * Exposes the disallowed-apps list as LiveData created on first access. loadDisallowList runs
 * DisallowListLoader on the IO dispatcher in viewModelScope, so clearing the ViewModel cancels a
 * load that is still running.
 */
package app.battery.usage

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Apps kept from running in the background (type 2). */
class BackgroundDisAllowViewModel : ViewModel() {

    val disallowedList: Lazy<MutableLiveData<Any?>> = lazy(LiveDataFactory.emptySource3)

    fun loadDisallowList() {
        viewModelScope.launch(Dispatchers.IO) { DisallowListLoader(this@BackgroundDisAllowViewModel).load() }
    }
}
