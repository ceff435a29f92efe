package observer;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import app.accelerate.SmartLog;
import app.accelerate.receiver.MelriNiaReceiver;
import app.accelerate.util.BatteryUtils;
import app.accelerate.util.PreferenceUtils;
import app.battery3.SmartBackgroundController;

import com.motorola.android.provider.MotorolaSettings;

/**
 * Kind 3: the smart-background and sleep-mode switches seen by the controller. Smart background
 * on restricts the self-start of the listed apps, off lifts it; the sleep switch re-arms the sleep
 * alarms, or ends sleep mode when turned off.
 */
public final class SettingsObserver extends ContentObserver {
    public final Object owner;
    public final int kind;

    public SettingsObserver(Object owner, Handler handler, int kind) {
        super(handler);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        SmartBackgroundController controller = (SmartBackgroundController) owner;
        if (MotorolaSettings.Secure.getUriFor("melrinia_smartbackground_switch").equals(uri)) {
            boolean on = PreferenceUtils.isSmartBackgroundEnabled();
            SmartLog.debug("SmartBackgroundController", "smart background switch " + on);
            BatteryUtils.applySelfStartRestrictions(controller.context, on);
        } else if (MotorolaSettings.Secure.getUriFor("melrinia_sleep_mode_switch").equals(uri)) {
            boolean on = PreferenceUtils.isSleepModeEnabled();
            SmartLog.debug("SmartBackgroundController", "sleep mode switch " + on);
            if (on) {
                MelriNiaReceiver.updateNextSleepModeAlarm(controller.context);
            } else {
                MelriNiaReceiver.processEndSleepMode(controller.context);
            }
        }
    }
}
