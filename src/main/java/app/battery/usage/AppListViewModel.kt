/*
 * Holds the LiveData for a list of apps with background settings (BackgroundSettingBean), plus a
 * flag, a loading state and a lazily created MultiListenerAdapter. Loading and per-item updates
 * run on the IO dispatcher through SettingsListLoader and BeanModeUpdater. applyFilter derives
 * filteredList from whatever sourceList currently holds. All writes use postValue, so the methods
 * can be called from any thread.
 */
package app.battery.usage

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.apps.MultiListenerAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import z2.BackgroundSettingBean

class AppListViewModel : ViewModel() {

    val smartBackgroundEnabled by lazy { MutableLiveData<Boolean>() }

    val allowedList by lazy { MutableLiveData<ArrayList<BackgroundSettingBean>>() }
    val disallowedList by lazy { MutableLiveData<ArrayList<BackgroundSettingBean>>() }
    val unconfiguredList by lazy { MutableLiveData<ArrayList<BackgroundSettingBean>>() }
    val sourceList by lazy { MutableLiveData<ArrayList<BackgroundSettingBean>>() }
    val loadingState by lazy { MutableLiveData<Int>() }
    val filteredList by lazy { MutableLiveData<ArrayList<BackgroundSettingBean>>() }

    var loader: MultiListenerAdapter? = null

    fun loadAppList() {
        // Launched in viewModelScope, so the work is cancelled when the ViewModel is cleared. The
        // loader receives this ViewModel itself.
        viewModelScope.launch(Dispatchers.IO) { SettingsListLoader(this@AppListViewModel).load() }
    }

    fun updateBeanType(bean: BackgroundSettingBean, type: Int) {
        viewModelScope.launch(Dispatchers.IO) { BeanModeUpdater(bean, type).update() }
    }

    /**
     * When showAll is set, null is posted rather than a list. A null or empty query republishes
     * sourceList as it stands. Otherwise labels are matched as case-insensitive substrings, so the
     * query "Ma" keeps the label "Maps".
     */
    fun applyFilter(query: String?, showAll: Boolean) {
        if (showAll) {
            filteredList.postValue(null)
        } else if (query.isNullOrEmpty()) {
            filteredList.postValue(sourceList.value)
        } else {
            val baseList: ArrayList<BackgroundSettingBean>? = sourceList.value
            val subList = if (baseList == null) {
                null
            } else {
                val filtered = ArrayList<BackgroundSettingBean>()
                for (item in baseList) {
                    if (item.label.lowercase().contains(query.lowercase())) {
                        filtered.add(item)
                    }
                }
                ArrayList(filtered)
            }
            filteredList.postValue(subList)
        }
    }

    /**
     * Joins packageName and uid with a comma, so package "a.b" with uid 10123 gives "a.b,10123".
     */
    fun buildKey(bean: BackgroundSettingBean): String {
        return "" + bean.packageName + "," + bean.uid
    }
}
