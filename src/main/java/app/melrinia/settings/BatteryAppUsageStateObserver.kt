/*
 * Reacts to values for the battery-usage screen. With action 0, any change simply calls
 * activity.updateUsageViews(). With any other action, the value is read as the background mode and
 * exactly one of the three radio buttons is checked.
 */
package app.melrinia.settings

import androidx.lifecycle.Observer

import com.motorola.melrinia.smartbackground.activity.BatteryAppUsageActivity

class BatteryAppUsageStateObserver(val activity: BatteryAppUsageActivity, val action: Int): Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (action) {
            0 -> activity.updateUsageViews()
            else -> when ((value as Int?)) {
                // Mode 0 checks Smart, 1 checks Allow and 2 checks Disallow. A null value or any
                // other number leaves all three buttons unchanged.
                0 -> {
                    activity.mRadioButtonAllow.isChecked = false
                    activity.mRadioButtonDisAllow.isChecked = false
                    activity.mRadioButtonSmart.isChecked = true
                }
                1 -> {
                    activity.mRadioButtonAllow.isChecked = true
                    activity.mRadioButtonDisAllow.isChecked = false
                    activity.mRadioButtonSmart.isChecked = false
                }
                2 -> {
                    activity.mRadioButtonAllow.isChecked = false
                    activity.mRadioButtonDisAllow.isChecked = true
                    activity.mRadioButtonSmart.isChecked = false
                }
            }
        }
    }
}
