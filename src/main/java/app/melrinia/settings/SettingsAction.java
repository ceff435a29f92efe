/*
 * Reacts to a settings switch being toggled. Each call flips the pending flag on the
 * ComponentRequest it receives and writes the matching secure setting as 1 or 0. The mode picks
 * the switch: 0 is sleep mode, which also enables or disables a scheduled job and sends a
 * broadcast; 1 is the reminder switch; any other value is the 5G-off switch.
 */
package app.melrinia.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.motorola.android.provider.MotorolaSettings;
import com.motorola.melrinia.BaseApplication;
import com.motorola.melrinia.accelerate.receiver.AccelerateInitReceiver;
import com.motorola.melrinia.services.TrainAndPredictJobService;

import java.util.Objects;
import java.util.function.BiConsumer;

import app.base.BaseActivity;
import app.executor.TaskExecutor;
import reminder.ReminderTask;
import z2.ComponentRequest;
import app.accelerate.util.PreferenceUtils;

public final class SettingsAction implements BiConsumer {

    public final BaseActivity host;
    public final int mode;

    public SettingsAction(BaseActivity host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void accept(Object a, Object b) {
        switch (mode) {
            case 0: {
                Context context = (Context) a;
                ComponentRequest req = (ComponentRequest) b;
                // The flag is flipped before anything is written, so the setting, the job and the
                // broadcast all follow the new state. If the app context is null, requireNonNull
                // throws after the flag has already changed.
                req.pending = !req.pending;
                Context appContext = BaseApplication.getAppContext();
                Objects.requireNonNull(appContext);
                MotorolaSettings.Secure.putInt(appContext.getContentResolver(),
                        "melrinia_sleep_mode_switch", req.pending ? 1 : 0);

                TrainAndPredictJobService.setJobEnabled(context, req.pending);
                if (req.pending) {
                    // Turning on sends an explicit broadcast to AccelerateInitReceiver and queues
                    // a ReminderTask with mode 1. Turning off sends an action-only broadcast with
                    // no component. Both broadcasts reach only receivers that hold the accelerate
                    // permission.
                    Intent intent = new Intent("com.motorola.melrinia.TURN_ON_BATTERY_MODE_ACTION")
                            .setComponent(new ComponentName(context, AccelerateInitReceiver.class));
                    context.sendBroadcast(intent, "com.motorola.melrinia.permission.ACCELERATE_BROADCAST");
                    TaskExecutor.INSTANCE.execute(new ReminderTask(context, 1));
                } else {
                    Intent intent = new Intent("com.motorola.melrinia.TURN_OFF_BATTERY_MODE_ACTION");
                    context.sendBroadcast(intent, "com.motorola.melrinia.permission.ACCELERATE_BROADCAST");
                }
                break;
            }
            case 1: {
                ComponentRequest req = (ComponentRequest) b;
                req.pending = !req.pending;
                Context appContext = BaseApplication.getAppContext();
                Objects.requireNonNull(appContext);
                MotorolaSettings.Secure.putInt(appContext.getContentResolver(),
                        "melrinia_reminder_switch", req.pending ? 1 : 0);
                break;
            }
            default: {
                ComponentRequest req = (ComponentRequest) b;
                req.pending = !req.pending;

                // Unlike modes 0 and 1, the value written here comes from the stored 5G preference
                // rather than the flipped flag: 1 when the preference reports not enabled, 0 when
                // it reports enabled.
                int value = !PreferenceUtils.isTurnOff5gEnabled() ? 1 : 0;
                Context appContext = BaseApplication.getAppContext();
                Objects.requireNonNull(appContext);
                MotorolaSettings.Secure.putInt(appContext.getContentResolver(),
                        "melrinia_turn_off_5g_switch", value);
                break;
            }
        }
    }
}
