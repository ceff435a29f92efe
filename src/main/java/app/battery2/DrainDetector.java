/*
 * Finds apps whose background battery use counts as abnormal for the current hour, in one of three
 * modes fixed at construction. Mode 0 flags uids the repository returns for a long window that
 * show no recorded usage, mode 1 takes the current hour's rapid-drain rows, and any other mode
 * checks apps that have sat idle. The constructor collects the uids of enabled input methods into
 * ignoredUids. detect queries BatteryInfoRepository, drops uids for which isIgnored holds, counts
 * battery data per uid and passes the flagged entries to addAbnormal on a fresh HourlyResult.
 * filterAbnormal compares hourly figures with thresholds looked up by package and zeroes those
 * that stay within them.
 */
package app.battery2;

import accelerate.MelriNiaUtils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import app.accelerate.SmartLog;
import app.accelerate.TaggedLogger;
import app.battery.PowerThresholds;

import app.common.PackageUidRegistry;
import app.holder.AppHolder;
import app.melrinia.time.TimeUtils;

import com.motorola.mya.performance.database.BatteryInfoRepository;
import com.motorola.mya.performance.database.BatteryInfoTable;
import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class DrainDetector extends BaseDrainChecker {
    /**
     * Assigned by the creator after construction; detect and filterAbnormal write to it without a
     * null check, so it must be set before either runs.
     */
    public TaggedLogger logger;
    /**
     * Selects the detect branch: 0 and 1 have their own cases, and any other value runs the
     * default idle-app check.
     */
    public final int mode;

    /**
     * The context parameter is stored, but the input-method lookup below uses the application held
     * by AppHolder.
     */
    public DrainDetector(Application context, UsageMapper usageHelper, int mode) {
        this.mode = mode;
        this.context = context;
        this.usageHelper = usageHelper;
        PackageUidRegistry registry = PackageUidRegistry.instance;
        HashSet<String> imePackages;
        // The enabled input methods are read while holding the PackageUidRegistry class lock; a
        // null list from the system leaves the set empty.
        synchronized (PackageUidRegistry.class) {
            Context appContext = (Application) AppHolder.getInstance().application;
            imePackages = new HashSet<>();
            List<InputMethodInfo> enabledInputMethods = ((InputMethodManager) appContext.getSystemService("input_method"))
                    .getEnabledInputMethodList();
            if (enabledInputMethods != null) {
                for (InputMethodInfo inputMethodInfo : enabledInputMethods) {
                    imePackages.add(inputMethodInfo.getPackageName());
                }
            }
        }
        // uids of the enabled input methods
        HashSet<Integer> imeUids = new HashSet<>(imePackages.size());
        for (String pkgName : imePackages) {
            ApplicationInfo entry = PackageUidRegistry.getInstance().findEntry(pkgName);
            // A package the registry cannot find becomes uid -1, so several unknown packages
            // collapse into one -1 entry.
            imeUids.add(entry != null ? entry.uid : -1);
        }
        // Replaces whatever ignoredUids held, so the set reflects the input methods enabled when
        // this detector was created.
        this.ignoredUids = imeUids;
    }

    /**
     * Returns a new SparseArray keyed by uid that holds only the entries exceeding at least one
     * threshold. It also changes every checked entry in place: each metric at or below its
     * threshold is set to zero. Entries whose uid is negative or maps to no package name are
     * skipped entirely, neither returned nor logged.
     */
    public SparseArray filterAbnormal(SparseArray array) {
        BatteryHourlyCountInfo info;
        SparseArray<BatteryHourlyCountInfo> abnormals = new SparseArray();

        for(int i = 0; i < array.size(); ++i) {
            info = (BatteryHourlyCountInfo)array.valueAt(i);
            String packageName = null;
            // Only the first package of a shared uid is used, so its thresholds apply to every
            // package sharing that uid.
            if (info.uid >= 0) {
                String[] packageNames = ((Context)this.context).getPackageManager().getPackagesForUid(info.uid);
                if (packageNames != null && packageNames.length > 0) {
                    packageName = packageNames[0];
                }
            }

            if (!TextUtils.isEmpty(packageName)) {
                boolean isAbnormal = false;
                double gps = info.getAverageHourlyGpsPowerMah();
                // The key is assembled from parts, here bg_gps_mah. The comparison is strict, so
                // an average of 1.5 against a threshold of 1.5 is not abnormal and the hourly GPS
                // figure is zeroed.
                double threshold = PowerThresholds.getInstance().getThreshold(packageName, "bg_" + "gps" + "_mah");
                if (gps > threshold) {
                    isAbnormal = true;
                } else {
                    info.hourlyGpsPowerMah = 0.0D;
                }

                // Unlike the other metrics, wake-lock time is compared as the raw hourly value,
                // not an average, against a threshold keyed in seconds; staying within it zeroes
                // both the time and its power figure.
                double wakeLock = (double)info.hourlyWakeLockTime;
                double threshold2 = PowerThresholds.getInstance().getThreshold(packageName, "wakelock" + "_time" + "_second");
                if (wakeLock > threshold2) {
                    isAbnormal = true;
                } else {
                    info.hourlyWakeLockTime = 0L;
                    info.hourlyWakeLockPowerMah = 0.0D;
                }

                double mobileRadio = info.getAverageHourlyMobileRadioPowerMah();
                double threshold3 = PowerThresholds.getInstance().getThreshold(packageName, "bg_" + "mobile_rd" + "_mah");
                if (mobileRadio > threshold3) {
                    isAbnormal = true;
                } else {
                    info.hourlyMobileRadioPowerMah = 0.0D;
                }

                double wifi = info.getAverageHourlyWifiPowerMah();
                double threshold4 = PowerThresholds.getInstance().getThreshold(packageName, "bg_" + "wifi" + "_mah");
                if (wifi > threshold4) {
                    isAbnormal = true;
                } else {
                    info.hourlyWifiPowerMah = 0.0D;
                }

                double cpu = info.getAverageHourlyCpuPowerMah();
                double threshold5 = PowerThresholds.getInstance().getThreshold(packageName, "bg_" + "cpu" + "_mah");
                if (cpu > threshold5) {
                    isAbnormal = true;
                } else {
                    info.hourlyCpuPowerMah = 0.0D;
                }

                if (isAbnormal) {
                    // Keyed by the entry's own uid, not by the key it had in the input array.
                    abnormals.put(info.uid, info);
                }

                if (SmartLog.debug) {
                    TaggedLogger detailLogger = this.logger;
                    StringBuilder message = new StringBuilder();
                    message.append("PackageName = ");
                    message.append(packageName);
                    message.append(", hourlyTotalPower = ");
                    message.append(String.format(Locale.getDefault(), "%.2f", info.hourlyTotalPower));
                    message.append(", hourly = ");
                    message.append(info.hourly);
                    message.append(", abnormal = ");
                    message.append(isAbnormal);
                    message.append("\n");
                    message.append(" gps|hour|threshold: ");
                    message.append(String.format(Locale.getDefault(), "%.2f", gps));
                    message.append("|");
                    message.append(threshold);
                    message.append(" ,wakelock|hour|threshold:");
                    message.append(info.hourlyWakeLockTime);
                    message.append("|");
                    message.append(threshold2);
                    message.append(" ,mobile|hour|threshold:");
                    message.append(String.format(Locale.getDefault(), "%.2f", mobileRadio));
                    message.append("|");
                    message.append(threshold3);
                    message.append(" ,wifi|hour|threshold:");
                    message.append(String.format(Locale.getDefault(), "%.2f", wifi));
                    message.append("|");
                    message.append(threshold4);
                    message.append(" ,cpu|hour|threshold:");
                    message.append(String.format(Locale.getDefault(), "%.2f", cpu));
                    message.append("|");
                    message.append(threshold5);
                    detailLogger.info(message.toString());
                }
            }
        }

        return abnormals;
    }

    /**
     * Each call builds a new HourlyResult for the start of the current hour and fills it through
     * addAbnormal. When a precondition fails, the empty result is returned; nothing is cached
     * here.
     */
    public final HourlyResult detect() {
        switch (this.mode) {
            case 0: {
                long endTime = TimeUtils.hourStart(System.currentTimeMillis());
                HourlyResult result = new HourlyResult(endTime);
                TaggedLogger logger1 = this.logger;
                logger1.info("search endCheckTime = " + MelriNiaUtils.formatDate(endTime));
                long oldestHourlySaveTime = BatteryInfoRepository.getInstance().getOldestHourlySaveTime();
                // Runs only if stored history covers the whole always-window and usage stats
                // access is granted. With a 3600-second window and endTime 11:00, history whose
                // oldest hourly save is 10:00 passes (10:00 + 1 h ≤ 11:00), while history starting
                // at 10:30 does not.
                if (((long)PowerThresholds.getInstance().alwaysWindowSeconds * 1000L) + oldestHourlySaveTime <= endTime && UsageMapper.hasUsageStatsPermission((Context)this.context)) {

                    long startCheckTime = endTime - (long)(PowerThresholds.getInstance().alwaysWindowSeconds * 1000.0D);
                    logger1.info("search startCheckTime = " + MelriNiaUtils.formatDate(startCheckTime));
                    Set<Integer> filterSet = new HashSet<>();
                    // An empty or null set ends this mode with the empty result.
                    Set<Integer> uidSet = BatteryInfoRepository.getInstance().getAllUidExt(startCheckTime, endTime);
                    if (uidSet != null && !uidSet.isEmpty()) {
                        logger1.info("search allUid = " + uidSet.size());
                        // Every uid of a package with any usage in the window is removed from
                        // uidSet, the set returned by the repository, in place. Only apps unused
                        // for the whole window stay candidates; packages unknown to the registry
                        // remove -1.
                        HashMap<String, Long> recentApps = ((UsageMapper) usageHelper).collectMaxTimes(startCheckTime, endTime);
                        if (recentApps != null && !recentApps.isEmpty()) {
                            Set<String> usageSet = recentApps.keySet();
                            Iterator usageIterator = usageSet.iterator();

                            while (usageIterator.hasNext()) {
                                String pkgName = (String)usageIterator.next();
                                ApplicationInfo entry = PackageUidRegistry.getInstance().findEntry(pkgName);
                                uidSet.remove(entry != null ? entry.uid : -1);
                            }
                        }

                        // Of the remaining uids, only those for which isIgnored is false go on to
                        // the battery query.
                        Iterator uidIterator = uidSet.iterator();

                        while (uidIterator.hasNext()) {
                            Integer currentAppUid = (Integer)uidIterator.next();
                            if (!this.isIgnored(currentAppUid)) {
                                filterSet.add(currentAppUid);
                            }
                        }

                        // This mode applies no per-package threshold filter: every counted entry
                        // is passed to addAbnormal.
                        if (filterSet.size() > 0) {
                            List<BatteryInfoTable> batteryInfos = BatteryInfoRepository.getInstance().getAppBatteryInformation(filterSet, startCheckTime, endTime);
                            SparseArray<BatteryHourlyCountInfo> countInfos = BatteryInfoRepository.getInstance().countAppBattery(batteryInfos, AbnormalFlag.ALWAYS);
                            addAbnormal(result, countInfos);
                        }
                        int abNormalApp = result.abnormalApps.size();
                        logger1.info("search abnormalApps = " + abNormalApp);
                    }
                }
                return result;
            }
            case 1: {
                HourlyResult result1 = new HourlyResult(TimeUtils.hourStart(System.currentTimeMillis()));
                // The rapid-drain threshold goes into the repository query, which selects rows for
                // the current hour.
                double threshold = PowerThresholds.getInstance().rapidDrainThreshold;
                TaggedLogger logger3 = this.logger;
                logger3.info("search result.hourTime = " + MelriNiaUtils.formatDate(result1.hourTime));
                List<BatteryInfoTable> infos = BatteryInfoRepository.getInstance().getBatteryRapidDrain(result1.hourTime, threshold);
                if (infos != null && !infos.isEmpty()) {
                    List<BatteryInfoTable> appList = new ArrayList<>();
                    Iterator index1 = infos.iterator();

                    while (index1.hasNext()) {
                        BatteryInfoTable info = (BatteryInfoTable)index1.next();
                        info.getUid();
                        // Rows are kept only when isIgnored is false for their uid, and the detail
                        // log is written only for kept rows.
                        if (!this.isIgnored(info.getUid())) {
                            appList.add(info);
                            if (SmartLog.debug) {
                                TaggedLogger detailLogger = this.logger;
                                StringBuilder gps = new StringBuilder();
                                gps.append("rapidDrain,  package= ");
                                gps.append(info.getPackages());
                                gps.append(", TotalPower|");
                                gps.append(String.format(Locale.getDefault(), "%.2f", info.getHourlyTotalPower()));
                                gps.append(", wakeLockTime|");
                                gps.append(info.getHourlyWakeLockTime());
                                gps.append(", wakeLockPower|");
                                gps.append(String.format(Locale.getDefault(), "%.2f", info.getHourlyWakeLockPowerMah()));
                                gps.append(", wifiPower|");
                                gps.append(String.format(Locale.getDefault(), "%.2f", info.getHourlyWifiPowerMah()));
                                gps.append(", mobileRadioPower|");
                                gps.append(String.format(Locale.getDefault(), "%.2f", info.getHourlyMobileRadioPowerMah()));
                                gps.append(", gpsPower|");
                                gps.append(String.format(Locale.getDefault(), "%.2f", info.getHourlyGpsPowerMah()));
                                gps.append(", cpuPowerMah|");
                                gps.append(String.format(Locale.getDefault(), "%.2f", info.getHourlyCpuPowerMah()));
                                detailLogger.info(gps.toString());
                            }
                        }
                    }

                    // Counting and reporting run only if at least one row survived the ignore
                    // filter.
                    if (appList.size() > 0) {
                        SparseArray<BatteryHourlyCountInfo> countInfos = BatteryInfoRepository.getInstance().countAppBattery(appList, AbnormalFlag.RAPID);
                        SparseArray<BatteryHourlyCountInfo> abnormals = new SparseArray();
                        int count = countInfos.size();

                        for(int index = 0; index < count; ++index) {
                            BatteryHourlyCountInfo info = countInfos.valueAt(index);
                            String packageName = null;
                            // A negative uid or one without packages leaves packageName null, and
                            // that entry is dropped from the report.
                            if (info.uid >= 0) {
                                String[] packageNames1 = ((Context)this.context).getPackageManager().getPackagesForUid(info.uid);
                                if (packageNames1 != null && packageNames1.length > 0) {
                                    packageName = packageNames1[0];
                                }
                            }

                            if (!TextUtils.isEmpty(packageName)) {
                                double gps = info.getAverageHourlyGpsPowerMah();
                                // threshold is overwritten here; the rapid-drain value was only
                                // needed for the query above.
                                threshold = PowerThresholds.getInstance().getThreshold(packageName, "bg_" + "gps" + "_mah");
                                // In this mode every entry with a package name is reported, and
                                // the checks only zero the metrics below their thresholds. The
                                // comparison is strict less-than, so a value equal to its
                                // threshold is kept, the reverse of filterAbnormal. Wake-lock
                                // figures are not checked here.
                                if (gps < threshold) {
                                    info.hourlyGpsPowerMah = 0.0D;
                                }

                                double mobileRadio = info.getAverageHourlyMobileRadioPowerMah();
                                double threshold6 = PowerThresholds.getInstance().getThreshold(packageName, "bg_" + "mobile_rd" + "_mah");
                                if (mobileRadio < threshold6) {
                                    info.hourlyMobileRadioPowerMah = 0.0D;
                                }

                                double wifi = info.getAverageHourlyWifiPowerMah();
                                double threshold7 = PowerThresholds.getInstance().getThreshold(packageName, "bg_" + "wifi" + "_mah");
                                if (wifi < threshold7) {
                                    info.hourlyWifiPowerMah = 0.0D;
                                }

                                double cpu = info.getAverageHourlyCpuPowerMah();
                                double threshold8 = PowerThresholds.getInstance().getThreshold(packageName, "bg_" + "cpu" + "_mah");
                                if (cpu < threshold8) {
                                    info.hourlyCpuPowerMah = 0.0D;
                                }

                                abnormals.put(info.uid, info);
                                if (SmartLog.debug) {
                                    TaggedLogger detailLogger = this.logger;
                                    StringBuilder message = new StringBuilder();
                                    message.append("PackageName = ");
                                    message.append(packageName);
                                    message.append(", hourlyTotalPower = ");
                                    message.append(String.format(Locale.getDefault(), "%.2f", info.hourlyTotalPower));
                                    message.append(", hourly = ");
                                    message.append(info.hourly);
                                    message.append("\n");
                                    message.append(" gps|hour|threshold: ");
                                    message.append(String.format(Locale.getDefault(), "%.2f", gps));
                                    message.append("|");
                                    message.append(threshold);
                                    message.append(" ,mobile|hour|threshold:");
                                    message.append(String.format(Locale.getDefault(), "%.2f", mobileRadio));
                                    message.append("|");
                                    message.append(threshold6);
                                    message.append(" ,wifi|hour|threshold:");
                                    message.append(String.format(Locale.getDefault(), "%.2f", wifi));
                                    message.append("|");
                                    message.append(threshold7);
                                    message.append(" ,cpu|hour|threshold:");
                                    message.append(String.format(Locale.getDefault(), "%.2f", cpu));
                                    message.append("|");
                                    message.append(threshold8);
                                    detailLogger.info(message.toString());
                                }
                            }
                        }

                        addAbnormal(result1, abnormals);
                    }

                    // The count is logged only when the query returned rows.
                    int index2 = result1.abnormalApps.size();
                    logger3.info("search abnormalApps = " + index2);
                }

                return result1;
            }
            // The idle check runs in two passes: first over a window chosen per app, then over the
            // shorter quick window for apps the first pass did not flag.
            default: {
                HourlyResult result2 = new HourlyResult(TimeUtils.hourStart(System.currentTimeMillis()));
                long endTime = TimeUtils.hourStart(System.currentTimeMillis());
                TaggedLogger logger2 = this.logger;
                logger2.info("search endCheckTime = " + MelriNiaUtils.formatDate(endTime));
                
                long startCheckTime = BatteryInfoRepository.getInstance().getOldestHourlySaveTime();
                // Nothing is checked until stored history spans at least the quick window; the
                // query itself then uses the start window.
                long oldestHourly = startCheckTime + (long)PowerThresholds.getInstance().quickWindowSeconds * 1000L;
                if (oldestHourly > endTime) {
                    return result2;
                } else {
                    startCheckTime = endTime - (long)PowerThresholds.getInstance().startWindowSeconds * 1000L;
                    logger2.info("search startCheckTime = " + MelriNiaUtils.formatDate(startCheckTime));
                    // allUids, the set returned by the repository, is changed in place below.
                    Set<Integer> allUids = BatteryInfoRepository.getInstance().getAllUid(startCheckTime, endTime);
                    if (allUids != null && !allUids.isEmpty()) {
                        // These three lists are index-aligned: entry i gives a uid and the start
                        // and end of the window it is checked over.
                        List<Integer> allUidsList = new ArrayList<>();
                        List<Long> startTimeList = new ArrayList<>();
                        List<Long> endTimeList = new ArrayList<>();
                        // Without usage stats access, mWarningState is set and every non-ignored
                        // uid is checked over the full start window.
                        if (UsageMapper.hasUsageStatsPermission((Context)this.context)) {
                            HashMap<String, Long> usages = ((UsageMapper) this.usageHelper).collectMaxTimes(startCheckTime, endTime);
                            if (usages != null && !usages.isEmpty()) {
                                Set<String> usagesKeys = usages.keySet();
                                Iterator usagesIterator = usagesKeys.iterator();
                                while (usagesIterator.hasNext()) {
                                    String pkgName = (String)usagesIterator.next();
                                    long usageTime = ((Long)usages.get(pkgName)).longValue();
                                    ApplicationInfo recentEntry = PackageUidRegistry.getInstance().findEntry(pkgName);
                                    int uid = recentEntry != null ? recentEntry.uid : -1;
                                    // Removing the uid here means an app with recorded usage is
                                    // checked only from its last usage time, or not at all if that
                                    // use is too recent.
                                    allUids.remove(uid);
                                    // With endTime 12:00 and an idle threshold of 3600 seconds the
                                    // cutoff is 11:00: a package last used at 10:30 is checked
                                    // from 10:30 to 12:00, and one used at 11:30 is skipped.
                                    if (endTime - (long)PowerThresholds.getInstance().getThreshold(pkgName, "time_app_idle_second") * 1000L >= usageTime && !this.isIgnored(uid)) {
                                        allUidsList.add(uid);
                                        startTimeList.add(usageTime);
                                        endTimeList.add(endTime);
                                    }
                                }
                            }
                        } else {
                            result2.mWarningState = true;
                        }

                        // The remaining uids had no recorded usage in the window and are checked
                        // from startCheckTime.
                        Iterator allUidIterator = allUids.iterator();
                        while (allUidIterator.hasNext()) {
                            Integer currentAppUid = (Integer)allUidIterator.next();
                            if (!this.isIgnored(currentAppUid)) {
                                allUidsList.add(currentAppUid);
                                startTimeList.add(startCheckTime);
                                endTimeList.add(endTime);
                            }
                        }

                        long quickStartCheckTime = endTime -  (long)PowerThresholds.getInstance().quickWindowSeconds * 1000L;
                        logger2.info("search quickStartCheckTime = " + MelriNiaUtils.formatDate(quickStartCheckTime));
                        // uselessList starts as a copy of every checked uid and is cut down to the
                        // uids that get a second look over the quick window.
                        List<Integer> uselessList = new ArrayList<>();
                        uselessList.addAll(allUidsList);
                        // The first pass queries each uid over its own window; filterAbnormal
                        // zeroes in-threshold metrics of the counted entries before they are
                        // added.
                        if (allUidsList.size() > 0) {
                            List<BatteryInfoTable> appBatteryInformation = BatteryInfoRepository.getInstance().getAppBatteryInformation(allUidsList, startTimeList, endTimeList);
                            SparseArray<BatteryHourlyCountInfo> countInfos = BatteryInfoRepository.getInstance().countAppBattery(appBatteryInformation, AbnormalFlag.USELESS);
                            SparseArray<BatteryHourlyCountInfo> filterAbnormal = filterAbnormal(countInfos);
                            addAbnormal(result2, filterAbnormal);
                            int count = allUidsList.size();

                            for(int index = 0; index < count; ++index) {
                                // A uid whose window already starts at or after the quick start
                                // was checked over no more than the quick window, so a second pass
                                // would add nothing. get returns an Integer, so remove drops that
                                // value rather than an index.
                                if (((Long)startTimeList.get(index)).longValue() >= quickStartCheckTime) {
                                    uselessList.remove(allUidsList.get(index));
                                }
                            }

                            count = filterAbnormal.size();

                            for(int index = 0; index < count; ++index) {
                                int uid = filterAbnormal.keyAt(index);
                                // Integer.valueOf forces remove(Object); passing the int would
                                // remove by position instead.
                                uselessList.remove(Integer.valueOf(uid));
                            }
                        }

                        int index2 = uselessList.size();
                        logger2.info("quickUids.size() = " + index2);
                        // Second pass: every remaining uid is checked over the quick window alone,
                        // so an app whose average over the longer window stayed within its
                        // thresholds can still be flagged from recent use.
                        if (uselessList.size() > 0) {
                            List<Long> startTimeList2 = new ArrayList<>();
                            List<Long> endTimeList2 = new ArrayList<>();
                            // The window lists must match uselessList in length and order, one
                            // entry per uid.
                            for(int i = 0; i < uselessList.size(); ++i) {
                                startTimeList2.add(quickStartCheckTime);
                                endTimeList2.add(endTime);
                            }

                            List<BatteryInfoTable> appBatteryInformation = BatteryInfoRepository.getInstance().getAppBatteryInformation(uselessList, startTimeList2, endTimeList2);
                            SparseArray<BatteryHourlyCountInfo> countInfo = BatteryInfoRepository.getInstance().countAppBattery(appBatteryInformation, AbnormalFlag.USELESS);
                            SparseArray<BatteryHourlyCountInfo> filterAbnormal = filterAbnormal(countInfo);
                            addAbnormal(result2, filterAbnormal);
                        }

                        int abnormalCount = result2.abnormalApps.size();
                        logger2.info("search abnormalApps = " + abnormalCount);
                        return result2;
                    } else {
                        return result2;
                    }
                }
            }
        }
    }
}
