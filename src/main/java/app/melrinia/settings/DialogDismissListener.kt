/*
 * Brings the switch and its layout back in line with smartBackgroundEnabled when a dialog closes;
 * a null value counts as off.
 */
package app.melrinia.settings

import android.content.DialogInterface
import com.motorola.melrinia.smartbackground.activity.BackgroundSettingActivity

class DialogDismissListener(private val activity: BackgroundSettingActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        val bool = activity.viewModel.smartBackgroundEnabled.value == true
        activity.mSmartBackgroundSwitch.isChecked = bool
        activity.mLayoutSwitch.isSelected = bool
    }
}
