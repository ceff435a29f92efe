/*
 * Holds the app list and loading flag for the background settings screen, and starts loading and
 * saving on the IO dispatcher so that callers on the main thread are not blocked.
 */
package app.battery.usage

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.apps.MultiListenerAdapter
import app.melrinia.smartbackground.SmartBackgroundUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import z2.BackgroundSettingBean

class BackgroundAppViewModel : ViewModel() {

    /**
     * FilteredAppsLoader creates this on its first run and reuses it afterwards.
     */
    var beanStore: MultiListenerAdapter? = null

    val allowedList: Lazy<MutableLiveData<Any?>> = lazy(LiveDataFactory.allowedListSource)

    /**
     * Starts at 0, and FilteredAppsLoader sets it to 1 for the length of a load.
     */
    val loadingState: Lazy<MutableLiveData<Any?>> = lazy(LiveDataFactory.loadingStateSource)

    // Identifies an app per user: "packageName,uid"
    fun createKey(bean: BackgroundSettingBean): String {
        return bean.packageName + "," + bean.uid
    }

    fun loadFilteredApps(type: Int) {
        viewModelScope.launch(Dispatchers.IO) { FilteredAppsLoader(this@BackgroundAppViewModel, type).load() }
    }

    fun updateSetting(bean: BackgroundSettingBean) {
        viewModelScope.launch(Dispatchers.IO) { SmartBackgroundUtils.updateUsageByUser(bean) }
    }
}
