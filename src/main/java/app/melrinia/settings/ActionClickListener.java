/*
 * Handles a click in one of two ways, chosen by the mode fixed at construction. The three
 * collaborators are stored as plain Objects and cast only inside onClick. Mode 0 closes a checkbox
 * dialog: it records the checkbox as a preference, turns the activity's extreme saver off and
 * dismisses the dialog. Any other mode passes an item to an adapter's listener and flips that
 * row's switch. Objects that don't match the mode fail with ClassCastException on the first click,
 * not at construction.
 */
package app.melrinia.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import com.motorola.melrinia.smartbackground.activity.BatterySaveActivity;

import app.accelerate.SmartLog;
import app.batteryusage.ui.SwitchViewHolder;
import z2.ComponentRequest;
import app.accelerate.util.PreferenceUtils;

public final class ActionClickListener implements View.OnClickListener {

    public final int mode;
    public final Object owner;
    public final Object checkBox;
    public final Object dialog;

    public ActionClickListener(Object owner, Object checkBox, Object dialog, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.checkBox = checkBox;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            // Mode 0 expects a BatterySaveActivity, a CheckBox and an AlertDialog.
            case 0: {
                CheckBox checkBox = (CheckBox) this.checkBox;
                boolean showAgain = checkBox.isChecked();
                SmartLog.i("BatterySaveActivity", "checkBox isChecked = " + showAgain);

                BatterySaveActivity activity = (BatterySaveActivity) this.owner;
                // The stored value is the inverse of the box, so a ticked box stores false and an
                // unticked one stores true.
                PreferenceUtils.putBoolean2("show_extreme_dialog_again", !showAgain);

                activity.setExtremeSaverEnabled(false);
                ((AlertDialog) dialog).dismiss();
                break;
            }
            default: {
                // Other modes expect a ScheduleSettingsAdapter, a ComponentRequest and a
                // SwitchViewHolder. With no listener set, the click is ignored and the switch keeps
                // its state.
                ScheduleSettingsAdapter holder = (ScheduleSettingsAdapter) this.owner;
                if (holder.listener != null) {
                    holder.listener.onItemClickListener((ComponentRequest) checkBox);
                    CompoundButton checkable = ((SwitchViewHolder) dialog).getSwitchView();
                    // The switch is flipped only after the listener has run, so the listener sees
                    // the state from before the toggle.
                    checkable.setChecked(!checkable.isChecked());
                }
                break;
            }
        }
    }
}
