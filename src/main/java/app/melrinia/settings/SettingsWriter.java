/*
 * Applies a toggled schedule option to global system settings and flips the ComponentRequest's
 * pending flag on each call. Writes happen only when the app holds the secure-settings write
 * permission; without it the flag still flips but nothing is stored.
 */
package app.melrinia.settings;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

import java.util.function.BiConsumer;

import app.accelerate.SmartLog;
import z2.ComponentRequest;
import app.accelerate.util.BatteryUtils;

public final class SettingsWriter implements BiConsumer {

    public final int mode;

    public SettingsWriter(int mode) {
        this.mode = mode;
    }

    @Override
    public void accept(Object a, Object b) {
        switch (mode) {
            case 0: {
                Context context = (Context) a;
                ComponentRequest req = (ComponentRequest) b;

                req.pending = !req.pending;
                SmartLog.debug("ScheduleReminderActivity", "accept setScheduleModeEnable = " + req.pending);
                // On: battery saver turns on at the device's low-battery warning level; off: level 0.
                if (BatteryUtils.hasWriteSecureSettingsPermission(context)) {
                    // A value of 0 selects the platform's percentage-based automatic trigger,
                    // which low_power_trigger_level then configures.
                    Settings.Global.putInt(context.getContentResolver(), "automatic_power_save_mode", 0);
                    Settings.Global.putInt(context.getContentResolver(), "low_power_trigger_level", req.pending
                            ? Resources.getSystem().getInteger(com.android.internal.R.integer.config_lowBatteryWarningLevel) : 0);
                }
                break;
            }
            default: {
                Context context = (Context) a;
                ComponentRequest req = (ComponentRequest) b;

                // This is read before the flip, so it equals the new flag. For example, pending
                // false gives enable true, writes 1, and leaves pending true.
                boolean enable = !req.pending;
                req.pending = !req.pending;

                if (BatteryUtils.hasWriteSecureSettingsPermission(context)) {
                    Settings.Global.putInt(
                            context.getContentResolver(),
                            "low_power_sticky_auto_disable_enabled",
                            enable ? 1 : 0
                    );
                }
                break;
            }
        }
    }
}
