package app.battery.usage

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import z2.AppUsageSummary
import z2.BackgroundSettingBean

/**
 * Backs the app details screen: the app's background setting and policy type, whether the policy
 * may be changed, and its usage summary.
 */
class AppUsageViewModel : ViewModel() {
    val advancedSettingEnabled: Lazy<MutableLiveData<Boolean>> = lazy { MutableLiveData<Boolean>() }
    val typeLazy: Lazy<MutableLiveData<Int>> = lazy { MutableLiveData<Int>() }
    val setting: MutableLiveData<BackgroundSettingBean?> = MutableLiveData<BackgroundSettingBean?>()
    val usageSummary: Lazy<MutableLiveData<AppUsageSummary?>> = lazy { MutableLiveData<AppUsageSummary?>() }

    /** Shows the new policy type at once and stores it for the app on IO. */
    fun setMode(type: Int) {
        typeLazy.value.value = type
        setting.value?.let { bean ->
            viewModelScope.launch(Dispatchers.IO) { BeanModeUpdater(bean, type).update() }
        }
    }
}
