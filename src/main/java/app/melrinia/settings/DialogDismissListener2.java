/*
 * Closes an AlertDialog when a view is clicked, logging first in some modes.
 */
package app.melrinia.settings;

import android.view.View;

import app.accelerate.SmartLog;
import androidx.appcompat.app.AlertDialog;

public final class DialogDismissListener2 implements View.OnClickListener {

    public final int mode;
    public final AlertDialog dialog;

    public DialogDismissListener2(AlertDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Mode 0 dismisses without logging. Any other value logs a "got it" line under the
        // battery-save tag and then dismisses, as the learn-more dialog's button does with mode 1.
        switch (mode) {
            case 0: {
                dialog.dismiss();
                break;
            }
            default: {
                SmartLog.i("BatterySaveActivity", "got it");
                dialog.dismiss();
                break;
            }
        }
    }
}
