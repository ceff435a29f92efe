/*
 * Stores and reads per-uid hourly power records in BatteryInfoTable through a Room database. The
 * constructor builds one insertion adapter and three reusable delete statements, all bound to the
 * same RoomDatabase. Each write binds its arguments, runs inside a transaction that is marked
 * successful only after the statement returns, and ends that transaction in a finally block. Each
 * read takes a pooled RoomSQLiteQuery, binds its placeholders, and copies every cursor row into a
 * new BatteryInfoTable by column name before closing the cursor and releasing the query. Most
 * queries filter on fixed saveType values, and three return at most one row.
 */
package com.motorola.mya.performance.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.motorola.mya.performance.database.BatteryInfoTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;

/**
 * Implements BatteryInfoDao over a single RoomDatabase. Its statement fields are final and created
 * once in the constructor, so every method call on the same instance reuses them rather than
 * rebuilding SQL text.
 */
public final class BatteryInfoDao_Impl implements BatteryInfoDao {
    /**
     * The database every method runs against. It supplies the transactions for writes and executes
     * the query for each read, so all the statements below must be built against this same
     * instance.
     */
    private final RoomDatabase __db;
    /**
     * Reusable delete for aged rows. clearOut7DayBatteryInfo acquires it, binds the cutoff time
     * and releases it after each call, so it is never left bound across calls.
     */
    private final SharedSQLiteStatement __preparedStmtOfClearOut7DayBatteryInfo;
    /**
     * Reusable delete keyed only on saveType. removeTypeBattery acquires and releases it per call.
     */
    private final SharedSQLiteStatement __preparedStmtOfRemoveTypeBattery;
    /**
     * Reusable delete keyed only on uid. removeUninstallPackage acquires and releases it per call.
     */
    private final SharedSQLiteStatement __preparedStmtOfRemoveUninstallPackage;

    /**
     * Shared by insertBatteryInfo and batchInsert. Both write through the same INSERT OR REPLACE
     * text and the same bind order.
     */
    private final EntityInsertionAdapter __insertionAdapterOfBatteryInfoTable;

    /**
     * Only constructs adapters and statement holders; no SQL is run here, so building this object
     * does not touch the database file.
     */
    public BatteryInfoDao_Impl(RoomDatabase roomDb) {
        this.__db = roomDb;
        // The adapter turns one BatteryInfoTable into one row. The createQuery column list and the
        // bind indices below must stay in step: adding a column means adding a placeholder here
        // and a matching bind call.
        this.__insertionAdapterOfBatteryInfoTable = new EntityInsertionAdapter<BatteryInfoTable>(roomDb) {

            // Because of OR REPLACE, inserting an entity whose _id is already stored, or that
            // clashes with any other unique constraint, deletes the old row and writes the new one
            // instead of failing.
            @Override
            public String createQuery() {
                // nullif(?, 0) lets SQLite assign the id when the entity has none yet
                return "INSERT OR REPLACE INTO `BatteryInfoTable` (`_id`,`uid`,`hourlyTotalPower`,`packages`,`drainType`,`recordTime`,`recordRealTime`,`saveType`,`hourlyWakeLockTime`,`hourlyWifiPowerMah`,`hourlyCpuPowerMah`,`hourlyWakeLockPowerMah`,`hourlyGpsPowerMah`,`hourlyMobileRadioPowerMah`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Placeholder positions follow the column list in createQuery. For example, index 3 is
            // hourlyTotalPower and index 14 is hourlyMobileRadioPowerMah, so a swapped index would
            // store a value in the wrong column without any error.
            @Override
            public void bind(SupportSQLiteStatement statement, BatteryInfoTable batteryInfoTable) {
                // An _id of 0 reaches the nullif placeholder. A nonzero _id is written as given
                // and, with OR REPLACE, overwrites the stored row that has that id.
                statement.bindLong(1, batteryInfoTable.get_id());
                statement.bindLong(2, batteryInfoTable.getUid());
                // Power values are bound as doubles, so fractional amounts such as 0.75 are kept
                // as they are.
                statement.bindDouble(3, batteryInfoTable.getHourlyTotalPower());
                // The two text columns are the only ones with a null check. The Android statement
                // API rejects a null passed to bindString, so an absent value is stored as SQL
                // NULL instead.
                if (batteryInfoTable.getPackages() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, batteryInfoTable.getPackages());
                }
                // Same null handling as packages. A null drainType never matches the drainType =
                // "APP" filters used by the queries below.
                if (batteryInfoTable.getDrainType() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, batteryInfoTable.getDrainType());
                }
                // Timestamps and saveType are bound as 64-bit integers. The queries compare
                // recordTime numerically, so its unit must match whatever callers pass as
                // startTime, endTime, recordTime or the cutoff.
                statement.bindLong(6, batteryInfoTable.getRecordTime());
                statement.bindLong(7, batteryInfoTable.getRecordRealTime());
                statement.bindLong(8, batteryInfoTable.getSaveType());
                statement.bindLong(9, batteryInfoTable.getHourlyWakeLockTime());
                // The hourly component powers go to positions 10 to 14. Several queries compare
                // these columns against fixed thresholds, for example hourlyCpuPowerMah >= 2.
                statement.bindDouble(10, batteryInfoTable.getHourlyWifiPowerMah());
                statement.bindDouble(11, batteryInfoTable.getHourlyCpuPowerMah());
                statement.bindDouble(12, batteryInfoTable.getHourlyWakeLockPowerMah());
                statement.bindDouble(13, batteryInfoTable.getHourlyGpsPowerMah());
                statement.bindDouble(14, batteryInfoTable.getHourlyMobileRadioPowerMah());
            }
        };
        // Deletes every row for one uid, with no check on saveType or time.
        this.__preparedStmtOfRemoveUninstallPackage = new SharedSQLiteStatement(roomDb) {

            @Override
            public String createQuery() {
                // With a null argument this becomes uid = NULL, which is never true in SQL, so no
                // row is deleted.
                return "DELETE FROM BatteryInfoTable WHERE uid =?";
            }
        };
        // Deletes every row of one saveType regardless of age.
        this.__preparedStmtOfRemoveTypeBattery = new SharedSQLiteStatement(roomDb) {

            @Override
            public String createQuery() {
                return "DELETE FROM BatteryInfoTable WHERE saveType =?";
            }
        };
        // Deletes only rows with saveType 0, 3, 4 or 6 that are older than the bound cutoff. Rows
        // with any other saveType, such as 8 or 9, are kept however old they are.
        this.__preparedStmtOfClearOut7DayBatteryInfo = new SharedSQLiteStatement(roomDb) {

            @Override
            public String createQuery() {
                // The comparison is strict. With cutoff 1000, a row at recordTime 999 is deleted,
                // and rows at 1000 or later stay.
                return "DELETE FROM BatteryInfoTable WHERE (saveType = 0 OR saveType = 3 OR saveType = 4 OR saveType = 6) AND  recordTime <?";
            }
        };
    }

    /**
     * Reports that no type converters are needed, since every mapped column is a plain long,
     * double or string.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Writes one entity inside its own transaction. If the insert throws, setTransactionSuccessful
     * is skipped and endTransaction in the finally block rolls the insert back.
     */
    @Override
    public void insertBatteryInfo(BatteryInfoTable batteryInfoTable) {
        // Room fails fast here if the call is made while a suspending (coroutine) transaction is
        // active, rather than running outside it.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfBatteryInfoTable.insert(batteryInfoTable);
            // Must come after the insert and before endTransaction; without it, ending the
            // transaction discards the row.
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Takes uid as a String and binds it as text, while insertion and the readers handle uid as an
     * integer. The comparison relies on SQLite converting between the two types.
     */
    @Override
    public void removeUninstallPackage(String uid) {
        this.__db.assertNotSuspendingTransaction();
        // The acquired statement is the shared instance held by the field. It is handed back only
        // in the finally block, after the transaction ends.
        SupportSQLiteStatement acquire = this.__preparedStmtOfRemoveUninstallPackage.acquire();
        // Null is bound as SQL NULL, and as noted in the statement text that matches nothing.
        if (uid == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, uid);
        }
        this.__db.beginTransaction();
        try {
            // Runs the DELETE and ignores the returned count of removed rows, so callers cannot
            // tell whether any row matched.
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // Release happens even when the delete throws, so a failed call does not leave the
            // shared statement held.
            this.__preparedStmtOfRemoveUninstallPackage.release(acquire);
        }
    }

    /**
     * Removes every row whose saveType equals the argument. An int with no stored rows simply
     * deletes nothing.
     */
    @Override
    public void removeTypeBattery(int saveType) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.__preparedStmtOfRemoveTypeBattery.acquire();
        // The value is bound before the transaction begins. The binding stays on the acquired
        // statement until release clears it.
        acquire.bindLong(1, saveType);
        this.__db.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfRemoveTypeBattery.release(acquire);
        }
    }

    /**
     * Purges old rows of the four listed saveTypes. The caller chooses the cutoff; this method
     * only compares recordTime against it.
     */
    @Override
    public void clearOut7DayBatteryInfo(long time) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.__preparedStmtOfClearOut7DayBatteryInfo.acquire();
        // The cutoff is bound as a long and compared with the strict < in the statement text.
        acquire.bindLong(1, time);
        this.__db.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfClearOut7DayBatteryInfo.release(acquire);
        }
    }

    /**
     * Inserts the whole list in one transaction, so either every element is written or, if any
     * insert throws, none are. An empty list commits a transaction that changes nothing.
     */
    @Override
    public void batchInsert(List<BatteryInfoTable> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The adapter loops over the list and binds each element in turn with the same
            // prepared INSERT. Two elements with the same nonzero _id leave only the later one,
            // because of OR REPLACE.
            this.__insertionAdapterOfBatteryInfoTable.insert((Iterable) list);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Returns every row of one saveType, with no ORDER BY, so the order is whatever SQLite yields.
     * No match gives an empty list, never null.
     */
    @Override
    public List<BatteryInfoTable> queryBySaveType(int saveType) {
        // The second argument is the number of placeholders and must equal the count of ? in the
        // SQL. The query object comes from a shared pool and is returned by release in the finally
        // block.
        RoomSQLiteQuery createTop1 = RoomSQLiteQuery.acquire("SELECT * FROM BatteryInfoTable WHERE saveType =?", 1);
        createTop1.bindLong(1, saveType);
        this.__db.assertNotSuspendingTransaction();
        // Runs the read outside any explicit transaction; the second argument is a null
        // cancellation signal, so the query cannot be cancelled from outside.
        Cursor query = this.__db.query(createTop1, null);
        try {
            // Columns are located by name rather than by position. getColumnIndexOrThrow throws
            // IllegalArgumentException if a column is absent from the result, for example after a
            // schema rename.
            int idColumn = CursorUtil.getColumnIndexOrThrow(query, "_id");
            int uidColumn = CursorUtil.getColumnIndexOrThrow(query, "uid");
            int hourlyTotalPowerColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyTotalPower");
            int packagesColumn = CursorUtil.getColumnIndexOrThrow(query, "packages");
            int drainTypeColumn = CursorUtil.getColumnIndexOrThrow(query, "drainType");
            int recordTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "recordTime");
            int recordRealTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "recordRealTime");
            int saveTypeColumn = CursorUtil.getColumnIndexOrThrow(query, "saveType");
            int hourlyWakeLockTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyWakeLockTime");
            int hourlyWifiPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyWifiPowerMah");
            int hourlyCpuPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyCpuPowerMah");
            int hourlyWakeLockPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyWakeLockPowerMah");
            int hourlyGpsPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyGpsPowerMah");
            int hourlyMobileRadioPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyMobileRadioPowerMah");
            // Capacity is preset to the row count, so the list does not grow while rows are added.
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                BatteryInfoTable batteryInfoTable = new BatteryInfoTable();
                // Numeric columns are read without a null check; only packages and drainType test
                // isNull first, so those two are the only fields that can come back as null.
                batteryInfoTable.setId(query.getLong(idColumn));
                batteryInfoTable.setUid(query.getInt(uidColumn));
                batteryInfoTable.setHourlyTotalPower(query.getDouble(hourlyTotalPowerColumn));
                batteryInfoTable.setPackages(query.isNull(packagesColumn) ? null : query.getString(packagesColumn));
                batteryInfoTable.setDrainType(query.isNull(drainTypeColumn) ? null : query.getString(drainTypeColumn));
                batteryInfoTable.setRecordTime(query.getLong(recordTimeColumn));
                batteryInfoTable.setRecordRealTime(query.getLong(recordRealTimeColumn));
                batteryInfoTable.setSaveType(query.getInt(saveTypeColumn));
                batteryInfoTable.setHourlyWakeLockTime(query.getLong(hourlyWakeLockTimeColumn));
                batteryInfoTable.setHourlyWifiPowerMah(query.getDouble(hourlyWifiPowerMahColumn));
                batteryInfoTable.setHourlyCpuPowerMah(query.getDouble(hourlyCpuPowerMahColumn));
                batteryInfoTable.setHourlyWakeLockPowerMah(query.getDouble(hourlyWakeLockPowerMahColumn));
                batteryInfoTable.setHourlyGpsPowerMah(query.getDouble(hourlyGpsPowerMahColumn));
                batteryInfoTable.setHourlyMobileRadioPowerMah(query.getDouble(hourlyMobileRadioPowerMahColumn));
                arrayList.add(batteryInfoTable);
            }
            return arrayList;
        } finally {
            // The cursor is closed before the query object goes back to the pool, and both happen
            // even when mapping a row throws.
            query.close();
            createTop1.release();
        }
    }

    /**
     * Finds app rows of saveType 4 in the window (startTime, endTime] that cross at least one
     * usage threshold and have a package list, then keeps one row per uid.
     */
    @Override
    public List<BatteryInfoTable> getAllUid(long startTime, long endTime, int minUid) {
        // Thresholds are GPS, mobile radio or wifi power of at least 1, CPU power of at least 2,
        // or hourlyWakeLockTime of at least 600000 (the product 600 * 1000 is computed in Java and
        // placed into the SQL text). With startTime 100 and endTime 200, a row at 100 is excluded
        // and one at 200 is included. GROUP BY uid with SELECT * lets SQLite take the ungrouped
        // columns from one row of each group, not a chosen one, and ORDER BY then sorts the groups
        // by that row's recordTime.
        String str = "SELECT * FROM BatteryInfoTable WHERE (recordTime >? AND recordTime <=? AND drainType = \"APP\" AND saveType = 4 AND uid >=? AND (hourlyGpsPowerMah >= 1 OR hourlyMobileRadioPowerMah >= 1 OR hourlyWifiPowerMah >= 1 OR hourlyCpuPowerMah >= 2 OR hourlyWakeLockTime >= " + (600 * 1000) + ") AND packages is not null ) GROUP BY uid ORDER BY recordTime DESC";
        // Three placeholders: start, end and minimum uid, bound in that order below.
        RoomSQLiteQuery instance = RoomSQLiteQuery.acquire(str, 3);
        instance.bindLong(1, startTime);
        instance.bindLong(2, endTime);
        // minUid is inclusive; uid >= minUid keeps a uid equal to the bound.
        instance.bindLong(3, minUid);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = this.__db.query(instance, null);
        try {
            int idColumn = CursorUtil.getColumnIndexOrThrow(query, "_id");
            int uidColumn = CursorUtil.getColumnIndexOrThrow(query, "uid");
            int hourlyTotalPowerColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyTotalPower");
            int packagesColumn = CursorUtil.getColumnIndexOrThrow(query, "packages");
            int drainTypeColumn = CursorUtil.getColumnIndexOrThrow(query, "drainType");
            int recordTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "recordTime");
            int recordRealTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "recordRealTime");
            int saveTypeColumn = CursorUtil.getColumnIndexOrThrow(query, "saveType");
            int hourlyWakeLockTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyWakeLockTime");
            int hourlyWifiPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyWifiPowerMah");
            int hourlyCpuPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyCpuPowerMah");
            int hourlyWakeLockPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyWakeLockPowerMah");
            int hourlyGpsPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyGpsPowerMah");
            int hourlyMobileRadioPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyMobileRadioPowerMah");
            // The result has at most one entry per distinct uid, because of the GROUP BY in the
            // SQL.
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                BatteryInfoTable batteryInfoTable = new BatteryInfoTable();
                batteryInfoTable.setId(query.getLong(idColumn));
                batteryInfoTable.setUid(query.getInt(uidColumn));
                batteryInfoTable.setHourlyTotalPower(query.getDouble(hourlyTotalPowerColumn));
                batteryInfoTable.setPackages(query.isNull(packagesColumn) ? null : query.getString(packagesColumn));
                batteryInfoTable.setDrainType(query.isNull(drainTypeColumn) ? null : query.getString(drainTypeColumn));
                batteryInfoTable.setRecordTime(query.getLong(recordTimeColumn));
                batteryInfoTable.setRecordRealTime(query.getLong(recordRealTimeColumn));
                batteryInfoTable.setSaveType(query.getInt(saveTypeColumn));
                batteryInfoTable.setHourlyWakeLockTime(query.getLong(hourlyWakeLockTimeColumn));
                batteryInfoTable.setHourlyWifiPowerMah(query.getDouble(hourlyWifiPowerMahColumn));
                batteryInfoTable.setHourlyCpuPowerMah(query.getDouble(hourlyCpuPowerMahColumn));
                batteryInfoTable.setHourlyWakeLockPowerMah(query.getDouble(hourlyWakeLockPowerMahColumn));
                batteryInfoTable.setHourlyGpsPowerMah(query.getDouble(hourlyGpsPowerMahColumn));
                batteryInfoTable.setHourlyMobileRadioPowerMah(query.getDouble(hourlyMobileRadioPowerMahColumn));
                arrayList.add(batteryInfoTable);
            }
            return arrayList;
        } finally {
            query.close();
            instance.release();
        }
    }

    /**
     * Same filter and grouping as getAllUid but with half the thresholds: 0.5 for GPS, mobile
     * radio and wifi and 1 for CPU, with the same 600000 wake-lock bound. For the same arguments,
     * every uid that getAllUid returns is also returned here. A row with CPU power 1.5 and no
     * other usage qualifies here but not in getAllUid.
     */
    @Override
    public List<BatteryInfoTable> getAllUidExt(long startTime, long endTime, int minUid) {
        // The double-quoted "APP" is read by SQLite as the text APP because no column has that
        // name; the same holds in every query here that filters on drainType.
        String str = "SELECT * FROM BatteryInfoTable WHERE (recordTime >? AND recordTime <=? AND drainType = \"APP\" AND saveType = 4 AND uid >=? AND (hourlyGpsPowerMah >= 0.5 OR hourlyMobileRadioPowerMah >= 0.5 OR hourlyWifiPowerMah >= 0.5 OR hourlyCpuPowerMah >= 1 OR hourlyWakeLockTime >= " + (600 * 1000) + ") AND packages is not null ) GROUP BY uid ORDER BY recordTime DESC";
        RoomSQLiteQuery instance = RoomSQLiteQuery.acquire(str, 3);
        // The bind order matches the three ? in the SQL: recordTime lower bound, recordTime upper
        // bound, then minimum uid.
        instance.bindLong(1, startTime);
        instance.bindLong(2, endTime);
        instance.bindLong(3, minUid);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = this.__db.query(instance, null);
        try {
            int idColumn = CursorUtil.getColumnIndexOrThrow(query, "_id");
            int uidColumn = CursorUtil.getColumnIndexOrThrow(query, "uid");
            int hourlyTotalPowerColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyTotalPower");
            int packagesColumn = CursorUtil.getColumnIndexOrThrow(query, "packages");
            int drainTypeColumn = CursorUtil.getColumnIndexOrThrow(query, "drainType");
            int recordTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "recordTime");
            int recordRealTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "recordRealTime");
            int saveTypeColumn = CursorUtil.getColumnIndexOrThrow(query, "saveType");
            int hourlyWakeLockTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyWakeLockTime");
            int hourlyWifiPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyWifiPowerMah");
            int hourlyCpuPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyCpuPowerMah");
            int hourlyWakeLockPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyWakeLockPowerMah");
            int hourlyGpsPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyGpsPowerMah");
            int hourlyMobileRadioPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyMobileRadioPowerMah");
            // Row mapping is identical to the other readers, so a column added to the table must
            // be read in each of these methods separately.
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                BatteryInfoTable batteryInfoTable = new BatteryInfoTable();
                batteryInfoTable.setId(query.getLong(idColumn));
                batteryInfoTable.setUid(query.getInt(uidColumn));
                batteryInfoTable.setHourlyTotalPower(query.getDouble(hourlyTotalPowerColumn));
                batteryInfoTable.setPackages(query.isNull(packagesColumn) ? null : query.getString(packagesColumn));
                batteryInfoTable.setDrainType(query.isNull(drainTypeColumn) ? null : query.getString(drainTypeColumn));
                batteryInfoTable.setRecordTime(query.getLong(recordTimeColumn));
                batteryInfoTable.setRecordRealTime(query.getLong(recordRealTimeColumn));
                batteryInfoTable.setSaveType(query.getInt(saveTypeColumn));
                batteryInfoTable.setHourlyWakeLockTime(query.getLong(hourlyWakeLockTimeColumn));
                batteryInfoTable.setHourlyWifiPowerMah(query.getDouble(hourlyWifiPowerMahColumn));
                batteryInfoTable.setHourlyCpuPowerMah(query.getDouble(hourlyCpuPowerMahColumn));
                batteryInfoTable.setHourlyWakeLockPowerMah(query.getDouble(hourlyWakeLockPowerMahColumn));
                batteryInfoTable.setHourlyGpsPowerMah(query.getDouble(hourlyGpsPowerMahColumn));
                batteryInfoTable.setHourlyMobileRadioPowerMah(query.getDouble(hourlyMobileRadioPowerMahColumn));
                arrayList.add(batteryInfoTable);
            }
            return arrayList;
        } finally {
            query.close();
            instance.release();
        }
    }

    /**
     * Returns a list of zero or one rows: the saveType 0 row with the smallest recordTime. An
     * empty table or no saveType 0 row gives an empty list. If several rows share that smallest
     * time, any one of them may be picked.
     */
    @Override
    public List<BatteryInfoTable> getOldestHourlySaveTime() {
        // The placeholder count is 0 because the SQL text has no arguments.
        RoomSQLiteQuery createTop1 = RoomSQLiteQuery.acquire("SELECT * FROM BatteryInfoTable WHERE saveType = 0 ORDER BY recordTime ASC LIMIT 1", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = this.__db.query(createTop1, null);
        try {
            int idColumn = CursorUtil.getColumnIndexOrThrow(query, "_id");
            int uidColumn = CursorUtil.getColumnIndexOrThrow(query, "uid");
            int hourlyTotalPowerColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyTotalPower");
            int packagesColumn = CursorUtil.getColumnIndexOrThrow(query, "packages");
            int drainTypeColumn = CursorUtil.getColumnIndexOrThrow(query, "drainType");
            int recordTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "recordTime");
            int recordRealTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "recordRealTime");
            int saveTypeColumn = CursorUtil.getColumnIndexOrThrow(query, "saveType");
            int hourlyWakeLockTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyWakeLockTime");
            int hourlyWifiPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyWifiPowerMah");
            int hourlyCpuPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyCpuPowerMah");
            int hourlyWakeLockPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyWakeLockPowerMah");
            int hourlyGpsPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyGpsPowerMah");
            int hourlyMobileRadioPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyMobileRadioPowerMah");
            // With LIMIT 1 the list holds at most one element, so callers read index 0 only after
            // checking it is not empty.
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                BatteryInfoTable batteryInfoTable = new BatteryInfoTable();
                batteryInfoTable.setId(query.getLong(idColumn));
                batteryInfoTable.setUid(query.getInt(uidColumn));
                batteryInfoTable.setHourlyTotalPower(query.getDouble(hourlyTotalPowerColumn));
                batteryInfoTable.setPackages(query.isNull(packagesColumn) ? null : query.getString(packagesColumn));
                batteryInfoTable.setDrainType(query.isNull(drainTypeColumn) ? null : query.getString(drainTypeColumn));
                batteryInfoTable.setRecordTime(query.getLong(recordTimeColumn));
                batteryInfoTable.setRecordRealTime(query.getLong(recordRealTimeColumn));
                batteryInfoTable.setSaveType(query.getInt(saveTypeColumn));
                batteryInfoTable.setHourlyWakeLockTime(query.getLong(hourlyWakeLockTimeColumn));
                batteryInfoTable.setHourlyWifiPowerMah(query.getDouble(hourlyWifiPowerMahColumn));
                batteryInfoTable.setHourlyCpuPowerMah(query.getDouble(hourlyCpuPowerMahColumn));
                batteryInfoTable.setHourlyWakeLockPowerMah(query.getDouble(hourlyWakeLockPowerMahColumn));
                batteryInfoTable.setHourlyGpsPowerMah(query.getDouble(hourlyGpsPowerMahColumn));
                batteryInfoTable.setHourlyMobileRadioPowerMah(query.getDouble(hourlyMobileRadioPowerMahColumn));
                arrayList.add(batteryInfoTable);
            }
            return arrayList;
        } finally {
            query.close();
            createTop1.release();
        }
    }

    /**
     * Returns at most one row: the saveType 8 row with the largest recordTime. The result is empty
     * when no such row exists.
     */
    @Override
    public List<BatteryInfoTable> getLastHourlySaveTime() {
        // Differs from getOldestHourlySaveTime in saveType (8, not 0) and in sort direction (DESC,
        // so the newest row is taken).
        RoomSQLiteQuery createTop1 = RoomSQLiteQuery.acquire("SELECT * FROM BatteryInfoTable WHERE saveType = 8 ORDER BY recordTime DESC LIMIT 1", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = this.__db.query(createTop1, null);
        try {
            int idColumn = CursorUtil.getColumnIndexOrThrow(query, "_id");
            int uidColumn = CursorUtil.getColumnIndexOrThrow(query, "uid");
            int hourlyTotalPowerColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyTotalPower");
            int packagesColumn = CursorUtil.getColumnIndexOrThrow(query, "packages");
            int drainTypeColumn = CursorUtil.getColumnIndexOrThrow(query, "drainType");
            int recordTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "recordTime");
            int recordRealTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "recordRealTime");
            int saveTypeColumn = CursorUtil.getColumnIndexOrThrow(query, "saveType");
            int hourlyWakeLockTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyWakeLockTime");
            int hourlyWifiPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyWifiPowerMah");
            int hourlyCpuPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyCpuPowerMah");
            int hourlyWakeLockPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyWakeLockPowerMah");
            int hourlyGpsPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyGpsPowerMah");
            int hourlyMobileRadioPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyMobileRadioPowerMah");
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                BatteryInfoTable batteryInfoTable = new BatteryInfoTable();
                batteryInfoTable.setId(query.getLong(idColumn));
                batteryInfoTable.setUid(query.getInt(uidColumn));
                batteryInfoTable.setHourlyTotalPower(query.getDouble(hourlyTotalPowerColumn));
                batteryInfoTable.setPackages(query.isNull(packagesColumn) ? null : query.getString(packagesColumn));
                batteryInfoTable.setDrainType(query.isNull(drainTypeColumn) ? null : query.getString(drainTypeColumn));
                batteryInfoTable.setRecordTime(query.getLong(recordTimeColumn));
                batteryInfoTable.setRecordRealTime(query.getLong(recordRealTimeColumn));
                batteryInfoTable.setSaveType(query.getInt(saveTypeColumn));
                batteryInfoTable.setHourlyWakeLockTime(query.getLong(hourlyWakeLockTimeColumn));
                batteryInfoTable.setHourlyWifiPowerMah(query.getDouble(hourlyWifiPowerMahColumn));
                batteryInfoTable.setHourlyCpuPowerMah(query.getDouble(hourlyCpuPowerMahColumn));
                batteryInfoTable.setHourlyWakeLockPowerMah(query.getDouble(hourlyWakeLockPowerMahColumn));
                batteryInfoTable.setHourlyGpsPowerMah(query.getDouble(hourlyGpsPowerMahColumn));
                batteryInfoTable.setHourlyMobileRadioPowerMah(query.getDouble(hourlyMobileRadioPowerMahColumn));
                arrayList.add(batteryInfoTable);
            }
            return arrayList;
        } finally {
            query.close();
            createTop1.release();
        }
    }

    /**
     * Same as getLastHourlySaveTime but for saveType 9: at most one row, the newest by recordTime.
     */
    @Override
    public List<BatteryInfoTable> getBgLastHourlySaveTime() {
        // Only saveType differs from the previous method's SQL. Like saveType 8, these rows are
        // never touched by clearOut7DayBatteryInfo.
        RoomSQLiteQuery createTop1 = RoomSQLiteQuery.acquire("SELECT * FROM BatteryInfoTable WHERE saveType = 9 ORDER BY recordTime DESC LIMIT 1", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = this.__db.query(createTop1, null);
        try {
            int idColumn = CursorUtil.getColumnIndexOrThrow(query, "_id");
            int uidColumn = CursorUtil.getColumnIndexOrThrow(query, "uid");
            int hourlyTotalPowerColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyTotalPower");
            int packagesColumn = CursorUtil.getColumnIndexOrThrow(query, "packages");
            int drainTypeColumn = CursorUtil.getColumnIndexOrThrow(query, "drainType");
            int recordTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "recordTime");
            int recordRealTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "recordRealTime");
            int saveTypeColumn = CursorUtil.getColumnIndexOrThrow(query, "saveType");
            int hourlyWakeLockTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyWakeLockTime");
            int hourlyWifiPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyWifiPowerMah");
            int hourlyCpuPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyCpuPowerMah");
            int hourlyWakeLockPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyWakeLockPowerMah");
            int hourlyGpsPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyGpsPowerMah");
            int hourlyMobileRadioPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyMobileRadioPowerMah");
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                BatteryInfoTable batteryInfoTable = new BatteryInfoTable();
                batteryInfoTable.setId(query.getLong(idColumn));
                batteryInfoTable.setUid(query.getInt(uidColumn));
                batteryInfoTable.setHourlyTotalPower(query.getDouble(hourlyTotalPowerColumn));
                batteryInfoTable.setPackages(query.isNull(packagesColumn) ? null : query.getString(packagesColumn));
                batteryInfoTable.setDrainType(query.isNull(drainTypeColumn) ? null : query.getString(drainTypeColumn));
                batteryInfoTable.setRecordTime(query.getLong(recordTimeColumn));
                batteryInfoTable.setRecordRealTime(query.getLong(recordRealTimeColumn));
                batteryInfoTable.setSaveType(query.getInt(saveTypeColumn));
                batteryInfoTable.setHourlyWakeLockTime(query.getLong(hourlyWakeLockTimeColumn));
                batteryInfoTable.setHourlyWifiPowerMah(query.getDouble(hourlyWifiPowerMahColumn));
                batteryInfoTable.setHourlyCpuPowerMah(query.getDouble(hourlyCpuPowerMahColumn));
                batteryInfoTable.setHourlyWakeLockPowerMah(query.getDouble(hourlyWakeLockPowerMahColumn));
                batteryInfoTable.setHourlyGpsPowerMah(query.getDouble(hourlyGpsPowerMahColumn));
                batteryInfoTable.setHourlyMobileRadioPowerMah(query.getDouble(hourlyMobileRadioPowerMahColumn));
                arrayList.add(batteryInfoTable);
            }
            return arrayList;
        } finally {
            query.close();
            createTop1.release();
        }
    }

    /**
     * Lists saveType 0 app rows whose hourlyWakeLockTime is at least 600000, within [startTime,
     * endTime], for uids at or above minUid, sorted by hourlyTotalPower from highest to lowest.
     */
    @Override
    public List<BatteryInfoTable> getForegroundOverWakeTime(long startTime, long endTime, int minUid) {
        // Unlike getAllUid, both time bounds are inclusive and there is no GROUP BY. With
        // startTime 100 and endTime 200, rows at 100 and at 200 are both returned, and one uid may
        // appear once per qualifying record.
        String str = "SELECT * FROM BatteryInfoTable WHERE (recordTime >=? AND recordTime <=? AND drainType = \"APP\"  AND hourlyWakeLockTime >= " + (600 * 1000) + " AND saveType = 0 AND uid >=? AND packages is not null) ORDER BY hourlyTotalPower DESC";
        RoomSQLiteQuery instance = RoomSQLiteQuery.acquire(str, 3);
        instance.bindLong(1, startTime);
        instance.bindLong(2, endTime);
        // Rows with a null packages value are excluded by the SQL, so every returned entity has a
        // non-null package string.
        instance.bindLong(3, minUid);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = this.__db.query(instance, null);
        try {
            int idColumn = CursorUtil.getColumnIndexOrThrow(query, "_id");
            int uidColumn = CursorUtil.getColumnIndexOrThrow(query, "uid");
            int hourlyTotalPowerColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyTotalPower");
            int packagesColumn = CursorUtil.getColumnIndexOrThrow(query, "packages");
            int drainTypeColumn = CursorUtil.getColumnIndexOrThrow(query, "drainType");
            int recordTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "recordTime");
            int recordRealTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "recordRealTime");
            int saveTypeColumn = CursorUtil.getColumnIndexOrThrow(query, "saveType");
            int hourlyWakeLockTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyWakeLockTime");
            int hourlyWifiPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyWifiPowerMah");
            int hourlyCpuPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyCpuPowerMah");
            int hourlyWakeLockPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyWakeLockPowerMah");
            int hourlyGpsPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyGpsPowerMah");
            int hourlyMobileRadioPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyMobileRadioPowerMah");
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                BatteryInfoTable batteryInfoTable = new BatteryInfoTable();
                batteryInfoTable.setId(query.getLong(idColumn));
                batteryInfoTable.setUid(query.getInt(uidColumn));
                batteryInfoTable.setHourlyTotalPower(query.getDouble(hourlyTotalPowerColumn));
                batteryInfoTable.setPackages(query.isNull(packagesColumn) ? null : query.getString(packagesColumn));
                batteryInfoTable.setDrainType(query.isNull(drainTypeColumn) ? null : query.getString(drainTypeColumn));
                batteryInfoTable.setRecordTime(query.getLong(recordTimeColumn));
                batteryInfoTable.setRecordRealTime(query.getLong(recordRealTimeColumn));
                batteryInfoTable.setSaveType(query.getInt(saveTypeColumn));
                batteryInfoTable.setHourlyWakeLockTime(query.getLong(hourlyWakeLockTimeColumn));
                batteryInfoTable.setHourlyWifiPowerMah(query.getDouble(hourlyWifiPowerMahColumn));
                batteryInfoTable.setHourlyCpuPowerMah(query.getDouble(hourlyCpuPowerMahColumn));
                batteryInfoTable.setHourlyWakeLockPowerMah(query.getDouble(hourlyWakeLockPowerMahColumn));
                batteryInfoTable.setHourlyGpsPowerMah(query.getDouble(hourlyGpsPowerMahColumn));
                batteryInfoTable.setHourlyMobileRadioPowerMah(query.getDouble(hourlyMobileRadioPowerMahColumn));
                arrayList.add(batteryInfoTable);
            }
            return arrayList;
        } finally {
            query.close();
            instance.release();
        }
    }

    /**
     * Finds rows whose packages text contains the argument anywhere, keeping one row per distinct
     * packages value.
     */
    @Override
    public List<BatteryInfoTable> getPackageUid(String packageName) {
        // The pattern is '%' + argument + '%', so "com.a" also matches a stored "com.ab". Any % or
        // _ in the argument acts as a wildcard, and SQLite LIKE ignores ASCII case by default.
        RoomSQLiteQuery createTop1 = RoomSQLiteQuery.acquire("SELECT * FROM BatteryInfoTable WHERE packages LIKE '%' || ? || '%' GROUP BY packages", 1);
        // A null argument makes the concatenated pattern NULL, and LIKE NULL is never true, so the
        // result is an empty list.
        if (packageName == null) {
            createTop1.bindNull(1);
        } else {
            createTop1.bindString(1, packageName);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor query = this.__db.query(createTop1, null);
        try {
            int idColumn = CursorUtil.getColumnIndexOrThrow(query, "_id");
            int uidColumn = CursorUtil.getColumnIndexOrThrow(query, "uid");
            int hourlyTotalPowerColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyTotalPower");
            int packagesColumn = CursorUtil.getColumnIndexOrThrow(query, "packages");
            int drainTypeColumn = CursorUtil.getColumnIndexOrThrow(query, "drainType");
            int recordTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "recordTime");
            int recordRealTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "recordRealTime");
            int saveTypeColumn = CursorUtil.getColumnIndexOrThrow(query, "saveType");
            int hourlyWakeLockTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyWakeLockTime");
            int hourlyWifiPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyWifiPowerMah");
            int hourlyCpuPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyCpuPowerMah");
            int hourlyWakeLockPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyWakeLockPowerMah");
            int hourlyGpsPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyGpsPowerMah");
            int hourlyMobileRadioPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyMobileRadioPowerMah");
            // GROUP BY packages lets SQLite fill uid and the other columns from one row of each
            // group, not a specific one, so the returned uid comes from one of the matching rows.
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                BatteryInfoTable batteryInfoTable = new BatteryInfoTable();
                batteryInfoTable.setId(query.getLong(idColumn));
                batteryInfoTable.setUid(query.getInt(uidColumn));
                batteryInfoTable.setHourlyTotalPower(query.getDouble(hourlyTotalPowerColumn));
                batteryInfoTable.setPackages(query.isNull(packagesColumn) ? null : query.getString(packagesColumn));
                batteryInfoTable.setDrainType(query.isNull(drainTypeColumn) ? null : query.getString(drainTypeColumn));
                batteryInfoTable.setRecordTime(query.getLong(recordTimeColumn));
                batteryInfoTable.setRecordRealTime(query.getLong(recordRealTimeColumn));
                batteryInfoTable.setSaveType(query.getInt(saveTypeColumn));
                batteryInfoTable.setHourlyWakeLockTime(query.getLong(hourlyWakeLockTimeColumn));
                batteryInfoTable.setHourlyWifiPowerMah(query.getDouble(hourlyWifiPowerMahColumn));
                batteryInfoTable.setHourlyCpuPowerMah(query.getDouble(hourlyCpuPowerMahColumn));
                batteryInfoTable.setHourlyWakeLockPowerMah(query.getDouble(hourlyWakeLockPowerMahColumn));
                batteryInfoTable.setHourlyGpsPowerMah(query.getDouble(hourlyGpsPowerMahColumn));
                batteryInfoTable.setHourlyMobileRadioPowerMah(query.getDouble(hourlyMobileRadioPowerMahColumn));
                arrayList.add(batteryInfoTable);
            }
            return arrayList;
        } finally {
            query.close();
            createTop1.release();
        }
    }

    /**
     * Returns app rows of saveType 4 recorded at exactly recordTime whose hourlyTotalPower is
     * strictly greater than minPower and that have a package list, highest power first.
     */
    @Override
    public List<BatteryInfoTable> getBatteryRapidDrain(long recordTime, double minPower) {
        // recordTime is matched by equality, so the caller must pass a stored timestamp exactly. A
        // row one unit off is not returned.
        RoomSQLiteQuery createTop1 = RoomSQLiteQuery.acquire("SELECT * FROM BatteryInfoTable WHERE recordTime =? AND hourlyTotalPower >? AND drainType = \"APP\" AND saveType = 4 AND packages is not null  ORDER BY hourlyTotalPower DESC", 2);
        createTop1.bindLong(1, recordTime);
        // The comparison is strict: with minPower 50.0, a row with hourlyTotalPower 50.0 is
        // excluded and one with 50.1 is included.
        createTop1.bindDouble(2, minPower);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = this.__db.query(createTop1, null);
        try {
            int idColumn = CursorUtil.getColumnIndexOrThrow(query, "_id");
            int uidColumn = CursorUtil.getColumnIndexOrThrow(query, "uid");
            int hourlyTotalPowerColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyTotalPower");
            int packagesColumn = CursorUtil.getColumnIndexOrThrow(query, "packages");
            int drainTypeColumn = CursorUtil.getColumnIndexOrThrow(query, "drainType");
            int recordTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "recordTime");
            int recordRealTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "recordRealTime");
            int saveTypeColumn = CursorUtil.getColumnIndexOrThrow(query, "saveType");
            int hourlyWakeLockTimeColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyWakeLockTime");
            int hourlyWifiPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyWifiPowerMah");
            int hourlyCpuPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyCpuPowerMah");
            int hourlyWakeLockPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyWakeLockPowerMah");
            int hourlyGpsPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyGpsPowerMah");
            int hourlyMobileRadioPowerMahColumn = CursorUtil.getColumnIndexOrThrow(query, "hourlyMobileRadioPowerMah");
            // Rows are added in the SQL order, so index 0 holds the largest hourlyTotalPower when
            // the list is not empty.
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                BatteryInfoTable batteryInfoTable = new BatteryInfoTable();
                batteryInfoTable.setId(query.getLong(idColumn));
                batteryInfoTable.setUid(query.getInt(uidColumn));
                batteryInfoTable.setHourlyTotalPower(query.getDouble(hourlyTotalPowerColumn));
                batteryInfoTable.setPackages(query.isNull(packagesColumn) ? null : query.getString(packagesColumn));
                batteryInfoTable.setDrainType(query.isNull(drainTypeColumn) ? null : query.getString(drainTypeColumn));
                batteryInfoTable.setRecordTime(query.getLong(recordTimeColumn));
                batteryInfoTable.setRecordRealTime(query.getLong(recordRealTimeColumn));
                batteryInfoTable.setSaveType(query.getInt(saveTypeColumn));
                batteryInfoTable.setHourlyWakeLockTime(query.getLong(hourlyWakeLockTimeColumn));
                batteryInfoTable.setHourlyWifiPowerMah(query.getDouble(hourlyWifiPowerMahColumn));
                batteryInfoTable.setHourlyCpuPowerMah(query.getDouble(hourlyCpuPowerMahColumn));
                batteryInfoTable.setHourlyWakeLockPowerMah(query.getDouble(hourlyWakeLockPowerMahColumn));
                batteryInfoTable.setHourlyGpsPowerMah(query.getDouble(hourlyGpsPowerMahColumn));
                batteryInfoTable.setHourlyMobileRadioPowerMah(query.getDouble(hourlyMobileRadioPowerMahColumn));
                arrayList.add(batteryInfoTable);
            }
            return arrayList;
        } finally {
            // The cursor is closed and the pooled query released even if mapping throws, so
            // repeated calls do not leak cursors.
            query.close();
            createTop1.release();
        }
    }
}
