/*
 * Handles a dialog button that decides the smart background setting. The constructor overload used
 * sets the mode. Mode 0 posts false and closes the dialog. Mode 1 closes the dialog, then either
 * turns the feature on when usage access is granted or opens the system usage access screen.
 */
package app.melrinia.settings

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import app.accelerate.util.PreferenceUtils
import app.battery2.UsageMapper
import com.motorola.melrinia.smartbackground.activity.BackgroundSettingActivity

class UsageAccessClickListener : View.OnClickListener {
    private val mode: Int
    private val activity: BackgroundSettingActivity
    val dialog: AlertDialog

    /**
     * Passing the activity before the dialog selects mode 0; the reverse order at the next
     * constructor selects mode 1.
     */
    constructor(activity: BackgroundSettingActivity, dialog: AlertDialog) {
        mode = 0
        this.activity = activity
        this.dialog = dialog
    }

    constructor(dialog: AlertDialog, activity: BackgroundSettingActivity) {
        mode = 1
        this.dialog = dialog
        this.activity = activity
    }

    override fun onClick(v: View?) {
        val dialog = this.dialog
        val activity = this.activity
        if (mode == 0) {
            activity.viewModel.smartBackgroundEnabled.postValue(false)
            dialog.dismiss()
        } else {
            dialog.dismiss()
            // When usage access is granted, the value is posted to the LiveData and also stored in
            // preferences; init runs before the setter.
            if (UsageMapper.hasUsageStatsPermission(activity)) {
                activity.viewModel.smartBackgroundEnabled.postValue(true)
                PreferenceUtils.init(activity)
                PreferenceUtils.setSmartBackgroundEnabled(true)
            } else {
                // The activity receives the result back under request code 1000, and the setting
                // is not turned on here.
                activity.startActivityForResult(Intent("android.settings.USAGE_ACCESS_SETTINGS", Uri.parse("package:" + activity.packageName)), 1000)
            }
        }
    }
}
