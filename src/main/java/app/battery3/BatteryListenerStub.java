/*
 * Receives hourly battery results over Binder and passes them to the shared
 * SmartBackgroundController. onTransact unpacks transaction code 1 into an HourlyResult and calls
 * onHourlyResult, which ignores the result in CTS mode. When the smart background preference is
 * off or usage stats permission is missing, the result is flagged with mWarningState and handed to
 * the controller at once. Otherwise an optional foreground check is queued and the result is
 * posted to the controller's handler.
 */
package app.battery3;

import app.accelerate.ForegroundCheckTask;
import app.accelerate.SmartLog;
import app.executor.TaskExecutor;
import app.accelerate.util.InstanceHolder;
import app.accelerate.util.PreferenceUtils;
import app.melrinia.core.DispatchRunnable;
import app.melrinia.util.MelriNiaHelper;
import app.battery2.HourlyResult;
import app.battery2.UsageMapper;

import battery.service.internal.BatteryListener;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.motorola.internal.batterycare.MotoBatteryCareManager;

/**
 * battery service 로부터 시간별 결과를 통보받는 리스너 Binder.
 */
public final class BatteryListenerStub extends Binder implements BatteryListener {
    public BatteryListenerStub(SmartBackgroundController controller) {
        this.controller = controller;
        // Registering the descriptor lets queryLocalInterface with the same string return this
        // object in-process, and onTransact checks incoming calls against the same string.
        this.attachInterface(this, "com.motorola.mya.performance.service.battery.IMayaBatteryListener");
        return;
    }

    public final SmartBackgroundController controller;

    @Override
    public void onHourlyResult(HourlyResult result) {
        if (InstanceHolder.instance.isCtsMode()) {
            SmartLog.warn("SmartBackgroundController", "in cts mode");
        } else {
            SmartBackgroundController controller = this.controller;
            // Preferences are initialised with the controller's context before the enabled flag is
            // read.
            PreferenceUtils.init(controller.context);
            if (!PreferenceUtils.isSmartBackgroundEnabled() || !UsageMapper.hasUsageStatsPermission(controller.context)) {
                SmartLog.warn("SmartBackgroundController", "Is SmartBackgroundEnable false so return!");
                // The warning flag is set before the hand-off, so the controller sees a disabled
                // or unpermitted state on this same thread, with nothing posted.
                result.mWarningState = true;
                controller.handleHourlyResult(result);
            } else {
                // The foreground check runs only when the system feature flag is set and the
                // battery care version is 5 or higher.
                if (MelriNiaHelper.getSystemResourceBoolean("feature_restrict_foreground_enable") && MotoBatteryCareManager.getCurrentVersion() >= 5) {
                    ForegroundCheckTask task = new ForegroundCheckTask(4);
                    TaskExecutor.instance.execute(task);
                }
                // Posting hands the result to the controller's handler thread instead of
                // processing it on the calling Binder thread.
                controller.handler.post(new DispatchRunnable(6, this, result));
            }
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
        if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            // A descriptor mismatch makes enforceInterface throw a SecurityException before any
            // argument is read.
            data.enforceInterface("com.motorola.mya.performance.service.battery.IMayaBatteryListener");
        }
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString("com.motorola.mya.performance.service.battery.IMayaBatteryListener");
            return true;
        }
        switch (code) {
            case 1: {
                HourlyResult _arg0;
                // A nonzero leading int means a parcelled HourlyResult follows, and zero yields
                // null.
                if ((0 != data.readInt())) {
                    _arg0 = HourlyResult.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                this.onHourlyResult(_arg0);
                return true;
            }
            default: {
                // Other codes fall back to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
