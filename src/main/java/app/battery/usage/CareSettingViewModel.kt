/*
 * Holds one app's setting and its chosen policy type as LiveData, and stores a new type through
 * BeanModeUpdater.
 */
package app.battery.usage

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import z2.BackgroundSettingBean

/** The background policy of one app (MelriNiaAppSettingActivity). */
class CareSettingViewModel : ViewModel() {

    val setting = MutableLiveData<BackgroundSettingBean>()

    val typeLiveData: Lazy<MutableLiveData<Any?>> = lazy(LiveDataFactory.zeroCountSource10)

    /**
     * The type is set directly, so callers must be on the main thread. The write runs on IO only
     * when a setting is loaded; otherwise only the screen changes.
     */
    fun setMode(type: Int) {
        typeLiveData.value.value = type
        setting.value?.let { bean ->
            viewModelScope.launch(Dispatchers.IO) { BeanModeUpdater(bean, type).update() }
        }
    }
}
