/*
 * Loads the essential-apps list through AppListLoaderLambda for a given sort type, with the result
 * published to the lazily created appListLiveData. loadData starts the loader in viewModelScope on
 * IO and returns at once.
 */
package app.battery.usage

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import z2.InstalledApp

/**
 * Holds the essential-apps list of the extreme battery saver; loads run on the IO dispatcher.
 */
class EssentialAppsViewModel : ViewModel() {
    val appListLiveData: Lazy<MutableLiveData<List<InstalledApp>>> = lazy { MutableLiveData<List<InstalledApp>>() }

    fun loadData(sortType: Int) {
        viewModelScope.launch(Dispatchers.IO) { AppListLoaderLambda(sortType, this@EssentialAppsViewModel)(this) }
    }

    /**
     * coroutineScope suspends the caller until the loader and any coroutines it starts have
     * finished, and it runs on the caller's dispatcher.
     */
    suspend fun refreshItem(sortType: Int) {
        coroutineScope { AppListLoaderLambda(sortType, this@EssentialAppsViewModel)(this) }
    }
}
