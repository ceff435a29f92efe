package app.battery2;

import accelerate.MelriNiaUtils;

import android.app.Application;

import app.accelerate.SmartLog;
import app.accelerate.TaggedLogger;

import app.holder.AppHolder;
import app.melrinia.time.TimeUtils;

/**
 * Combines the three drain detectors into one hourly result, cached until the clock enters a new
 * hour.
 */
public final class BatteryEngine implements ResultProvider {
    public static BatteryEngine instance;
    public final Object alwaysChecker;
    public final Cloneable cache;
    public final Object logger;
    public final Object rapidChecker;
    public final Object repository;
    public final Object uselessChecker;

    /**
     * All three detectors share one UsageHelper, which refreshCache also uses to clear its ignored
     * state after a run.
     */
    public BatteryEngine(Application context) {
        this.logger = SmartLog.newLogger("BatteryEngine");
        // The cache is stamped with the raw current time, not an hour start. That makes the first
        // getResult refresh, unless the clock is exactly on the hour.
        this.cache = new HourlyResult(System.currentTimeMillis());
        UsageMapper usageHelper = new UsageMapper(context);
        this.repository = usageHelper;

        DrainDetector detector = new DrainDetector(context, usageHelper, 2);
        detector.logger = SmartLog.newLogger("UselessDrain");
        this.uselessChecker = detector;

        detector = new DrainDetector(context, usageHelper, 1);
        detector.logger = SmartLog.newLogger("RapidDrain");
        this.rapidChecker = detector;

        detector = new DrainDetector(context, usageHelper, 0);
        detector.logger = SmartLog.newLogger("AlwaysDrain");
        this.alwaysChecker = detector;
    }
    
    /**
     * The shared instance is created on first use from the AppHolder application.
     */
    public static BatteryEngine getInstance() {
        if (instance == null) {
            instance = new BatteryEngine((Application) AppHolder.getInstance().application);
        }
        return instance;
    }
    
    @Override
    public HourlyResult getResult() {
        // The check compares hour starts. Any call made in a new hour triggers a full detection
        // run before returning.
        if (((HourlyResult) this.cache).hourTime != TimeUtils.hourStart(System.currentTimeMillis())) {
            this.refreshCache();
        }
        ((TaggedLogger) this.logger).info("getLastResult abnormalApps = " + ((HourlyResult) this.cache).abnormalApps.size());
        // The clone is taken under the same lock refreshCache holds, so a caller never copies a
        // half-rebuilt cache.
        synchronized((HourlyResult)this.cache) {
            return ((HourlyResult) this.cache).clone();
        }
    }
    
    /**
     * All three detectors run inside the cache lock, so getResult waits for the whole rebuild. The
     * results are appended in useless, rapid, then always order.
     */
    public void refreshCache() {
        synchronized (cache) {
            UsageMapper usageHelper;
            HourlyResult result = ((DrainDetector) uselessChecker).detect();
            HourlyResult result2 = ((DrainDetector) rapidChecker).detect();
            HourlyResult result3 = ((DrainDetector) alwaysChecker).detect();
            if ((usageHelper = (UsageMapper) repository) != null) {
                usageHelper.clearIgnored();
            }
            ((HourlyResult) cache).hourTime = -1L;
            ((HourlyResult) cache).abnormalApps.clear();
            ((HourlyResult) cache).mWarningState = false;
            ((HourlyResult) cache).hourTime = TimeUtils.hourStart(System.currentTimeMillis());
            ((HourlyResult) cache).append(result);
            ((HourlyResult) cache).append(result2);
            ((HourlyResult) cache).append(result3);
            ((TaggedLogger) logger).info("search mCache.hourTime = " + MelriNiaUtils.formatDate(((HourlyResult) cache).hourTime));
        }
        long l = ((HourlyResult) cache).hourTime;
    }
}
