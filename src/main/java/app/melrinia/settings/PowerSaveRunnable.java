/*
 * Runnable that sets battery saver through the activity's static applyPowerSaveState helper.
 */
package app.melrinia.settings;

import android.os.PowerManager;

import com.motorola.melrinia.smartbackground.activity.BatterySaveActivity;

public final class PowerSaveRunnable implements Runnable {

    public final int mode;
    public final BatterySaveActivity activity;

    public PowerSaveRunnable(BatterySaveActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Mode 0 toggles: it reads the current state from PowerManager and passes the inverse, so
        // saver on passes false and saver off passes true. Any other mode always passes false.
        switch (mode) {
            case 0: {
                boolean enable = !activity.getApplication()
                        .getSystemService(PowerManager.class)
                        .isPowerSaveMode();
                BatterySaveActivity.applyPowerSaveState(activity, enable);
                break;
            }
            default: {
                BatterySaveActivity.applyPowerSaveState(activity, false);
                break;
            }
        }
    }
}
