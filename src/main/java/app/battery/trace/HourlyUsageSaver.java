/*
 * Writes one BatteryUsageTable row per app from the battery-care service's cumulative
 * BatteryUsageStats. Each row carries both the cumulative totals and the increase since that
 * package's last stored row. That row is found through a lookup keyed by package name over the
 * records since the hour kept in the key_pre_statistics_time preference. The five Dimensions
 * fields select the per-state drains and must be assigned before a run, since this class never
 * sets them.
 */
package app.battery.trace;

import accelerate.MelriNiaUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BatteryConsumer;
import android.os.BatteryUsageStats;
import android.os.UidBatteryConsumer;
import android.text.TextUtils;

import app.accelerate.SmartLog;
import app.accelerate.TaggedLogger;
import app.melrinia.smartbackground.MappingFunction;
import app.melrinia.smartbackground.MaxIdOperator;

import com.motorola.internal.batterycare.MotoBatteryCareManager;
import com.motorola.mya.performance.database.BatteryInfoRepository;
import com.motorola.mya.performance.database.BatteryUsageTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.common.PackageUidRegistry;
import app.melrinia.time.TimeUtils;
import app.accelerate.util.PreferenceUtils;

public final class HourlyUsageSaver {

    public static final TaggedLogger LOG = SmartLog.newLogger("BatteryUsageTrace");

    /**
     * Each run stamps its rows with the previous hour. The stored time is advanced only when
     * reading the stats succeeds. Old rows are purged even when the care manager is missing.
     */
    public final void saveHourlyUsage() {
        LOG.info("saveForHourly");
        MotoBatteryCareManager motoMelriNiaManager =
                (MotoBatteryCareManager) this.context.getSystemService(MelriNiaUtils.getMelriNiaServiceName());
        if (motoMelriNiaManager == null) {
            LOG.log(5, LOG.tag,
                    "statisticsBySpeculate motoMelriNiaManager is null,ignore");
        } else {
            // A null return makes the first read below throw; the catch logs it and an empty list
            // is still saved.
            BatteryUsageStats batteryUsageStats = motoMelriNiaManager.getBatteryUsageStats(false);
            ArrayList arrayList = new ArrayList();
            // E.g. a run at 14:05 stamps rows with 13:00, and after a successful read that value
            // becomes the next run's marker.
            long recordTime = TimeUtils.addHours(-1, TimeUtils.toHourStart(System.currentTimeMillis()));
            boolean readOk = false;
            try {
                long statsStartTimestamp = batteryUsageStats.getStatsStartTimestamp();
                long statsEndTimestamp = batteryUsageStats.getStatsEndTimestamp();
                PreferenceUtils.init(this.context);
                SharedPreferences prefs = PreferenceUtils.prefs;
                long preStatisticsTime = prefs.getLong("key_pre_statistics_time", -1L);
                StringBuilder sb = new StringBuilder("start ");
                sb.append(MelriNiaUtils.formatDateTime(statsStartTimestamp));
                sb.append(" end ");
                sb.append(MelriNiaUtils.formatDateTime(statsEndTimestamp));
                sb.append(" preStatisticsTime ");
                sb.append(MelriNiaUtils.formatDateTime(preStatisticsTime));
                LOG.info(sb.toString());
                // With no stored marker (-1), lastHour is 0, so the delta check below fails for
                // any stats start after time 0 and whole totals are stored.
                long lastHour = preStatisticsTime > 0L ? TimeUtils.toHourStart(preStatisticsTime) : 0L;
                LOG.info("last Hour " + lastHour);
                Stream stream = BatteryInfoRepository.getInstance().queryLast(lastHour).stream();
                MappingFunction mappingFunction = new MappingFunction(4);
                // previous records, looked up by package name
                Map map = (Map) stream.collect(
                        Collectors.toMap(mappingFunction, new MappingFunction(5), new MaxIdOperator(1)));
                Iterator it = batteryUsageStats.getUidBatteryConsumers().iterator();
                while (it.hasNext()) {
                    UidBatteryConsumer uidBatteryConsumer = (UidBatteryConsumer) it.next();
                    // only application uids with a noticeable drain are recorded
                    if (uidBatteryConsumer.getUid() < 10000) {
                        continue;
                    }
                    if (uidBatteryConsumer.getConsumedPower() < 0.01d) {
                        continue;
                    }
                    // A uid that resolves to no package name produces no row.
                    String packageName = PackageUidRegistry.getInstance().getPackageName(uidBatteryConsumer.getUid());
                    if (TextUtils.isEmpty(packageName)) {
                        StringBuilder sb2 = new StringBuilder("uit ");
                        sb2.append(uidBatteryConsumer.getUid());
                        sb2.append(" package is empty  ignore");
                        LOG.warn(sb2.toString());
                        continue;
                    }
                    // Cumulative figures since the stats start; the split by process state depends
                    // on the Dimensions fields.
                    double totalAnyDrain = uidBatteryConsumer.getConsumedPower(this.anyDimensions);
                    double totalFgsDrain = uidBatteryConsumer.getConsumedPower(this.fgsDimensions);
                    double totalFgDrain = uidBatteryConsumer.getConsumedPower(this.fgDimensions);
                    double totalCacheDrain = uidBatteryConsumer.getConsumedPower(this.cacheDimensions);
                    double totalBgDrain = uidBatteryConsumer.getConsumedPower(this.bgDimensions);
                    long totalActiveTime = uidBatteryConsumer.getTimeInStateMs(0);
                    long totalBackgroundTime = uidBatteryConsumer.getTimeInStateMs(1);
                    boolean isSystemApp = PackageUidRegistry.getInstance().isSystemApp(uidBatteryConsumer.getUid());
                    BatteryUsageTable batteryUsageTable = (BatteryUsageTable) map.get(packageName);
                    double anyDrain;
                    double fgsDrain;
                    double fgDrain;
                    double bgDrain;
                    double cacheDrain;
                    long activeTime;
                    long backgroundTime;
                    // The delta needs the stats to have started no later than the marker hour;
                    // otherwise the counters restarted since then and are stored whole.
                    if (statsStartTimestamp <= lastHour && batteryUsageTable != null) {
                        // the stats still include the last record, so only the increase is stored
                        StringBuilder sb3 = new StringBuilder("lastConsumed ");
                        sb3.append(batteryUsageTable);
                        LOG.info(sb3.toString());
                        // E.g. a total any drain of 120 against a stored 100 gives 20 for this
                        // hour.
                        anyDrain = totalAnyDrain - batteryUsageTable.getTotalAnyDrain();
                        fgsDrain = totalFgsDrain - batteryUsageTable.getTotalFgsDrain();
                        fgDrain = totalFgDrain - batteryUsageTable.getTotalFgDrain();
                        bgDrain = totalBgDrain - batteryUsageTable.getTotalBgDrain();
                        cacheDrain = totalCacheDrain - batteryUsageTable.getTotalCacheDrain();
                        activeTime = totalActiveTime - batteryUsageTable.getTotalActiveTime();
                        backgroundTime = totalBackgroundTime - batteryUsageTable.getTotalBackgroundTime();
                        // A counter that went down, e.g. 90 against 100, stores 0 instead of a
                        // negative hourly figure.
                        if (anyDrain < 0.0d) {
                            anyDrain = 0.0d;
                        }
                        if (fgsDrain < 0.0d) {
                            fgsDrain = 0.0d;
                        }
                        if (fgDrain < 0.0d) {
                            fgDrain = 0.0d;
                        }
                        if (bgDrain < 0.0d) {
                            bgDrain = 0.0d;
                        }
                        if (cacheDrain < 0.0d) {
                            cacheDrain = 0.0d;
                        }
                        if (activeTime < 0L) {
                            activeTime = 0L;
                        }
                        if (backgroundTime < 0L) {
                            backgroundTime = 0L;
                        }
                    } else {
                        // Used for a package's first record or a fresh stats session: the whole
                        // totals count as this hour.
                        backgroundTime = totalBackgroundTime;
                        anyDrain = totalAnyDrain;
                        fgsDrain = totalFgsDrain;
                        fgDrain = totalFgDrain;
                        cacheDrain = totalCacheDrain;
                        activeTime = totalActiveTime;
                        bgDrain = totalBgDrain;
                    }
                    // Totals are stored beside the deltas so the next run can subtract them.
                    BatteryUsageTable.Builder builder =
                            new BatteryUsageTable.Builder().packageName(packageName).anyDrain(anyDrain).totalAnyDrain(totalAnyDrain).fgDrain(fgDrain).totalFgDrain(totalFgDrain).uid(uidBatteryConsumer.getUid()).fgsDrain(fgsDrain).totalFgsDrain(totalFgsDrain).bgDrain(bgDrain).totalBgDrain(totalBgDrain).cacheDrain(cacheDrain).totalCacheDrain(totalCacheDrain).activeTime(activeTime).backgroundTime(backgroundTime).totalActiveTime(totalActiveTime).totalBackgroundTime(totalBackgroundTime);
                    // recordRealTime is the stats end timestamp, not the wall clock.
                    BatteryUsageTable newItem = builder.recordTime(recordTime).recordRealTime(statsEndTimestamp).isSystemApp(isSystemApp).build();
                    arrayList.add(newItem);
                    LOG.info("newItem: " + newItem);
                }
                // Set only after every consumer is processed; an exception mid-loop leaves readOk
                // false yet keeps the rows already added, and those are still saved below.
                readOk = true;
            } catch (Exception e) {
                LOG.error("statisticsBySpeculate get usage error");
            } finally {
                if (batteryUsageStats != null) {
                    try {
                        batteryUsageStats.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            PreferenceUtils.init(this.context);
            // Written only after a successful read, so a failed read keeps the previous marker.
            // After a success the next run uses this hour as lastHour.
            if (readOk) {
                PreferenceUtils.prefs.edit().putLong("key_pre_statistics_time", recordTime).apply();
            }
            LOG.warn("saveToDb " + arrayList.size());
            BatteryInfoRepository.getInstance().saveBatteryUsage(arrayList);
        }
        BatteryInfoRepository.getInstance().cleanupBatteryUsage(System.currentTimeMillis() - TimeUtils.RETENTION_MS);
    }

    public Context context;
    /**
     * Dimensions selectors read by the loop; they are never assigned in this class.
     */
    public BatteryConsumer.Dimensions cacheDimensions;
    public BatteryConsumer.Dimensions bgDimensions;
    public BatteryConsumer.Dimensions fgDimensions;
    public BatteryConsumer.Dimensions fgsDimensions;
    public BatteryConsumer.Dimensions anyDimensions;
}
