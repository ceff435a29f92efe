/*
 * Keeps a single shared repository over the Room database that stores hourly per-app battery rows,
 * foreground-service drain, battery usage and battery history. The database and DAO fields stay
 * null until init(context) runs, so it must be called before any other method. Most reads and
 * writes go straight to a DAO. The hourly-row methods instead build SQL WHERE text by appending
 * numbers and run it through query() or delete() on the open helper. The save methods first delete
 * the rows of the same save type at the incoming record times and then batch-insert, so saving an
 * hour again replaces that hour's rows for all uids.
 */
package com.motorola.mya.performance.database;

import app.accelerate.TaggedLogger;
import app.accelerate.SmartLog;

import app.melrinia.time.TimeUtils;

import accelerate.MelriNiaUtils;

import app.battery2.AbnormalFlag;

import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo;
import com.motorola.mya.performance.database.dao.BatteryHistoryDao;
import com.motorola.mya.performance.database.dao.BatteryInfoDao;
import com.motorola.mya.performance.database.dao.BatteryUsageDao;
import com.motorola.mya.performance.database.dao.FgsDrainDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;


public class BatteryInfoRepository {

    /**
     * Column names used to build the WHERE text in deleteHourlyBatteryInfo; they must match the
     * BatteryInfoTable columns.
     */
    public final static String FIELD_RECORD_TIME = "recordTime";
    public final static String FIELD_SAVE_TYPE = "saveType";

    /**
     * 1000 * 3600 * 24 = 86,400,000 ms, the minimum gap between two clear-outs in
     * clearOut7DayBatteryInformation.
     */
    private final static long ONE_DAY_TIME_MILLI = 1000L * 3600 * 24;
    /**
     * Starts at 0 and lives only in memory, so the first clear-out after the process starts always
     * runs, since now minus 0 is far more than one day.
     */
    private long mLastClearTime;
    /**
     * Volatile so a thread that sees true also sees the DAO fields that init assigned before it.
     */
    private volatile boolean mIsInit = false;
    private BatteryInfoDao mDao;
    private FgsDrainDao mFgsDrainDao;
    private BatteryUsageDao mBatteryUsageDao;
    private BatteryHistoryDao mBatteryHistoryDao;
    private BatteryInfoRoomDatabase mBatteryInfoRoomDatabase;

    /**
     * data save type
     */
    public enum SaveType {

        /**
         * every hour battery information data for foreground
         */
        HOURLY(0),
        /**
         * battery information data is recorded when Screen off and screen on
         */
        @Deprecated
        SCREEN_OFF(1),
        /**
         * battery average information data for seven days from today to before
         */
        @Deprecated
        AVERAGE_7_DAY(2),
        /**
         * battery total information data for current 24 hour for current device
         */
        @Deprecated
        TOTAL_1_DAY(3),
        /**
         * every hour battery information data which is saved to database when app in background
         */
        BG_HOURLY(4),
        /**
         * battery information data is recorded when Screen off and screen on
         */
        @Deprecated
        BG_SCREEN_OFF(5),
        /**
         * battery average information data for seven days from today to before
         */
        @Deprecated
        BG_AVERAGE_7_DAY(6),
        /**
         * battery total information data for current 24 hour for current device
         */
        @Deprecated
        BG_TOTAL_1_DAY(7),

        /**
         * Save current OS data
         */
        SYSTEM(8),

        /**
         * Save current OS data
         */
         SYSTEM_BG(9);

        /**
         * Integer stored in the saveType column and compared in the hand-built WHERE clauses, so
         * changing a number would leave existing rows unmatched.
         */
        int type;

        SaveType(int type) {
            this.type = type;
        }

        public int value() {
            return type;
        }
    }

    TaggedLogger logger =  SmartLog.newLogger("BatteryInfoRepository");

    /**
     * Pairs the lists by index: uid i is matched with the range minDate i (exclusive) to maxDate i
     * (inclusive). Returns null, not an empty list, if any list is null, the uid list is empty, or
     * the sizes differ.
     */
    public List<BatteryInfoTable> getAppBatteryInformation(List<Integer> uids, List<Long> minDate, List<Long> maxDate) {
        List<BatteryInfoTable> batteryInfoTables = null;
        if (uids != null && minDate != null && maxDate != null
                && uids.size() != 0 && uids.size() == minDate.size() && minDate.size() == maxDate.size()) {
            StringBuilder selections = new StringBuilder();
            for (int i = 0; i < uids.size(); i++) {
                if (selections.length() > 0) {
                    selections.append(" OR ");
                }

                // For uids [10001, 10002] each index adds a group like (drainType = "APP" AND
                // saveType = 0 AND uid = 10001 AND recordTime > min AND recordTime <= max AND
                // packages is not null), and the groups are joined with OR.
                selections.append("(").append("drainType = ").append("\"APP\"").append(" AND ")
                        .append("saveType = ").append(SaveType.HOURLY.value()).append(" AND ")
                        .append("uid = ").append(uids.get(i)).append(" AND ")
                        .append("recordTime > ").append(minDate.get(i)).append(" AND ")
                        .append("recordTime <= ").append(maxDate.get(i)).append(" AND ")
                        .append("packages is not null").append(")");
            }

            batteryInfoTables = BatteryInfoRepository.getInstance().query(selections.toString(), null);
        }
        return batteryInfoTables;
    }

    /**
     * Same filter as the list overload, but one time range is shared by all uids. This gives (uid
     * = a OR uid = b) AND drainType = "APP" AND saveType = 0 AND the range AND packages is not
     * null.
     */
    public List<BatteryInfoTable> getAppBatteryInformation(Set<Integer> uids, long minDate, long maxDate) {
        List<BatteryInfoTable> batteryInfoTables = null;
        if (uids != null && uids.size() != 0) {
            StringBuilder selections = new StringBuilder("(");
            for (int uid : uids) {
                // The builder already holds "(" (length 1), so a length above 1 means a uid has
                // been written and needs an OR before the next one.
                if (selections.length() > 1) {
                    selections.append(" OR ");
                }
                selections.append("uid = ").append(uid);
            }
            selections.append(")").append(" AND ").append("drainType = \"APP\"").append(" AND ")
                    .append("saveType = ").append(SaveType.HOURLY.value()).append(" AND ")
                    .append("recordTime > ").append(minDate).append(" AND ")
                    .append("recordTime <= ").append(maxDate).append(" AND ")
                    .append("packages is not null");

            batteryInfoTables = BatteryInfoRepository.getInstance().query(selections.toString(), null);
        }
        return batteryInfoTables;
    }

    /**
     * Holder idiom: the JVM initialises this nested class, and so builds the one instance, only on
     * the first getInstance call, and class initialisation runs only once even when threads race.
     */
    public static class BatteryInfoRepositoryHolder {
        private static final BatteryInfoRepository sInstance;

        static {
            sInstance = new BatteryInfoRepository();
        }

        private BatteryInfoRepositoryHolder() {
        }
    }

    public static BatteryInfoRepository getInstance() {
        return BatteryInfoRepositoryHolder.sInstance;
    }

    public void cleanup(long beforeInOneDay) {
        logger.info("cleanup before" + beforeInOneDay);
        // Passes the cutoff straight to FgsDrainDao.cleanup; which rows are removed is decided
        // there.
        mFgsDrainDao.cleanup(beforeInOneDay);
    }

    public void cleanupBatteryUsage(long beforeTime) {
        logger.info("cleanupBatteryUsage " + MelriNiaUtils.formatDateTime(beforeTime));
        mBatteryUsageDao.cleanup(beforeTime);
    }

    /**
     * Takes the save type from the first table only and applies it to the whole list. Every stored
     * row of that type is removed before the list is inserted, so the list becomes the complete
     * set for that type.
     */
    public void clearAndSaveTypeBattery(List<BatteryInfoTable> tables) {
        if (tables != null && !tables.isEmpty()) {
            int saveType = tables.get(0).getSaveType();
            mDao.removeTypeBattery(saveType);
            mDao.batchInsert(tables);
        }
    }

    /**
     * Clear out data older than 7 days, if less than one day passed since the last run this function will not execute.
     */
    public void clearOut7DayBatteryInformation() {
        long currentTime = System.currentTimeMillis();
        // limit not less than one day for clear out 7 day battery information data.
        long timeInterval = currentTime - mLastClearTime;
        // Returns early when less than a day has passed since the last run that went through.
        if (timeInterval < ONE_DAY_TIME_MILLI) {
            return;
        }

        // The time is stored before the delete, so a failing delete still waits a day before it is
        // retried.
        mLastClearTime = currentTime;

        // Example: at 15:00 on a Wednesday, startOfDay gives that Wednesday's midnight. Going back
        // 7 days gives midnight of the previous Wednesday, and that cutoff is passed to the DAO.
        long zeroMilseconds = TimeUtils.startOfDay(currentTime);
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeInMillis(zeroMilseconds);
        // Adding to DAY_OF_YEAR lets Calendar carry over into the previous month or year, e.g.
        // January 3 minus 7 days becomes December 27.
        rightNow.add(Calendar.DAY_OF_YEAR, -7);
        long zeroTimeOf7DayAge = rightNow.getTimeInMillis();
        mDao.clearOut7DayBatteryInfo(zeroTimeOf7DayAge);
    }

    /**
     * count anomaly app.
     *
     * @param tables     the app which count result to current type data.
     * @param searchType search data from 7 day or 1 day.
     * @return count result.
     */
    public SparseArray<BatteryHourlyCountInfo> countAppBattery(List<BatteryInfoTable> tables, AbnormalFlag searchType) {
        // Groups rows by uid in a SparseArray keyed by uid. A null or empty input returns an empty
        // array, never null.
        SparseArray<BatteryHourlyCountInfo> countResult = new SparseArray<BatteryHourlyCountInfo>();
        if (tables == null || tables.isEmpty()) {
            return countResult;
        }

        for (BatteryInfoTable table : tables) {
            // The first row seen for a uid seeds the entry, including packages, drainType and the
            // day anchor. Later rows for that uid are merged through BatteryHourlyCountInfo.add,
            // so the input order decides which row seeds it.
            BatteryHourlyCountInfo countInfo = countResult.get(table.getUid());
            if (countInfo == null) {
                countInfo = new BatteryHourlyCountInfo();
                countInfo.hourly = 1;
                countInfo.uid = table.getUid();
                countInfo.packages = table.getPackages();
                countInfo.drainType = table.getDrainType();
                countInfo.hourlyTotalPower = table.getHourlyTotalPower();
                countInfo.hourlyWakeLockTime = table.getHourlyWakeLockTime();
                countInfo.hourlyMobileRadioPowerMah = table.getHourlyMobileRadioPowerMah();
                countInfo.hourlyWifiPowerMah = table.getHourlyWifiPowerMah();
                countInfo.hourlyCpuPowerMah = table.getHourlyCpuPowerMah();
                countInfo.hourlyWakeLockPowerMah = table.getHourlyWakeLockPowerMah();
                countInfo.hourlyGpsPowerMah = table.getHourlyGpsPowerMah();

                // 12:00 (PM, hour 0) of the record's day
                long recordTime = table.getRecordTime();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(recordTime);
                // With AM_PM set to PM and HOUR to 0, a record at 09:30 or at 22:15 both map to
                // 12:00 noon of the same date, in the default time zone.
                calendar.set(Calendar.AM_PM, 1);
                calendar.set(Calendar.HOUR, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                countInfo.total1DayTime = calendar.getTimeInMillis();
                countInfo.searchType = searchType;
                countResult.put(table.getUid(), countInfo);
            } else {
                countInfo.add(table);
            }
        }
        return countResult;
    }

    /**
     * delete continuous data.
     *
     * @param where the delete (BUT NOT LIMIT) condition.
     */
    public boolean delete(String where) {
        // The where text is used as it is, with no bound arguments, and it targets the table by
        // the literal name "BatteryInfoTable". Returns true only when at least one row was
        // removed.
        return getWritableDatabase().delete("BatteryInfoTable", where, null) > 0;
    }

    /**
     * delete battery history before deadline.
     * @param deadline the delete (BUT NOT LIMIT) condition.
     */
    public void deleteBatteryHistory(long deadline) {
        mBatteryHistoryDao.deleteBatteryHistory(deadline);
    }

    /**
     * delete the HOURLY data which repeat record time's.
     *
     * @param recordTimes repeat record times by any app.
     * @param saveType    which type to delete.
     */
    public void deleteHourlyBatteryInfo(Set<Long> recordTimes, int saveType) {
        // Example: times {100, 200} with saveType 0 give (recordTime = 100 OR recordTime = 200)
        // AND saveType = 0. This removes those hours for every uid, not only the uids being saved.
        StringBuilder builder = new StringBuilder();
        if (recordTimes == null || recordTimes.isEmpty()) {
            return;
        }
        for (Long time : recordTimes) {
            if (builder.length() > 0) {
                builder.append(" OR ");
            } else {
                builder.append("(");
            }
            builder.append(FIELD_RECORD_TIME + " = " + time);
        }
        // After the early return for an empty set, this is always true at this point.
        if (builder.length() > 0) {
            builder.append(") AND " + FIELD_SAVE_TYPE + " = " + saveType);
        }
        BatteryInfoRepository.getInstance().delete(builder.toString());
    }

    public Set<Integer> getAllUid(long from, long to) {
        Set<Integer> uids = new HashSet<>();
        // Collapses the returned rows into distinct uids, passing 10000 to the DAO as its third
        // argument. An empty set comes back when nothing matches.
        List<BatteryInfoTable> tables = mDao.getAllUid(from, to, 10000);
        if (tables != null && !tables.isEmpty()) {
            for (BatteryInfoTable table : tables) {
                uids.add(table.getUid());
            }
        }
        return uids;
    }

    public Set<Integer> getAllUidExt(long from, long to) {
        Set<Integer> uids = new HashSet<>();
        List<BatteryInfoTable> tables = mDao.getAllUidExt(from, to, 10000);
        if (tables != null && !tables.isEmpty()) {
            for (BatteryInfoTable table : tables) {
                uids.add(table.getUid());
            }
        }
        return uids;
    }

    /**
     * get all battery info data by save type.
     *
     * @param saveType to query data by save type.
     * @return all battery info data.
     */
    public List<BatteryInfoTable> getBatteryInformation(SaveType saveType) {
        return mDao.queryBySaveType(saveType.value());
    }

    public List<BatteryInfoTable> getBatteryRapidDrain(long start, double drain) {
        return mDao.getBatteryRapidDrain(start, drain);
    }

    /**
     * Returns the recordTime of the first row the DAO returns, so which row counts as last depends
     * on the DAO's ordering. Returns 0 when there are no rows.
     */
    public long getBgLastHourlySaveTime() {
        long ret = 0;
        List<BatteryInfoTable> times = mDao.getBgLastHourlySaveTime();
        if (times != null && !times.isEmpty()) {
            ret = times.get(0).getRecordTime();
        }
        return ret;
    }

    /**
     * Result of getForegroundOverPower: despite their names, the three drain fields hold per-row
     * averages whenever the foreground sum is positive.
     */
    public static class ForegroundItem {
        public Set<Integer> ids;
        public double fgDrainTotal;
        public double fgsDrainTotal;
        public double bgDrain;
    }

    /**
     * Sums the fg, fgs and bg drain over the matching usage rows and collects their uids. Example:
     * two rows with fgDrain 3.0 and 5.0 give fgDrainTotal 4.0.
     */
    public ForegroundItem getForegroundOverPower(long startTime, long drain, int uid) {
        Set<Integer> uids = new HashSet<>();
        double totalFgDrain = 0;
        double totalFgsDrain = 0;
        double bgDrain = 0;

        List<BatteryUsageTable> tables = mBatteryUsageDao.getForegroundOverPower(startTime, drain, uid);

        if (tables != null && !tables.isEmpty()) {
            for (BatteryUsageTable table : tables) {
                totalFgDrain += table.getFgDrain();
                totalFgsDrain += table.getFgsDrain();
                bgDrain += table.getBgDrain();

                uids.add(table.getUid());
            }
        }

        // The averaging is gated only on the foreground sum. If that sum is 0, the fgs and bg
        // values stay raw sums. With no rows at all, everything stays 0.
        if (totalFgDrain > 0) {
            totalFgDrain /= tables.size();
            totalFgsDrain /= tables.size();
            bgDrain /= tables.size();
        }

        ForegroundItem item = new ForegroundItem();
        item.ids = uids;
        item.fgDrainTotal = totalFgDrain;
        item.fgsDrainTotal = totalFgsDrain;
        item.bgDrain = bgDrain;

        return item;
    }

    public Set<Integer> getForegroundOverWakeTime(long from, long to) {
        Set<Integer> uids = new HashSet<>();
        List<BatteryInfoTable> tables = mDao.getForegroundOverWakeTime(from, to, 10000);
        if (tables != null && !tables.isEmpty()) {
            for (BatteryInfoTable table : tables) {
                uids.add(table.getUid());
            }
        }
        return uids;
    }

    public List<BatteryHistoryTable> getHistory(long since) {
        return mBatteryHistoryDao.getHistory(since);
    }

    public List<ForegroundDrainTable> getLastDayFgsDrain(long begin, long to) {
        return mFgsDrainDao.query(begin, to);
    }

    /**
     *  get last hourly save time in foreground.
     */
    public long getLastHourlySaveTime() {
        long ret = 0;
        List<BatteryInfoTable> times = mDao.getLastHourlySaveTime();
        if (times != null && !times.isEmpty()) {
            ret = times.get(0).getRecordTime();
        }
        return ret;
    }

    public ForegroundDrainTable getLastRecord(String packageName) {
        return mFgsDrainDao.getLastRecord(packageName);
    }

    public long getOldestHourlySaveTime() {
        long ret = 0;
        List<BatteryInfoTable> times = mDao.getOldestHourlySaveTime();
        if (times != null && !times.isEmpty()) {
            ret = times.get(0).getRecordTime();
        }
        return ret;
    }

    /**
     * The packages column holds a list rendered like "[com.a, com.b]". Rows whose value is empty
     * or does not start with "[" are skipped. The rest have their brackets stripped and are split
     * on ", ".
     */
    public int getPackageUid(String packageName) {
        int ret = -1;
        List<BatteryInfoTable> tables = mDao.getPackageUid(packageName);
        if (tables != null && !tables.isEmpty()) {
            for (BatteryInfoTable table : tables) {
                String packages = table.getPackages();
                if (TextUtils.isEmpty(packages) || !packages.startsWith("[")) {
                    continue;
                }

                packages = packages.replace("[", "").replace("]", "");
                String[] packageArray = packages.split(", ");
                for(String pkg : packageArray) {
                    // Returns the uid of the first row containing an exact package match; -1 means
                    // no row matched.
                    if (packageName.equals(pkg)) {
                        return table.getUid();
                    }
                }
            }
        }
        return ret;
    }

    public SupportSQLiteDatabase getReadableDatabase() {
        return mBatteryInfoRoomDatabase.getOpenHelper().getReadableDatabase();
    }

    public SupportSQLiteDatabase getWritableDatabase() {
        return mBatteryInfoRoomDatabase.getOpenHelper().getWritableDatabase();
    }

    /**
     * init object or init mIsInit for first access database
     */
    public void init(Context context) {
        // Later calls are no-ops once the flag is set, so the first context passed wins.
        if (mIsInit) {
            return;
        }
        mBatteryInfoRoomDatabase = BatteryInfoRoomDatabase.getDatabase(context);
        // Opens the database now, so creation and migrations run during init rather than on the
        // first query.
        getReadableDatabase();
        mDao = mBatteryInfoRoomDatabase.batteryInfoDao();
        mFgsDrainDao = mBatteryInfoRoomDatabase.fgsDrainDao();
        mBatteryUsageDao = mBatteryInfoRoomDatabase.batteryUsageDao();
        mBatteryHistoryDao = mBatteryInfoRoomDatabase.batteryHistoryDao();
        // Set last, so the volatile write publishes the DAO fields assigned above it.
        mIsInit = true;
    }

    public void insertBatteryHistory(BatteryHistoryTable table) {
        mBatteryHistoryDao.insert(table);
    }

    /**
     * Runs a raw selection with no bound arguments against DbConst.BATTERY_TABLE_NAME; a null sort
     * adds no ORDER BY. Returns null only if the cursor is null.
     */
    public List<BatteryInfoTable> query(String where, String sort) {
        Cursor cursor = null;
        try {
            SupportSQLiteDatabase sqLiteDatabase = getReadableDatabase();
            SupportSQLiteQueryBuilder queryArgs = SupportSQLiteQueryBuilder.builder(DbConst.BATTERY_TABLE_NAME);
            queryArgs.selection(where, null);
            queryArgs.orderBy(sort);
            cursor = sqLiteDatabase.query(queryArgs.create());
            if (cursor == null) {
                return null;
            }
            ArrayList<BatteryInfoTable> tables = new ArrayList<>();
            while (cursor.moveToNext()) {
                tables.add(new BatteryInfoTable(cursor));
            }
            return tables;
        } finally {
            // The cursor is closed in finally, so it is released even if building a
            // BatteryInfoTable from a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public List<BatteryUsageTable> queryLast(long recordTime) {
        return mBatteryUsageDao.queryLast(recordTime);
    }

    public List<BatteryUsageTable> queryBatteryUsage(long sinceTime, long recordTime) {
        return mBatteryUsageDao.query(sinceTime, recordTime);
    }

    public int removeUninstallPackage(String packageName) {
        logger.info("removeUninstallPackage: " + packageName);
        // The uid is resolved before the delete, because getPackageUid reads the rows that
        // removeUninstallPackage is about to remove. When nothing matches, "-1" is passed and -1
        // is returned.
        int ret = getPackageUid(packageName);
        mDao.removeUninstallPackage(String.valueOf(ret));
        return ret;
    }

    /**
     * save all battery information to save type is 0 and clear
     * the HOURLY data past(save type is clear).
     *
     * @param tables BatteryInfoTables
     */
    public void saveAllBatteryInformation(List<BatteryInfoTable> tables) {
        if (tables == null || tables.isEmpty()) {
            return;
        }
        // Collects the distinct record times in the batch so each hour is deleted once before the
        // insert.
        Set<Long> dels = new HashSet<>();
        for (BatteryInfoTable table : tables) {
            // delete the data is repeatable, delete the repeat time of data.
            if (!dels.contains(table.getRecordTime())) {
                dels.add(table.getRecordTime());
            }
        }
        // All HOURLY rows at those times are deleted for every uid, then the batch is inserted.
        // The batch therefore replaces whole hours, not single uid rows.
        deleteHourlyBatteryInfo(dels, SaveType.HOURLY.value());
        mDao.batchInsert(tables);
    }

    public void saveBatteryUsage(List<BatteryUsageTable> tables) {
        logger.info("saveBatteryUsage size: " + tables.size());
        mBatteryUsageDao.batchInsert(tables);
    }

    /**
     * Background counterpart of saveAllBatteryInformation: it clears BG_HOURLY rows at the batch's
     * record times before inserting. It has no null or empty check before iterating.
     */
    public void saveBgAllBatteryInformation(List<BatteryInfoTable> tables) {
        Set<Long> dels = new HashSet<>();
        for (BatteryInfoTable table : tables) {
            // delete the data is repeatable, delete the repeat time of data.
            if (!dels.contains(table.getRecordTime())) {
                dels.add(table.getRecordTime());
            }
        }
        deleteHourlyBatteryInfo(dels, SaveType.BG_HOURLY.value());
        mDao.batchInsert(tables);
    }

    public void saveFgsDrain(List<ForegroundDrainTable> tables) {
        mFgsDrainDao.batchInsertForegroundDrain(tables);
    }
}
