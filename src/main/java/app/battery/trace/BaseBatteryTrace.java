/*
 * Turns a battery usage snapshot into stored per-app battery rows, leaving the data source, the
 * stored baseline and the save target to subclasses. flushHourly fetches the usage list, stages it
 * in pendingItems and runs saveHourlyData, then clears every working collection, all while holding
 * the lock on pendingItems. saveHourlyData loads the stored rows into maps keyed by drain type
 * concatenated with uid. It then saves hourly rows, as deltas against those stored rows when the
 * stats period is at least an hour long and not new. Finally it writes the raw snapshot with the
 * system save type. buildTableItem converts one consumer item into a row.
 */
package app.battery.trace;

import app.common.ErrorLogger;

import app.melrinia.time.TimeUtils;

import android.content.Context;
import android.content.SharedPreferences;

import app.accelerate.SmartLog;
import app.accelerate.TaggedLogger;

import com.motorola.mya.common.reflection.BatteryConsumerItem;
import com.motorola.mya.common.reflection.BatteryStatsMangerHelper;
import com.motorola.mya.performance.database.BatteryInfoRepository;
import com.motorola.mya.performance.database.BatteryInfoTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class BaseBatteryTrace {
    public final Context context;
    public final TaggedLogger logger;

    public final long hourMillis;
    /**
     * Stored rows keyed by drain type plus uid, filled in saveHourlyData and emptied after each
     * flush.
     */
    public final HashMap<String, BatteryInfoTable> packageCache;
    public final ArrayList<BatteryConsumerItem> pendingItems;
    /**
     * Baseline rows from getStoredRecords, keyed like packageCache; saveHourlyData subtracts these
     * from the current values.
     */
    public final HashMap<String, BatteryInfoTable> lastDrainMap;
    /**
     * Rows built during one save pass and handed to saveAll; flushHourly clears them afterwards.
     */
    public final ArrayList<BatteryInfoTable> savedItems;
    public final BatteryInfoRepository repository;
    public final PeriodStore prefsHelper;
    public long lastSaveTime;

    public BaseBatteryTrace(Context context) {
        this.context = context;
        context.getSharedPreferences("hourly", Context.MODE_PRIVATE);
        logger = SmartLog.newLogger("BaseBatteryTrace");
        // one hour in milliseconds
        hourMillis = 3600000L;

        packageCache = new HashMap<>();
        pendingItems = new ArrayList<>();
        lastDrainMap = new HashMap<>();
        savedItems = new ArrayList<>();
        repository = BatteryInfoRepository.getInstance();
        prefsHelper = new PeriodStore(context);
    }

    /**
     * Rebuilds map from list using the concatenation of drain type and uid as key. A later row
     * with the same key replaces an earlier one. A null or empty list leaves the map empty because
     * it is cleared first.
     */
    public static void fillMap(List<BatteryInfoTable> list, HashMap<String, BatteryInfoTable> map) {
        map.clear();
        if (list == null || list.isEmpty()) return;
        for (BatteryInfoTable table : list) {
            map.put(table.getDrainType() + table.getUid(), table);
        }
    }

    public abstract List<BatteryInfoTable> getStoredRecords();

    public abstract long getLastSaveTime();

    public abstract List<BatteryConsumerItem> fetchUsageList();

    public abstract void saveAll(ArrayList list);

    public abstract int getSystemSaveType();

    public abstract int getHourlySaveType();

    /**
     * Locking on pendingItems stops two flushes from interleaving their use of the shared
     * collections. A null or empty usage list returns before anything is saved, and the
     * collections stay as the last flush left them, which is empty.
     */
    public final void flushHourly() {
        synchronized (pendingItems) {
            logger.info("saveForHourly");
            List<BatteryConsumerItem> itemList = fetchUsageList();
            if (itemList == null || itemList.isEmpty()) return;
            pendingItems.addAll(itemList);
            saveHourlyData();
            // Resetting every collection makes the next flush start from a fresh reload of stored
            // rows.
            lastSaveTime = 0L;
            packageCache.clear();
            lastDrainMap.clear();
            savedItems.clear();
            pendingItems.clear();
        }
    }

    public final void saveHourlyData() {
        long now = System.currentTimeMillis();
        lastSaveTime = 0L;
        long lastSave = getLastSaveTime();
        List<BatteryInfoTable> savedPeriodList = getStoredRecords();
        fillMap(savedPeriodList, lastDrainMap);

        // lastSaveTime was just set to 0, so packageCache is reloaded from getStoredRecords
        // whenever getLastSaveTime returns zero or more.
        List<BatteryInfoTable> pkgList = (lastSaveTime > lastSave) ? null : getStoredRecords();
        fillMap(pkgList, packageCache);
        // A stats period shorter than an hour saves the raw values as hourly rows with no
        // subtraction. For example, a period of 1800000 ms minus 3600000 is negative.
        boolean isThisHour = BatteryStatsMangerHelper.getStatsPeriod(context) - hourMillis < 0L;
        if (isThisHour) {
            logger.info("saveThisHourData");
            for (BatteryConsumerItem item : pendingItems) {
                savedItems.add(buildTableItem(item, getHourlySaveType()));
            }
            saveAll(savedItems);
        } else {
            long curPeriod = BatteryStatsMangerHelper.getStatsPeriod(context);
            long lastPeriod = ((SharedPreferences) prefsHelper.prefs)
                    .getLong("stats_period_last_trace", -1L);
            ((TaggedLogger) prefsHelper.logger).info("getStatsPeriodLastTrace: " + lastPeriod);
            logger.info("isNewPeriod currentPeriod = " + curPeriod + "; lastPeriod: " + lastPeriod);
            // A missing preference reads as -1, and a current period below the last one means the
            // counter restarted. Either case counts as new, and the full values are saved. For
            // example, last 7200000 and current 3600000 gives true.
            boolean isNewPeriod = (lastPeriod < 0L) || (curPeriod < lastPeriod);
            logger.info("getAppBatteryInfo isNewPeriod = " + isNewPeriod
                    + "; isEmpty: " + lastDrainMap.isEmpty());
            // With no baseline rows, no hourly rows are added, and saveAll receives the empty
            // savedItems list.
            if (!lastDrainMap.isEmpty()) {
                for (BatteryConsumerItem item : pendingItems) {
                    String key = item.drainType + item.uid;
                    BatteryInfoTable table = buildTableItem(item, getHourlySaveType());
                    // A delta is taken only for a key already in the baseline. Other items are
                    // saved with their raw values.
                    if (!lastDrainMap.isEmpty() && !isNewPeriod
                            && (lastDrainMap.get(key) != null)) {
                        BatteryInfoTable diffTable = new BatteryInfoTable();
                        diffTable.setUid(table.getUid());
                        diffTable.setPackages(table.getPackages());
                        diffTable.setDrainType(table.getDrainType());
                        diffTable.setRecordTime(table.getRecordTime());
                        diffTable.setRecordRealTime(table.getRecordRealTime());
                        diffTable.setSaveType(table.getSaveType());
                        // Power fields are floored at zero. For example, a stored 12.5 and a
                        // current 15.0 give 2.5, while a current 10.0 gives 0.0. Wake-lock time
                        // below has no such floor.
                        diffTable.setHourlyTotalPower(
                                Math.max(table.getHourlyTotalPower()
                                - lastDrainMap.get(key).getHourlyTotalPower(), 0.0));
                        diffTable.setHourlyWakeLockTime(
                                table.getHourlyWakeLockTime()
                                - lastDrainMap.get(key).getHourlyWakeLockTime());
                        diffTable.setHourlyMobileRadioPowerMah(
                                Math.max(table.getHourlyMobileRadioPowerMah()
                                - lastDrainMap.get(key).getHourlyMobileRadioPowerMah(), 0.0));
                        diffTable.setHourlyWifiPowerMah(
                                Math.max(table.getHourlyWifiPowerMah()
                                - lastDrainMap.get(key).getHourlyWifiPowerMah(), 0.0));
                        diffTable.setHourlyCpuPowerMah(
                                Math.max(table.getHourlyCpuPowerMah()
                                - lastDrainMap.get(key).getHourlyCpuPowerMah(), 0.0));
                        diffTable.setHourlyWakeLockPowerMah(
                                Math.max(table.getHourlyWakeLockPowerMah()
                                - lastDrainMap.get(key).getHourlyWakeLockPowerMah(), 0.0));
                        diffTable.setHourlyGpsPowerMah(
                                Math.max(table.getHourlyGpsPowerMah()
                                - lastDrainMap.get(key).getHourlyGpsPowerMah(), 0.0));
                        table = diffTable;
                    }
                    savedItems.add(table);
                }
            }
            logger.info("saveAllData");
            saveAll(savedItems);
        }
        // The raw snapshot is written with the system save type on every path. In
        // HourlyBatteryTrace, these are the rows that getStoredRecords later asks for as the next
        // baseline.
        ArrayList systemList = new ArrayList();
        for (BatteryConsumerItem item : pendingItems) {
            systemList.add(buildTableItem(item, getSystemSaveType()));
        }
        repository.clearAndSaveTypeBattery(systemList);
    }

    /**
     * The package lookup is skipped for negative uids. A lookup exception is logged and leaves the
     * packages unset. Found names are stored in Arrays.toString form, such as "[a, b]".
     */
    public final BatteryInfoTable buildTableItem(
            com.motorola.mya.common.reflection.BatteryConsumerItem item, int saveType) {
        BatteryInfoTable table = new BatteryInfoTable();
        table.setUid(item.uid);
        table.setSaveType(saveType);
        table.setHourlyTotalPower(item.totalPowerMah);
        table.setDrainType(item.drainType);
        String[] pkgs = null;
        try {
            if (item.uid >= 0) {
                pkgs = context.getPackageManager().getPackagesForUid(item.uid);
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("getPackages by uid error "), "BaseTrace");
        }
        if (pkgs != null && pkgs.length > 0) {
            table.setPackages(Arrays.toString(pkgs));
        }
        table.setRecordRealTime(System.currentTimeMillis());
        // The real timestamp is stored alongside the record time that TimeUtils.toRecordTime
        // derives from it.
        table.setRecordTime(TimeUtils.toRecordTime(table.getRecordRealTime()));
        table.setHourlyWakeLockTime(item.wakeLockTimeMs);
        table.setHourlyMobileRadioPowerMah(item.mobileRadioPowerMah);
        table.setHourlyWifiPowerMah(item.wifiPowerMah);
        table.setHourlyCpuPowerMah(item.cpuPowerMah);
        table.setHourlyWakeLockPowerMah(item.wakeLockPowerMah);
        table.setHourlyGpsPowerMah(item.gpsPowerMah);
        return table;
    }
}
