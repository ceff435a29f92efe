/*
 * Resizes a dialog button when the dialog is shown. Mode 0 resizes the negative button; any other
 * mode resizes the positive button and recolours it. The pixel dimension is divided by
 * scaledDensity to get sp and rounded to the nearest whole value.
 */
package app.melrinia.settings

import android.content.DialogInterface
import com.motorola.melrinia.R
import com.motorola.melrinia.smartbackground.activity.BackgroundSettingActivity
import androidx.appcompat.app.AlertDialog

class DialogShowListener(
    private val dialog: AlertDialog,
    private val activity: BackgroundSettingActivity,
    private val mode: Int
) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        val dialog = this.dialog
        val activity = this.activity
        if (mode == 0) {
            // For example, 44 px at scaledDensity 3.0 gives 14.67 sp, and adding 0.5 then
            // truncating gives 15; 43 px gives 14.33 plus 0.5, which truncates to 14.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).textSize = ((activity.resources.getDimension(R.dimen.bdi_dialog_btn_text_size) / activity.resources.displayMetrics.scaledDensity) + 0.5f).toInt().toFloat()
        } else {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).apply {
                this.textSize = ((activity.resources.getDimension(R.dimen.bdi_dialog_btn_text_size) / activity.resources.displayMetrics.scaledDensity) + 0.5f).toInt().toFloat()
                setTextColor(activity.getColor(R.color.applied_btn_enable))
            }
        }
    }
}
