package app.melrinia.settings;

import android.content.Context;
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
                break;
            }
            default: {
                Context context = (Context) a;
                ComponentRequest req = (ComponentRequest) b;

                // Captured before the flip, so it equals the new pending. A request that was true
                // writes 0.
                boolean mode = !req.pending;
                req.pending = !req.pending;

                // Without the permission the write is skipped, but pending has already flipped.
                if (BatteryUtils.hasWriteSecureSettingsPermission(context)) {
                    Settings.Global.putInt(
                            context.getContentResolver(),
                            "low_power_sticky_auto_disable_enabled",
                            mode ? 1 : 0
                    );
                }
                break;
            }
        }
    }
}
