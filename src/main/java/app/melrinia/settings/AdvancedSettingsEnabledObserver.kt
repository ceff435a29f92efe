/*
 * Enables or disables the three background-mode radio buttons, their rows and the advanced-setting
 * view together, following each boolean value delivered to onChanged.
 */
package app.melrinia.settings

import android.view.View

import androidx.lifecycle.Observer

import com.motorola.melrinia.smartbackground.activity.BatteryAppUsageActivity

class AdvancedSettingsEnabledObserver(val activity: BatteryAppUsageActivity, val smartRow: View, val allowRow: View, val disallowRow: View): Observer<Any?> {
    override fun onChanged(value: Any?) {
        // The unchecked cast throws for a null or non-Boolean value.
        val mode = value as Boolean
        activity.mRadioButtonAllow.isEnabled = mode
        activity.mRadioButtonSmart.isEnabled = mode
        activity.mRadioButtonDisAllow.isEnabled = mode
        smartRow.setEnabled(mode)
        allowRow.setEnabled(mode)
        disallowRow.setEnabled(mode)
        activity.mAdvancedSetting.setEnabled(mode)
    }
}
