/*
 * Builds and shows an AlertDialog, then fills the message view and widens the dialog.
 */
package app.ui.dialog

import app.accelerate.SmartLog
import app.accelerate.util.BatteryUtils
import com.motorola.melrinia.R
import androidx.appcompat.app.AlertDialog

import android.content.Context
import android.widget.TextView

class CustomAlertDialogBuilder(context: Context) : DialogBuilder(context) {
    var message: CharSequence? = null

    override fun createDialog(): AlertDialog {
        // Shown before the message is set; a null view only logs an error.
        val d: AlertDialog = create()
        d.show()
        val message = this.message
        if (message != null) {
            val mView = view
            if (mView != null) {
                val textView = mView.findViewById<TextView>(R.id.message)
                textView.text = message
            } else {
                SmartLog.e2(TAG, "mView is null")
            }
        }
        // Clears any show listener once the dialog is already visible.
        d.setOnShowListener(null)
        BatteryUtils.setDialogWidth(d, context)
        return d
    }

    companion object {
        private const val TAG: String = "CustomAlertDialogBuilder"
    }
}
