/*
 * Handles clicks on the app battery-usage screen, with one listener instance per view and its
 * action choosing the behavior. The customize path builds a dialog from the view model's current
 * setting. It wires BatteryModeClickListener instances to the dialog's radio buttons, rows and
 * seek bar, and gives the accept button to RadioDialogConfirmListener, which writes the choice.
 * Mode actions call viewModel.setMode directly.
 */
package app.melrinia.settings

import android.content.Intent
import android.net.Uri
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView

import com.motorola.melrinia.R
import com.motorola.melrinia.smartbackground.activity.BatteryAppUsageActivity

import app.ui.dialog.CustomAlertDialogBuilder

// Action 0 opens the customize dialog, 1..6 change the background mode, any other opens the system usage details.
class BatteryAppUsageClickListener(val activity: BatteryAppUsageActivity, val action: Int): View.OnClickListener {
    override fun onClick(view: View?) {
        when(action) {
            0 -> {
                val customizeSetting = activity.viewModel.setting.value
                val contentView = LayoutInflater.from(activity).inflate(R.layout.component_customize_battery_dialog,null)
                val allowMode = contentView.findViewById<View>(R.id.allow_mode)
                val exceptionMode = contentView.findViewById<View>(R.id.exception_mode)
                val allowModeTitle = allowMode.findViewById<RadioButton>(R.id.battery_dialog_radio_button)
                val exceptionTitle = exceptionMode.findViewById<RadioButton>(R.id.battery_dialog_radio_button)
                val seekBar = contentView.findViewById<SeekBar>(R.id.battery_timing_seek_bar)
                // The seek bar position is the stored customize time's index in
                // mCustomizeTimeArray plus one, and RadioDialogConfirmListener subtracts one to
                // read it back. For example, a time found at index 2 gives progress 3. A null
                // setting looks up 0, and a time missing from the array gives indexOf -1, so
                // progress becomes 0.
                seekBar.progress = activity.mCustomizeTimeArray.indexOf(customizeSetting?.customizeTime?.toInt() ?: 0) + 1
                allowMode.findViewById<TextView>(R.id.battery_mode_title).setText(R.string.battery_usage_allow_title)
                exceptionMode.findViewById<TextView>(R.id.battery_mode_title).setText(R.string.battery_usage_exception_title)
                allowMode.findViewById<TextView>(R.id.battery_mode_content).setText(R.string.battery_usage_allow_content)
                exceptionMode.findViewById<TextView>(R.id.battery_mode_content).setText(R.string.battery_usage_exception_content)
                val customizeMode = customizeSetting?.customizeMode
                // Only modes 0 and 1 preset the dialog, and mode 0 also disables the seek bar. For
                // a null setting or any other mode, both radio buttons and the seek bar keep their
                // layout state.
                if (customizeMode == 0) {
                    allowModeTitle.setChecked(true)
                    exceptionTitle.isChecked = false
                    seekBar.isEnabled = false
                } else if (customizeMode == 1) {
                    allowModeTitle.setChecked(false)
                    exceptionTitle.isChecked = true
                    seekBar.isEnabled = true
                }
                // The radio buttons get codes 0 and 1 and their rows get 2 and 3.
                // CareSettingClickListener passes 6, 7, 4 and 5 for the same views.
                val allowClick = BatteryModeClickListener(allowModeTitle, exceptionTitle, seekBar, 0)
                val exceptionClick = BatteryModeClickListener(allowModeTitle, exceptionTitle, seekBar, 1)
                allowModeTitle.setOnClickListener(allowClick)
                exceptionTitle.setOnClickListener(exceptionClick)
                allowMode.setOnClickListener(BatteryModeClickListener(allowModeTitle, exceptionTitle, seekBar, 2))
                exceptionMode.setOnClickListener(BatteryModeClickListener(allowModeTitle, exceptionTitle, seekBar, 3))
                val builder = CustomAlertDialogBuilder(activity)
                // The app label is formatted into the title resource and then rendered as HTML.
                val title = java.lang.String.format(activity.getString(R.string.background_dialog_title), *arrayOf(customizeSetting?.label))
                builder.message = Html.fromHtml(title, 0)
                builder.setSubtitle(R.string.battery_exception_subtitle)
                builder.setView(contentView)
                val dialog = builder.createDialog()
                // The cancel and accept buttons are wired only after createDialog, because both
                // listeners receive the dialog they close.
                contentView.findViewById<View>(R.id.buttonCancel).setOnClickListener(DismissClickListener(dialog, 0))
                // Action 0 makes the confirm listener treat the activity as
                // BatteryAppUsageActivity and save through SaveEntryCoroutine.
                contentView.findViewById<View>(R.id.buttonAccept).setOnClickListener(RadioDialogConfirmListener(allowModeTitle, activity, seekBar, dialog, 0))
            }
            // Actions 1 and 4 select mode 1, actions 2 and 5 mode 2, and actions 3 and 6 mode 0.
            // Any other action opens the system power-usage detail page for the setting's package,
            // and a null setting yields the URI package:null.
            1 -> activity.viewModel.setMode(1)
            2 -> activity.viewModel.setMode(2)
            3 -> activity.viewModel.setMode(0)
            4 -> activity.viewModel.setMode(1)
            5 -> activity.viewModel.setMode(2)
            6 -> activity.viewModel.setMode(0)
            else -> activity.startActivity(Intent("android.settings.VIEW_ADVANCED_POWER_USAGE_DETAIL").setData(Uri.parse("package:" + (activity.viewModel.setting.value?.packageName))))
        }
    }
}
