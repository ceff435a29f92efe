/*
 * Holds the search screen's LiveData. LoadAppsCoroutine fills sourceList, filteredList and
 * loadingState, and creates loader on first use. filter then narrows sourceList into filteredList.
 */
package app.battery.usage

import app.apps.MultiListenerAdapter
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import z2.BackgroundSettingBean

class SearchViewModel : ViewModel() {

    val filteredList by lazy { MutableLiveData<ArrayList<BackgroundSettingBean>>() }
    val sourceList by lazy { MutableLiveData<ArrayList<BackgroundSettingBean>>() }
    val loadingState by lazy { MutableLiveData<Int>() }

    var loader: MultiListenerAdapter? = null

    /**
     * Unlike AppListViewModel.applyFilter, showAll publishes the full source list here, not
     * null. A non-empty query keeps labels containing it, case-insensitively. null is published if
     * sourceList has no value.
     */
    fun filter(query: String?, showAll: Boolean) {
        if (showAll) {
            filteredList.postValue(sourceList.value)
        } else if (query.isNullOrEmpty()) {
            filteredList.postValue(sourceList.value)
        } else {
            val baseList: ArrayList<BackgroundSettingBean>? = sourceList.value
            val subList = if (baseList == null) {
                null
            } else {
                val dest = ArrayList<BackgroundSettingBean>()
                for (element in baseList) {
                    // Both sides use lowercase(), which does not depend on the device locale, so
                    // the query "MA" matches the label "Maps".
                    if (element.label.lowercase().contains(query.lowercase())) {
                        dest.add(element)
                    }
                }
                // This branch posts a fresh copy. The showAll and empty-query branches post
                // sourceList's own instance.
                ArrayList(dest)
            }
            filteredList.postValue(subList)
        }
    }
}
