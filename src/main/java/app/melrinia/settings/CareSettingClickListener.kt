/*
 * Handles clicks on the per-app setting screen and mirrors the battery-usage listener with
 * different codes. Action 0 builds the customize dialog from the view model's current setting and
 * links its radio buttons and seek bar through BatteryModeClickListener. It then hands cancel and
 * accept to DismissClickListener and RadioDialogConfirmListener, both with action 1. Other actions
 * set the background mode directly, and this class opens no system settings page.
 */
package app.melrinia.settings

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView

import com.motorola.melrinia.R
import com.motorola.melrinia.smartbackground.activity.MelriNiaAppSettingActivity

import app.ui.dialog.CustomAlertDialogBuilder

// Action 0 opens the customize dialog, the others change the background mode.
class CareSettingClickListener(val activity: MelriNiaAppSettingActivity, val action: Int): View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                val setting = activity.viewModel.setting.value
                val contentView = LayoutInflater.from(activity).inflate(R.layout.component_customize_battery_dialog,null)
                val allowMode = contentView.findViewById<View>(R.id.allow_mode)
                val exceptionMode = contentView.findViewById<View>(R.id.exception_mode)
                val allowModeTitle = allowMode.findViewById<RadioButton>(R.id.battery_dialog_radio_button)
                val exceptionTitle = exceptionMode.findViewById<RadioButton>(R.id.battery_dialog_radio_button)
                val seekBar = contentView.findViewById<SeekBar>(R.id.battery_timing_seek_bar)
                // The progress is the index plus one. If mCustomizeTimeArray held the stored time
                // at index 0, progress would be 1, and a time absent from the array gives progress
                // 0. The Long time is narrowed with toInt before the lookup.
                seekBar.progress = activity.mCustomizeTimeArray.indexOf(setting?.customizeTime?.toInt() ?: 0) + 1
                allowMode.findViewById<TextView>(R.id.battery_mode_title).setText(R.string.battery_usage_allow_title)
                exceptionMode.findViewById<TextView>(R.id.battery_mode_title).setText(R.string.battery_usage_exception_title)
                allowMode.findViewById<TextView>(R.id.battery_mode_content).setText(R.string.battery_usage_allow_content)
                exceptionMode.findViewById<TextView>(R.id.battery_mode_content).setText(R.string.battery_usage_exception_content)
                val customizeMode = setting?.customizeMode
                // Mode 0 checks allow and disables the seek bar, and mode 1 checks exception and
                // enables it. A null setting or any other mode leaves the layout defaults.
                if (customizeMode == 0) {
                    allowModeTitle.setChecked(true)
                    exceptionTitle.isChecked = false
                    seekBar.isEnabled = false
                } else if (customizeMode == 1) {
                    allowModeTitle.setChecked(false)
                    exceptionTitle.isChecked = true
                    seekBar.isEnabled = true
                }
                // Codes 6 and 7 go to the radio buttons and 4 and 5 to their rows, unlike the 0 to
                // 3 used on the battery-usage screen.
                val allowClick = BatteryModeClickListener(allowModeTitle, exceptionTitle, seekBar, 6)
                val exceptionClick = BatteryModeClickListener(allowModeTitle, exceptionTitle, seekBar, 7)
                allowModeTitle.setOnClickListener(allowClick)
                exceptionTitle.setOnClickListener(exceptionClick)
                allowMode.setOnClickListener(BatteryModeClickListener(allowModeTitle, exceptionTitle, seekBar, 4))
                exceptionMode.setOnClickListener(BatteryModeClickListener(allowModeTitle, exceptionTitle, seekBar, 5))
                val builder = CustomAlertDialogBuilder(activity)
                // The label is formatted into the title resource and rendered as HTML.
                val title = java.lang.String.format(activity.getString(R.string.background_dialog_title), *arrayOf(setting?.label))
                builder.message = Html.fromHtml(title, 0)
                builder.setSubtitle(R.string.battery_exception_subtitle)
                builder.setView(contentView)
                // The dialog must exist before the button listeners are built, since both receive
                // it.
                val dialog = builder.createDialog()
                // Dismiss action 1 distinguishes this screen from the battery-usage one, which
                // passes 0.
                contentView.findViewById<TextView>(R.id.buttonCancel).setOnClickListener(DismissClickListener(dialog, 1))
                // Action 1 makes the confirm listener cast to MelriNiaAppSettingActivity and
                // call UpdateEntryCoroutine.
                contentView.findViewById<TextView>(R.id.buttonAccept).setOnClickListener(RadioDialogConfirmListener(allowModeTitle, activity, seekBar, dialog, 1))
            }
            // Actions 1 and 4 select mode 1, actions 2 and 5 mode 2, and action 3 selects mode 0.
            // Every other value, including 6 and negatives, falls to mode 0.
            1 -> activity.viewModel.setMode(1)
            2 -> activity.viewModel.setMode(2)
            3 -> activity.viewModel.setMode(0)
            4 -> activity.viewModel.setMode(1)
            5 -> activity.viewModel.setMode(2)
            else -> activity.viewModel.setMode(0)
        }
    }
}
