/*
 * Creates the rows' LiveData lazily, on first access, inside a lifecycle ViewModel.
 */
package usage

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import z2.ComponentRequest

/**
 * Holds the battery-care hub's rows.
 */
class BatterySettingViewModel : ViewModel() {
    val settingItems = lazy { MutableLiveData<List<ComponentRequest>>() }
}
