/*
 * Finds each package's latest usage-event timestamp in a time range. It queries UsageStatsManager
 * in batches of three hours or less and merges the batches by maximum. While scanning, it marks
 * class and package pairs whose foreground and background events fall within 1 ms of each other,
 * and drops their events. The ignore sets persist across calls until clearIgnored runs. Nothing is
 * queried without usage-stats access.
 */
package app.battery2;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

import app.accelerate.SmartLog;
import app.accelerate.TaggedLogger;

import com.motorola.mya.performance.database.bean.BatteryUsageEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class UsageMapper {

    public final static TaggedLogger logger = SmartLog.newLogger("UsageHelper");
    public final Context context;
    public final UsageStatsManager usageStatsManager;
    /**
     * These sets are filled by processBatch. Each holds classes or packages separately rather than
     * as pairs.
     */
    public final HashSet ignoredPackages, ignoredClasses;

    public UsageMapper(Context context) {
        this.context = context;
        this.usageStatsManager = (UsageStatsManager) context
                .getSystemService(Context.USAGE_STATS_SERVICE);
        this.ignoredPackages = new HashSet();
        this.ignoredClasses = new HashSet();
    }

    /**
     * If the app-op mode is default, the manifest PACKAGE_USAGE_STATS grant decides. Otherwise
     * only MODE_ALLOWED counts.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context
                .getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName());
        boolean granted;
        if (mode == AppOpsManager.MODE_DEFAULT) {
            granted = (context.checkCallingOrSelfPermission(
                    android.Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED);
        } else {
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        }
        logger.warn("hasUsageStatsPermission " + granted);
        return granted;
    }

    public void clearIgnored() {
        if (ignoredPackages != null) ignoredPackages.clear();
        if (ignoredClasses != null) ignoredClasses.clear();
    }

    /**
     * Returns null without permission and an empty map when start is not before end. For example,
     * 0 to 7 hours runs [0,3h), [3h,6h) and [6h,7h). Each package keeps the largest timestamp seen
     * across batches.
     */
    public HashMap collectMaxTimes(long start, long end) {
        synchronized (this) {
            if (!hasUsageStatsPermission(this.context)) return null;
            // 3 hours, which is 10800000 ms.
            long batchMax = 3 * 60 * 60 * 1000;
            HashMap maxTimeList = new HashMap();
            long batchStart = start;
            while (batchStart < end) {
                long batchEnd = Math.min(batchStart + batchMax, end);
                logger.info("Processing batch: " + batchStart + " to " + batchEnd + " size = " + maxTimeList.size());
                HashMap result = processBatch(batchStart, batchEnd);
                // A batch whose query returned null adds nothing, and the loop moves on.
                if (result != null) {
                    for (Map.Entry<String, Long> entry : (Set<Map.Entry<String, Long>>) result.entrySet()) {
                        String packageName = entry.getKey();
                        long currentTime = entry.getValue();
                        maxTimeList.compute(packageName, new MaxTimeMerger(currentTime));
                    }
                }
                batchStart = batchEnd;
            }
            return maxTimeList;
        }
    }

    public HashMap processBatch(long start, long end) {
        UsageEvents usageEvents = this.usageStatsManager.queryEvents(start, end);
        if (usageEvents == null) {
            logger.warn("processBatch null");
            return null;
        }
        UsageEvents.Event event = new UsageEvents.Event();
        ArrayList eventList = new ArrayList();
        HashMap lastResumeMap = new HashMap();
        boolean hasInvalid = false;
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);
            // Events without a class are skipped. So are events whose class and package both
            // appear in the ignore sets, even if they were flagged in different pairs.
            if (event.getClassName() == null
                    || (this.ignoredClasses.contains(event.getClassName())
                    && this.ignoredPackages.contains(event.getPackageName()))) continue;
            BatteryUsageEvent currentEvent = new BatteryUsageEvent(event.getPackageName(),
                    event.getClassName(), event.getTimeStamp(), event.getEventType());
            eventList.add(currentEvent);
            // A background event is matched only to the most recent foreground event of the same
            // package.
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                 BatteryUsageEvent lastEvent = (BatteryUsageEvent)
                                 lastResumeMap.get(event.getPackageName());
                if (lastEvent != null) {
                    if (TextUtils.equals(event.getClassName(), lastEvent.mClass)) {
                        long timeInterval = event.getTimeStamp() - lastEvent.mTimeStamp;
                        // A gap of 0 or 1 ms counts as an instant bounce. For example, foreground
                        // at 1000 and background at 1001 drops both events and flags the pair.
                        if (timeInterval >= 0 && timeInterval <= 1){
                            logger.warn("PackageName = " + event.getPackageName()
                                    + ", ClassName = " + event.getClassName()
                                    + ", timeInterval = " + timeInterval);
                            eventList.remove(lastEvent);
                            eventList.remove(currentEvent);
                            this.ignoredClasses.add(event.getClassName());
                            this.ignoredPackages.add(event.getPackageName());
                            hasInvalid = true;
                        }
                    }
                }
            } else if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                lastResumeMap.put(event.getPackageName(), currentEvent);
            }
        }

        HashMap result = new HashMap();
        for (BatteryUsageEvent ev : (ArrayList<BatteryUsageEvent>)eventList) {
            // Once a pair is flagged, this pass also drops that pair's events recorded before the
            // flag was set.
            if (hasInvalid && (this.ignoredClasses.contains(ev.mClass)
                    && this.ignoredPackages.contains(ev.mPackage))) continue;
            // Every kept event type counts, and a package's entry ends up holding its latest
            // timestamp in the batch.
            if (result.containsKey(ev.mPackage)) {
                long existingEventTime = (long) result.get(ev.mPackage);
                if (existingEventTime < ev.mTimeStamp) {
                    result.put(ev.mPackage, ev.mTimeStamp);
                }
            } else {
                result.put(ev.mPackage, ev.mTimeStamp);
            }
        }

        logger.info("processBatch ret size = " + result.size());
        return result;
    }
}
