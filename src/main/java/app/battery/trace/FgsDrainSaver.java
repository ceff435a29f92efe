/*
 * Records hourly foreground-service drain and a battery history row from the battery-care
 * service's BatteryUsageStats. saveFgsHourly fetches the stats once and hands them to
 * saveBatteryHistory before reading them itself, then closes them in a finally block, so the
 * history step has to run first. Per-app rows combine the stats with running-service start times.
 * They are then turned into drain tables, mirrored into bgUsageMap and saved, and history older
 * than 360 hours is purged only on that path. saveBatteryHistory turns the cumulative consumed
 * power into a per-hour figure, using shared preferences to remember the last stats start time and
 * total.
 */
package app.battery.trace;

import accelerate.MelriNiaUtils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryConsumer;
import android.os.BatteryUsageStats;
import android.os.SystemClock;
import android.os.UidBatteryConsumer;

import app.accelerate.SmartLog;
import app.accelerate.TaggedLogger;
import app.accelerate.util.ServicePredicate;
import app.melrinia.smartbackground.MappingFunction;
import chart.nodes.EventConsumer;
import chart.nodes.TaskConsumer;

import com.motorola.internal.batterycare.MotoBatteryCareManager;
import com.motorola.mya.performance.database.BatteryHistoryTable;
import com.motorola.mya.performance.database.BatteryInfoRepository;
import com.motorola.mya.performance.database.ForegroundDrainTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import app.common.PackageUidRegistry;
import app.melrinia.time.TimeUtils;
import app.accelerate.util.PreferenceUtils;

public final class FgsDrainSaver {

    public static final TaggedLogger LOG = SmartLog.newLogger("FgsBatteryTrace");

    /**
     * Without the care service only a level/status history row is written; arrayList stays null,
     * so the empty-data branch below skips both the drain save and the history purge.
     */
    public final void saveFgsHourly() {
        LOG.warn("saveForHourly");
            MotoBatteryCareManager motoMelriNiaManager =
                (MotoBatteryCareManager) this.context.getSystemService(
                    MelriNiaUtils.getMelriNiaServiceName()
                );
            ArrayList arrayList = null;
            if (motoMelriNiaManager == null) {
                saveBatteryHistory(null);
            } else {
                BatteryUsageStats batteryUsageStats = motoMelriNiaManager.getBatteryUsageStats(
                    false
                );
                saveBatteryHistory(batteryUsageStats);
                arrayList = new ArrayList();
                TaggedLogger log = LOG;
                StringBuilder sb = new StringBuilder("BatteryUsageStats = ");
                sb.append(batteryUsageStats.getStatsDuration());
                sb.append(" size = ");
                sb.append(batteryUsageStats.getUidBatteryConsumers().size());
                log.warn(sb.toString());
                long statsStartTimestamp = batteryUsageStats.getStatsStartTimestamp();
                // Both timestamps are formatted in the default locale and time zone purely for the
                // log line.
                SimpleDateFormat simpleDateFormat =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String format = simpleDateFormat.format(Long.valueOf(statsStartTimestamp));
                long statsEndTimestamp = batteryUsageStats.getStatsEndTimestamp();
                LOG.warn(
                    "BatteryUsageStats start = " +
                    format +
                    " end = " +
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(
                        Long.valueOf(statsEndTimestamp)
                    )
                );
                try {
                    // Each selector covers every power component (-1) in one process state; their
                    // use below ties state 2 to the stored background drain, 3 to the
                    // foreground-service drain, and 4 and 0 to the logged cache and any figures.
                    BatteryConsumer.Dimensions dimensions = new BatteryConsumer.Dimensions(-1, 2);
                    BatteryConsumer.Dimensions dimensions2 =
                        new BatteryConsumer.Dimensions(-1, 3);
                    BatteryConsumer.Dimensions cacheDimensions =
                        new BatteryConsumer.Dimensions(-1, 4);
                    BatteryConsumer.Dimensions dimensions3 =
                        new BatteryConsumer.Dimensions(-1, 0);
                    // start time of running services by uid
                    Map map =
                        (Map) ((ActivityManager) this.context.getSystemService(
                                    ActivityManager.class
                                )).getRunningServices(Integer.MAX_VALUE)
                            .stream()
                            .filter(new ServicePredicate(1, this))
                            .collect(
                                Collectors.toMap(
                                    new MappingFunction(6),
                                    new MappingFunction(7)
                                )
                            );
                    // Consumers drawing under 0.01 and uids below 10000, the first application
                    // uid, produce no row.
                    for (UidBatteryConsumer uidBatteryConsumer : batteryUsageStats.getUidBatteryConsumers()) {
                        if (!(uidBatteryConsumer.getConsumedPower() < 0.01)) {
                            if (uidBatteryConsumer.getUid() < 10000) {
                            } else {
                                PackageUidRegistry packageUidRegistry = PackageUidRegistry.getInstance();
                                int uid = uidBatteryConsumer.getUid();
                                String[] packagesForUid;
                                // A failed package lookup is treated like an unknown uid: no
                                // package, no row.
                                if (uid >= 0) {
                                    try {
                                        packagesForUid = packageUidRegistry.context.getPackageManager()
                                            .getPackagesForUid(uid);
                                    } catch (Exception ignored) {
                                        packagesForUid = null;
                                    }
                                } else {
                                    packagesForUid = null;
                                }
                                if (
                                    packagesForUid == null || packagesForUid.length == 0
                                ) {
                                } else {
                                    ForegroundDrainTable foregroundDrainTable =
                                        new ForegroundDrainTable();
                                    // A shared uid reports several packages; only the first is
                                    // recorded, while the drain figures cover the whole uid.
                                    foregroundDrainTable.setPackageName(
                                        packagesForUid[0]
                                    );
                                    foregroundDrainTable.setUid(
                                        uidBatteryConsumer.getUid()
                                    );
                                    // The map values must be on the elapsed-realtime clock: e.g.
                                    // elapsedRealtime 5,000,000 ms minus a start of 1,400,000 ms
                                    // gives 3,600,000 ms, one hour. A uid with no running service
                                    // leaves the total duration unset.
                                    Long l = (Long) map.get(
                                        Integer.valueOf(uidBatteryConsumer.getUid())
                                    );
                                    if (l != null) {
                                        foregroundDrainTable.setDurationTotal(
                                            SystemClock.elapsedRealtime() - l.longValue()
                                        );
                                    }
                                    foregroundDrainTable.setSystemApp(
                                        PackageUidRegistry.getInstance()
                                            .isSystemApp(
                                                uidBatteryConsumer.getUid()
                                            )
                                    );
                                    foregroundDrainTable.setTotalFgsDrain(
                                        uidBatteryConsumer.getConsumedPower(dimensions2)
                                    );
                                    foregroundDrainTable.setTotalBgDrain(
                                        uidBatteryConsumer.getConsumedPower(dimensions)
                                    );
                                    foregroundDrainTable.setWakeLockTime(
                                        uidBatteryConsumer.getUsageDurationMillis(12)
                                    );
                                    // Wall-clock stamp of this row; recordTime is derived from it
                                    // through TimeUtils.toHourStart, whereas HourlyUsageSaver
                                    // additionally moves one hour back.
                                    foregroundDrainTable.setRecordRealTime(
                                        System.currentTimeMillis()
                                    );
                                    foregroundDrainTable.setRecordTime(
                                        TimeUtils.toHourStart(
                                            foregroundDrainTable.getRecordRealTime()
                                        )
                                    );
                                    arrayList.add(foregroundDrainTable);
                                    TaggedLogger log2 = LOG;
                                    StringBuilder sb2 = new StringBuilder("package ");
                                    sb2.append(
                                        foregroundDrainTable.getPackageName()
                                    );
                                    sb2.append(" uid ");
                                    sb2.append(uidBatteryConsumer.getUid());
                                    sb2.append(" duration ");
                                    sb2.append(foregroundDrainTable.getDuration());
                                    sb2.append(",wake lock ");
                                    sb2.append(
                                        foregroundDrainTable.getWakeLockTime()
                                    );
                                    sb2.append(",total fg drain ");
                                    sb2.append(
                                        foregroundDrainTable.getTotalFgsDrain()
                                    );
                                    sb2.append(",total bg drain ");
                                    sb2.append(
                                        foregroundDrainTable.getTotalBgDrain()
                                    );
                                    // The total, cache and any drains are only logged here, never
                                    // stored in the row.
                                    sb2.append(",total drain ");
                                    sb2.append(
                                        uidBatteryConsumer.getConsumedPower()
                                    );
                                    sb2.append(",cache ");
                                    sb2.append(
                                        uidBatteryConsumer.getConsumedPower(
                                            cacheDimensions
                                        )
                                    );
                                    sb2.append(",any ");
                                    sb2.append(
                                        uidBatteryConsumer.getConsumedPower(
                                            dimensions3
                                        )
                                    );
                                    log2.info(sb2.toString());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure inside the loop lands here; rows added before it stay in arrayList
                    // and are still saved below.
                    LOG.error("getUsageList error = " + e.getMessage());
                } finally {
                    try {
                        // A close failure is ignored so it cannot replace the data already
                        // collected.
                        batteryUsageStats.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            // Reached when the care service is missing and when no consumer passed the filters.
            if (arrayList == null || arrayList.isEmpty()) {
                LOG.log(5, LOG.tag, "saveForHourly ignore as data is empty");
            } else {
                ArrayList drainTables = new ArrayList();
                // TaskConsumer builds the drainTables entries from the collected rows, and
                // EventConsumer then indexes those entries into hashMap.
                arrayList.forEach(new TaskConsumer(1, this, drainTables));
                HashMap hashMap = new HashMap();
                drainTables.forEach(new EventConsumer(1, hashMap));
                LOG.info("getBgUsageMap " + hashMap.size());
                // bgUsageMap is replaced, not merged, so it reflects only this run; it must
                // already be assigned, since the constructor sets only context.
                this.bgUsageMap.clear();
                this.bgUsageMap.putAll(hashMap);
                LOG.warn("saveToDb" + drainTables.size());
                Iterator it = drainTables.iterator();
                while (it.hasNext()) {
                    ForegroundDrainTable foregroundDrainTable2 =
                        (ForegroundDrainTable) it.next();
                    TaggedLogger taggedLogger = LOG;
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(foregroundDrainTable2.getPackageName());
                    sb3.append(" duration ");
                    sb3.append(foregroundDrainTable2.getDuration());
                    sb3.append(" total ");
                    sb3.append(foregroundDrainTable2.getDurationTotal());
                    taggedLogger.info(sb3.toString());
                }
                // Purges history older than 360 hours, that is, 15 days before now.
                BatteryInfoRepository.getInstance().saveFgsDrain(drainTables);
                BatteryInfoRepository.getInstance().deleteBatteryHistory(
                    TimeUtils.addHours(-360, System.currentTimeMillis())
                );
            }
    }

    /**
     * Always inserts one history row; with null stats that row carries only battery level and
     * status.
     */
    public final void saveBatteryHistory(BatteryUsageStats batteryUsageStats) {
        // Registering a null receiver just returns the current sticky BATTERY_CHANGED intent.
        Intent registerReceiver =
            this.context.registerReceiver(
                null,
                new IntentFilter("android.intent.action.BATTERY_CHANGED")
            );
        int batteryLevel = 0;
        // With no intent, level and status stay 0; an intent lacking an extra yields -1 for that
        // extra.
        int batteryStatus =
            registerReceiver == null
                ? 0
                : registerReceiver.getIntExtra("status", -1);
        if (registerReceiver != null) {
            batteryLevel = registerReceiver.getIntExtra("level", -1);
        }
        BatteryHistoryTable table =
            new BatteryHistoryTable.Builder().batteryLevel(batteryLevel)
                .batteryStatus(batteryStatus)
                .recordTime(TimeUtils.toHourStart(System.currentTimeMillis()))
                .build();
        TaggedLogger log = LOG;
        if (batteryUsageStats != null) {
            try {
                // d is one hour before the hour start of now, per TimeUtils; stats that started
                // before d span more than that window, so their total must be cut down to an
                // hourly share.
                long d = TimeUtils.addHours(
                    -1,
                    TimeUtils.toHourStart(System.currentTimeMillis())
                );
                double consumedPower = batteryUsageStats.getConsumedPower();
                if (batteryUsageStats.getStatsStartTimestamp() < d) {
                    // The stored history record since d with the greatest key from
                    // MappingFunction(8) supplies the previous cumulative total.
                    Optional max =
                        BatteryInfoRepository
                                .getInstance()
                                .getHistory(d).stream()
                            .max(
                                Comparator.comparing(
                                    (java.util.function.Function) new MappingFunction(8)
                                )
                            );
                    if (max.isPresent()) {
                        // The hourly drain is the growth of the cumulative total: e.g. 850 now
                        // minus 800 stored gives 50.
                        double totalConsumed =
                            consumedPower -
                            ((BatteryHistoryTable) max.get()).getTotalConsumed();
                        if (totalConsumed >= 0.0d) {
                            table.setConsumedPower(totalConsumed);
                        } else {
                            // A drop means the total does not continue the stored one; if the
                            // stats start time still matches the one saved last run, the saved
                            // float total is subtracted instead.
                            PreferenceUtils.init(this.context);
                            if (
                                PreferenceUtils.prefs
                                    .getLong("key_last_consume_record_time", 0L) ==
                                batteryUsageStats.getStatsStartTimestamp()
                            ) {
                                PreferenceUtils.init(this.context);
                                table.setConsumedPower(
                                    consumedPower -
                                    PreferenceUtils.prefs.getFloat("key_last_consumed", 0.0f)
                                );
                            } else {
                                // The stats were reset: scale their drain to the last hour.
                                table.setConsumedPower(
                                    ((System.currentTimeMillis() - d) * consumedPower) /
                                    (System.currentTimeMillis() -
                                        batteryUsageStats.getStatsStartTimestamp())
                                );
                            }
                        }
                    } else {
                        PreferenceUtils.init(this.context);
                        if (
                            PreferenceUtils.prefs
                                .getLong("key_last_consume_record_time", 0L) ==
                            batteryUsageStats.getStatsStartTimestamp()
                        ) {
                            PreferenceUtils.init(this.context);
                            table.setConsumedPower(
                                consumedPower -
                                PreferenceUtils.prefs.getFloat("key_last_consumed", 0.0f)
                            );
                        } else {
                            // no earlier record: scale the drain to the last hour
                            long statsDuration = System.currentTimeMillis() -
                                batteryUsageStats.getStatsStartTimestamp();
                            // E.g. stats that started 10 hours ago with 400 consumed, and d lying
                            // 1.5 hours before now, give 400 × 1.5 / 10 = 60.
                            table.setConsumedPower(
                                ((System.currentTimeMillis() - d) *
                                    consumedPower) /
                                statsDuration
                            );
                        }
                    }
                } else {
                    // Stats that began at or after d fall inside the window, so their whole total
                    // counts as this hour's drain.
                    table.setConsumedPower(consumedPower);
                }
                // The cumulative total and the stats start time are kept for the next run's
                // subtraction and start-time match; the total is written and read back as a float.
                table.setTotalConsumed(consumedPower);
                PreferenceUtils.init(this.context);
                PreferenceUtils.prefs.edit()
                    .putLong(
                        "key_last_consume_record_time",
                        batteryUsageStats.getStatsStartTimestamp()
                    )
                    .apply();
                PreferenceUtils.init(this.context);
                PreferenceUtils.prefs.edit()
                    .putFloat("key_last_consumed", (float) consumedPower)
                    .apply();
            } catch (Exception e) {
                // A failure here can leave consumed power unset, but the row with level and status
                // is still inserted.
                log.error(e.getMessage());
            }
        }
        BatteryInfoRepository.getInstance().insertBatteryHistory(table);
        LOG.warn(table.toString());
    }

    public Context context;
    /**
     * Package index replaced by each saveFgsHourly run that collected rows.
     */
    public HashMap bgUsageMap;

    public FgsDrainSaver(Context context) {
        this.context = context;
    }
}
