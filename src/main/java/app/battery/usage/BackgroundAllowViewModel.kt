/*
 * Exposes the allowed-apps list as LiveData created on first access. loadAllowList runs
 * AllowListLoader on the IO dispatcher in viewModelScope, so clearing the ViewModel cancels a load
 * that is still running.
 */
package app.battery.usage

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import z2.BackgroundSettingBean

/** Apps allowed to run in the background (type 1), highest rapid-drain count first. */
class BackgroundAllowViewModel : ViewModel() {

    val allowedList: Lazy<MutableLiveData<Any?>> = lazy(LiveDataFactory.allowedListSource)

    /**
     * Compares b with a, so the higher count comes first: counts 3, 7, 5 sort as 7, 5, 3.
     */
    val mConsumerComparator: Comparator<BackgroundSettingBean> = Comparator { a, b -> b.count.compareTo(a.count) }

    fun loadAllowList() {
        viewModelScope.launch(Dispatchers.IO) { AllowListLoader(this@BackgroundAllowViewModel).load() }
    }
}
