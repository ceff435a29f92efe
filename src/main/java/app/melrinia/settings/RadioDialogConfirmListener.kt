/*
 * Applies the customize dialog's choice when accept is clicked on either settings screen. It reads
 * the setting and the picked time from the activity, launches a save or update on Dispatchers.IO
 * in the view model's scope, and dismisses the dialog without waiting for the write.
 */
package app.melrinia.settings

import android.view.View
import android.widget.RadioButton
import android.widget.SeekBar

import androidx.lifecycle.viewModelScope

import com.motorola.melrinia.smartbackground.activity.BatteryAppUsageActivity
import com.motorola.melrinia.smartbackground.activity.MelriNiaAppSettingActivity

import app.base.BaseActivity
import app.battery.usage.SaveEntryCoroutine
import app.battery.usage.UpdateEntryCoroutine

import androidx.appcompat.app.AlertDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Stores mode 0 when the radio button is checked, otherwise mode 1, with the time picked on the seek bar.
class RadioDialogConfirmListener(val radioButton: RadioButton, val activity: BaseActivity, val seekBar: SeekBar, val dialog: AlertDialog, val action: Int): View.OnClickListener {
    override fun onClick(view: View) {
        if (action == 0) {
            // This cast lets the branch reach BatteryAppUsageActivity's members, and another
            // activity type throws here.
            activity as BatteryAppUsageActivity

            if (radioButton.isChecked) {
                val andInvalidate = activity.viewModel
                // The index is progress minus one, so progress 3 reads index 2, while progress 0
                // throws an out-of-bounds exception. The read happens before the setting is
                // checked for null.
                val indx = activity.mCustomizeTimeArray[seekBar.progress - 1]
                val setting = andInvalidate.setting.value
                // A null setting skips the write, but the dialog is still dismissed.
                setting?.let { subSetting ->
                    andInvalidate.viewModelScope.launch(Dispatchers.IO) { SaveEntryCoroutine(subSetting, 0, indx.toLong())() }
                }
            } else {
                val andInvalidate = activity.viewModel
                val indx = activity.mCustomizeTimeArray[seekBar.progress - 1]
                val setting = andInvalidate.setting.value
                setting?.let { subSetting ->
                    andInvalidate.viewModelScope.launch(Dispatchers.IO) { SaveEntryCoroutine(subSetting, 1, indx.toLong())() }
                }
            }
        } else {
            // Any non-zero action requires MelriNiaAppSettingActivity and updates the entry
            // rather than saving it.
            activity as MelriNiaAppSettingActivity
            if (radioButton.isChecked) {
                val andInvalidate = activity.viewModel
                // The same progress-minus-one rule applies as on the battery-usage branch.
                val indx = activity.mCustomizeTimeArray[seekBar.progress - 1]
                val setting = andInvalidate.setting.value
                setting?.let { subSetting ->
                    andInvalidate.viewModelScope.launch(Dispatchers.IO) { UpdateEntryCoroutine(subSetting, 0, indx.toLong())() }
                }
            } else {
                val andInvalidate = activity.viewModel
                val indx = activity.mCustomizeTimeArray[seekBar.progress - 1]
                val setting = andInvalidate.setting.value
                setting?.let { subSetting ->
                    andInvalidate.viewModelScope.launch(Dispatchers.IO) { UpdateEntryCoroutine(subSetting, 1, indx.toLong())() }
                }
            }
        }
        // Dismissal runs on every path once the coroutine is launched, so the write may still be
        // in progress when the dialog closes.
        dialog.dismiss()
    }
}
