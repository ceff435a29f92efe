package app.apps;

import android.app.ActivityManager;
import android.content.Context;

import app.accelerate.SmartLog;
import app.accelerate.store.BatteryDataHelper;
import app.accelerate.util.BatteryUtils;
import app.battery2.AbnormalFlag;
import app.melrinia.util.MelriNiaHelper;

import com.motorola.melrinia.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import power.whitelist.ForegroundServiceRecord;

/**
 * Foreground services running on the device, and what happens to one that ran too long.
 */
public final class ForegroundServiceManager {
    public static final ForegroundServiceManager instance = new ForegroundServiceManager();

    public Object context;
    public Object powerManager;

    public ForegroundServiceManager() {
        Context appContext = BaseApplication.getAppContext();
        this.context = appContext;
        this.powerManager = appContext == null ? null : appContext.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * One record per app (uid and package) with a started foreground service; activeSince is on
     * the elapsedRealtime clock.
     */
    public static ArrayList<ForegroundServiceRecord> getForegroundServices(Context context) {
        ArrayList<ForegroundServiceRecord> records = new ArrayList<>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am == null ? null : am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return records;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (!info.foreground || info.service == null) {
                continue;
            }
            ForegroundServiceRecord record = new ForegroundServiceRecord(info.uid, info.activeSince, info.service.getPackageName());
            if (!records.contains(record)) {
                records.add(record);
            }
        }
        return records;
    }

    /**
     * Stops the app of a timed-out foreground service ("Foreground kill") and records it as type
     * FOREGROUND, with the bit of its foreground type as flag; the reminder reads these records.
     */
    public void handleTimeout(ForegroundServiceRecord record) {
        Context ctx = (Context) context;
        boolean running = BatteryUtils.isAppRunning(ctx, record.pkgName, record.uid, false);
        MelriNiaHelper.forceStopApp(ctx, record.pkgName, record.uid, 5);
        SmartLog.debug("ForegroundServiceManager", "handleTimeout " + record.pkgName + " type " + record.foreType);
        BatteryDataHelper.getInstance(ctx).insertRecord(record.pkgName, record.uid,
                AbnormalFlag.FOREGROUND.bitValue, 1 << record.foreType, null, running ? 9 : 8);
    }
}
