package app.melrinia.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.motorola.melrinia.smartbackground.activity.BatterySaveActivity;

import app.accelerate.util.BatteryUtils;

/**
 * BatterySaveActivity's receiver: a power-save change re-reads the saver switch; plugging in or
 * out enables the switch only on battery, as onResume does.
 */
public final class PowerStateReceiver extends BroadcastReceiver {
    public final BatterySaveActivity activity;

    public PowerStateReceiver(BatterySaveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.os.action.POWER_SAVE_MODE_CHANGED".equals(intent.getAction())) {
            activity.syncPowerSaveSwitch();
        } else {
            activity.setBatterySaverEnabled(!BatteryUtils.isPluggedIn(context));
        }
    }
}
