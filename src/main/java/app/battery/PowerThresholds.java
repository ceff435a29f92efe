/*
 * Holds drain thresholds per package, plus fallback values, loaded once from a content provider
 * the first time getInstance runs. Each provider row gives a key, an optional package and a value.
 * set copies the recognised keys into the matching BatteryStats and ignores the rest. getThreshold
 * looks in the package's stats first and falls back to the defaults when the package has none, or
 * when its stats give negative infinity for the key. A failed query is only logged and leaves the
 * constructor values in place.
 */
package app.battery;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.accelerate.SmartLog;
import app.holder.AppHolder;

import com.motorola.mya.performance.database.contract.CommonProviderContract;

import java.util.HashMap;

/**
 * Drain thresholds of the detectors: the policy_threshold rows of battery_sys.db (served by
 * CommonProvider), per package or, with no package name, for every app; keys without a row keep the
 * defaults below. The windows are in seconds, the rapid threshold in mAh per hour.
 */
public final class PowerThresholds {
    /**
     * Written only inside the synchronized getInstance.
     */
    public static PowerThresholds instance;

    /**
     * 86400 s is 24 hours, 43200 s is 12 hours and 10800 s is 3 hours.
     */
    public int alwaysWindowSeconds = 86400;
    public int startWindowSeconds = 43200;
    public int quickWindowSeconds = 10800;
    public double rapidDrainThreshold = 100.0D;

    /**
     * Fallback stats. Constructor values apply until a provider row without a package overrides
     * them.
     */
    public final BatteryStats defaults = new BatteryStats();
    /**
     * Stats for each package that has at least one provider row, created on that package's first
     * row.
     */
    public final HashMap<String, BatteryStats> packages = new HashMap<>();

    public PowerThresholds() {
        // Same floors as the hourly rows the detectors select (BatteryInfoDao.getAllUid).
        defaults.bgGpsMah = 1.0D;
        defaults.bgMobileRdMah = 1.0D;
        defaults.bgWifiMah = 1.0D;
        defaults.bgCpuMah = 2.0D;
        // compared with hourlyWakeLockTime, which is in milliseconds
        defaults.wakelockTimeSecond = 600000.0D;
        defaults.timeAppIdleSecond = 3600.0D;
    }

    /**
     * The whole load runs under the class lock, so a concurrent caller waits and never sees a
     * half-loaded instance. With no application context, load returns at once and only the
     * constructor values hold.
     */
    public static synchronized PowerThresholds getInstance() {
        if (instance == null) {
            instance = new PowerThresholds();
            instance.load((Context) AppHolder.getInstance().application);
        }
        return instance;
    }

    public void load(Context context) {
        if (context == null) {
            return;
        }
        // try-with-resources closes the cursor. A null cursor is handled by the loop condition,
        // which then ends at once.
        try (Cursor cursor = context.getContentResolver().query(CommonProviderContract.PolicyThreshold.CONTENT_URI,
                new String[]{"key", "packageName", "value"}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String pkg = cursor.getString(1);
                // A null or empty package targets the defaults. For example, the row
                // ("bg_cpu_mah", "", 3.0) raises defaults.bgCpuMah from 2.0 to 3.0. Any other
                // package gets its own BatteryStats on its first row.
                BatteryStats stats = TextUtils.isEmpty(pkg) ? defaults : packages.computeIfAbsent(pkg, k -> new BatteryStats());
                set(stats, cursor.getString(0), cursor.getDouble(2));
            }
        } catch (Exception e) {
            SmartLog.warn("PowerThresholds", "policy_threshold unavailable: " + e.getMessage());
        }
    }

    /**
     * Null and unknown keys change nothing. If a key repeats for the same target, the later row
     * wins.
     */
    private static void set(BatteryStats stats, String key, double value) {
        if (key == null) {
            return;
        }
        switch (key) {
            case "app_bg_total_mah": stats.appBgTotalMah = value; break;
            case "time_app_idle_second": stats.timeAppIdleSecond = value; break;
            case "bg_gps_mah": stats.bgGpsMah = value; break;
            case "bg_mobile_rd_mah": stats.bgMobileRdMah = value; break;
            case "bg_wifi_mah": stats.bgWifiMah = value; break;
            case "wakelock_time_second": stats.wakelockTimeSecond = value; break;
            case "bg_cpu_mah": stats.bgCpuMah = value; break;
            default: break;
        }
    }

    /**
     * A null package skips the map. A package whose stats leave this key at negative infinity also
     * reads the default, so a per-package row overrides only the keys it names.
     */
    public double getThreshold(String packageName, String key) {
        BatteryStats stats = packageName == null ? null : packages.get(packageName);
        double value = stats == null ? Double.NEGATIVE_INFINITY : stats.getValue(key);
        return value == Double.NEGATIVE_INFINITY ? defaults.getValue(key) : value;
    }
}
