/*
 * Makes two radio buttons act as an exclusive pair and ties a seek bar to the second one. Each
 * click checks one button, unchecks the other, and enables the seek bar only while checkedOff is
 * the chosen button. The mode fixed at construction decides which button a click selects.
 */
package app.melrinia.settings;

import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;

public final class BatteryModeClickListener implements View.OnClickListener  {

    public final int mode;
    public final RadioButton checkedOn;
    public final RadioButton checkedOff;
    public final SeekBar seekBar;

    public BatteryModeClickListener(RadioButton checkedOn, RadioButton checkedOff, SeekBar seekBar, int mode) {
        this.mode = mode;

        this.checkedOn = checkedOn;
        this.checkedOff = checkedOff;
        this.seekBar = seekBar;
    }

    @Override
    public void onClick(View v) {
        // Modes 0, 2, 4 and 6 select checkedOn and disable the seek bar. Modes 1, 3, 5 and every
        // other value, negatives included, select checkedOff and enable it. For example, mode 4
        // leaves checkedOn ticked and the bar greyed out, while mode 9 falls to default and
        // enables the bar.
        switch (mode) {
            case 0: {
                checkedOn.setChecked(true);
                checkedOff.setChecked(false);
                seekBar.setEnabled(false);
                break;
            }
            case 1: {
                checkedOn.setChecked(false);
                checkedOff.setChecked(true);
                seekBar.setEnabled(true);
                break;
            }
            case 2: {
                checkedOn.setChecked(true);
                checkedOff.setChecked(false);
                seekBar.setEnabled(false);
                break;
            }
            case 3: {
                checkedOn.setChecked(false);
                checkedOff.setChecked(true);
                seekBar.setEnabled(true);
                break;
            }
            case 4: {
                checkedOn.setChecked(true);
                checkedOff.setChecked(false);
                seekBar.setEnabled(false);
                break;
            }
            case 5: {
                checkedOn.setChecked(false);
                checkedOff.setChecked(true);
                seekBar.setEnabled(true);
                break;
            }
            case 6: {
                checkedOn.setChecked(true);
                checkedOff.setChecked(false);
                seekBar.setEnabled(false);
                break;
            }
            default: {
                checkedOn.setChecked(false);
                checkedOff.setChecked(true);
                seekBar.setEnabled(true);
                break;
            }
        }
    }
}
