package app.battery2;

import android.util.SparseArray;

import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo;

import java.util.Set;

/**
 * Shared state of the drain detectors: the application, the usage helper and the uids never
 * reported (enabled keyboards).
 */
public abstract class BaseDrainChecker {
    public Object context;
    public Object usageHelper;
    public Set<Integer> ignoredUids;

    public boolean isIgnored(int uid) {
        return ignoredUids != null && ignoredUids.contains(uid);
    }

    /**
     * Appends every entry of the array to the result; their searchType is set by countAppBattery.
     */
    public void addAbnormal(HourlyResult result, SparseArray<BatteryHourlyCountInfo> abnormals) {
        if (abnormals == null) {
            return;
        }
        for (int i = 0; i < abnormals.size(); i++) {
            result.abnormalApps.add(abnormals.valueAt(i));
        }
    }
}
