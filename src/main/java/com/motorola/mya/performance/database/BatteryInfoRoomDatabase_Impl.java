/*
 * Defines and opens the SQLite schema behind four DAOs, and hands each DAO to callers.
 * createOpenHelper wraps a RoomOpenHelper delegate at version 7, which creates, drops, validates
 * and migrates four tables plus room_master_table. The helper itself comes from the factory in the
 * DatabaseConfiguration. onOpen stores the connection in mDatabase and starts the invalidation
 * tracker built by createInvalidationTracker, which watches the same four tables. The four DAO
 * getters create their implementations lazily, at most once each, under a lock on this database
 * object.
 */
package com.motorola.mya.performance.database;

import accelerate.MelriNiaUtils;

import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.ValidationResult;


import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;


import com.motorola.mya.performance.database.dao.BatteryHistoryDao;
import com.motorola.mya.performance.database.dao.BatteryHistoryDao_Impl;
import com.motorola.mya.performance.database.dao.BatteryInfoDao;
import com.motorola.mya.performance.database.dao.BatteryInfoDao_Impl;
import com.motorola.mya.performance.database.dao.BatteryUsageDao;
import com.motorola.mya.performance.database.dao.BatteryUsageDao_Impl;
import com.motorola.mya.performance.database.dao.FgsDrainDao;
import com.motorola.mya.performance.database.dao.FgsDrainDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BatteryInfoRoomDatabase_Impl extends BatteryInfoRoomDatabase {
  // Written only inside batteryInfoDao's synchronized block. volatile lets the unlocked first
  // check in that getter see a fully constructed DAO, so later calls skip the lock; the other
  // three DAO fields follow the same pattern.
  private volatile BatteryInfoDao _batteryInfoDao;

  private volatile FgsDrainDao _fgsDrainDao;

  private volatile BatteryUsageDao _batteryUsageDao;

  private volatile BatteryHistoryDao _batteryHistoryDao;

  // Builds the delegate, checks that a context was supplied, then asks the configured factory for
  // the helper. No database is opened here; the delegate callbacks run later, when the helper
  // first opens a connection.
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration _adapter) {
    // The 7 given to the Delegate is the schema version. The first hash string after the delegate
    // is the same one createAllTables writes into room_master_table, so changing the schema means
    // updating both places together.
    final RoomOpenHelper _usageRefresher = new RoomOpenHelper(_adapter, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes every statement here harmless against a table that already exists.
        // saveType is the only column with a SQL default, and onValidateSchema expects exactly
        // that default "0".
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BatteryInfoTable` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `hourlyTotalPower` REAL NOT NULL, `packages` TEXT, `drainType` TEXT, `recordTime` INTEGER NOT NULL, `recordRealTime` INTEGER NOT NULL, `saveType` INTEGER NOT NULL DEFAULT 0, `hourlyWakeLockTime` INTEGER NOT NULL, `hourlyWifiPowerMah` REAL NOT NULL, `hourlyCpuPowerMah` REAL NOT NULL, `hourlyWakeLockPowerMah` REAL NOT NULL, `hourlyGpsPowerMah` REAL NOT NULL, `hourlyMobileRadioPowerMah` REAL NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `foreground_drain` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT, `uid` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `durationTotal` INTEGER NOT NULL, `fgsDrain` REAL NOT NULL, `totalFgsDrain` REAL NOT NULL, `wakeLockTime` INTEGER NOT NULL, `bgDrain` REAL NOT NULL, `totalBgDrain` REAL NOT NULL, `recordTime` INTEGER NOT NULL, `recordRealTime` INTEGER NOT NULL, `isSystemApp` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BatteryUsageTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `packageName` TEXT, `fgsDrain` REAL NOT NULL, `totalFgsDrain` REAL NOT NULL, `fgDrain` REAL NOT NULL, `totalFgDrain` REAL NOT NULL, `bgDrain` REAL NOT NULL, `totalBgDrain` REAL NOT NULL, `totalBgsDrain` REAL NOT NULL, `cacheDrain` REAL NOT NULL, `totalCacheDrain` REAL NOT NULL, `anyDrain` REAL NOT NULL, `totalAnyDrain` REAL NOT NULL, `isSystemApp` INTEGER NOT NULL, `recordTime` INTEGER NOT NULL, `recordRealTime` INTEGER NOT NULL, `flag` INTEGER NOT NULL, `activeTime` INTEGER NOT NULL, `backgroundTime` INTEGER NOT NULL, `totalBackgroundTime` INTEGER NOT NULL, `totalActiveTime` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BatteryHistoryTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `recordTime` INTEGER NOT NULL, `batteryLevel` INTEGER NOT NULL, `batteryStatus` INTEGER NOT NULL, `consumedPower` REAL NOT NULL, `totalConsumed` REAL NOT NULL)");
        // room_master_table is created here but never dropped by dropAllTables. The INSERT OR
        // REPLACE on the next line therefore overwrites its single row, keyed 42, instead of
        // adding a second one when tables are recreated.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'af5f21b5987cc883b4d4699de6888c99')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the four data tables, then tells every registered callback that a destructive
        // migration happened. The loop uses an index over a size read once, and a null mCallbacks
        // list simply skips notification.
        _db.execSQL("DROP TABLE IF EXISTS `BatteryInfoTable`");
        _db.execSQL("DROP TABLE IF EXISTS `foreground_drain`");
        _db.execSQL("DROP TABLE IF EXISTS `BatteryUsageTable`");
        _db.execSQL("DROP TABLE IF EXISTS `BatteryHistoryTable`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Does nothing but relay creation to the registered callbacks, if any. The tables
        // themselves are built in createAllTables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and the invalidation tracker initialised before any user
        // callback's onOpen runs. Callbacks therefore see the database already attached to the
        // base class.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before migration steps on this connection. onPostMigrate below has no
        // post-migration work.
        MelriNiaUtils.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares each table's expected shape with what TableInfo.read finds on disk, in the order
      // BatteryInfoTable, foreground_drain, BatteryUsageTable, BatteryHistoryTable. It returns at
      // the first mismatch with an Expected/Found message, so later tables go unchecked once one
      // fails.
      @Override
      public ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map capacity matches the column count, 14 here. Each Column takes a name, a SQL
        // type, a not-null flag, a primary-key position, a default value and a final 1. For
        // example, "_id" is INTEGER, not null, at key position 1 with no default.
        final HashMap<String, Column> _columnsBatteryInfoTable = new HashMap<String, Column>(14);
        _columnsBatteryInfoTable.put("_id", new Column("_id", "INTEGER", true, 1, null, 1));
        _columnsBatteryInfoTable.put("uid", new Column("uid", "INTEGER", true, 0, null, 1));
        _columnsBatteryInfoTable.put("hourlyTotalPower", new Column("hourlyTotalPower", "REAL", true, 0, null, 1));
        // Nullable here (false) because the CREATE statement declares packages as TEXT without NOT
        // NULL. drainType on the next line follows the same rule.
        _columnsBatteryInfoTable.put("packages", new Column("packages", "TEXT", false, 0, null, 1));
        _columnsBatteryInfoTable.put("drainType", new Column("drainType", "TEXT", false, 0, null, 1));
        _columnsBatteryInfoTable.put("recordTime", new Column("recordTime", "INTEGER", true, 0, null, 1));
        _columnsBatteryInfoTable.put("recordRealTime", new Column("recordRealTime", "INTEGER", true, 0, null, 1));
        // The default must read "0" to match DEFAULT 0 in createAllTables, or validation fails on
        // a database created from that statement.
        _columnsBatteryInfoTable.put("saveType", new Column("saveType", "INTEGER", true, 0, "0", 1));
        _columnsBatteryInfoTable.put("hourlyWakeLockTime", new Column("hourlyWakeLockTime", "INTEGER", true, 0, null, 1));
        _columnsBatteryInfoTable.put("hourlyWifiPowerMah", new Column("hourlyWifiPowerMah", "REAL", true, 0, null, 1));
        _columnsBatteryInfoTable.put("hourlyCpuPowerMah", new Column("hourlyCpuPowerMah", "REAL", true, 0, null, 1));
        _columnsBatteryInfoTable.put("hourlyWakeLockPowerMah", new Column("hourlyWakeLockPowerMah", "REAL", true, 0, null, 1));
        _columnsBatteryInfoTable.put("hourlyGpsPowerMah", new Column("hourlyGpsPowerMah", "REAL", true, 0, null, 1));
        _columnsBatteryInfoTable.put("hourlyMobileRadioPowerMah", new Column("hourlyMobileRadioPowerMah", "REAL", true, 0, null, 1));
        // Empty foreign-key and index sets mean the table must have none. Adding an index to the
        // CREATE statement without listing it here would make equals fail.
        final HashSet _foreignKeysBatteryInfoTable = new HashSet(0);
        final HashSet _indicesBatteryInfoTable = new HashSet(0);
        final TableInfo _infoBatteryInfoTable = new TableInfo("BatteryInfoTable", _columnsBatteryInfoTable, _foreignKeysBatteryInfoTable, _indicesBatteryInfoTable);
        final TableInfo _existingBatteryInfoTable = TableInfo.read(_db, "BatteryInfoTable");
        // TableInfo.equals compares name, columns, foreign keys and indices. Any column added,
        // removed or retyped in the CREATE statement must be mirrored above.
        if (!_infoBatteryInfoTable.equals(_existingBatteryInfoTable)) {
          return new ValidationResult(false, "BatteryInfoTable(com.motorola.mya.performance.database.BatteryInfoTable).\n"
                  + " Expected:\n" + _infoBatteryInfoTable + "\n"
                  + " Found:\n" + _existingBatteryInfoTable);
        }
        // Same construction for foreground_drain, with 13 columns. Its key is named id, not _id as
        // in BatteryInfoTable.
        final HashMap<String, Column> _columnsForegroundDrain = new HashMap<String, Column>(13);
        _columnsForegroundDrain.put("id", new Column("id", "INTEGER", true, 1, null, 1));
        _columnsForegroundDrain.put("packageName", new Column("packageName", "TEXT", false, 0, null, 1));
        _columnsForegroundDrain.put("uid", new Column("uid", "INTEGER", true, 0, null, 1));
        _columnsForegroundDrain.put("duration", new Column("duration", "INTEGER", true, 0, null, 1));
        _columnsForegroundDrain.put("durationTotal", new Column("durationTotal", "INTEGER", true, 0, null, 1));
        _columnsForegroundDrain.put("fgsDrain", new Column("fgsDrain", "REAL", true, 0, null, 1));
        _columnsForegroundDrain.put("totalFgsDrain", new Column("totalFgsDrain", "REAL", true, 0, null, 1));
        _columnsForegroundDrain.put("wakeLockTime", new Column("wakeLockTime", "INTEGER", true, 0, null, 1));
        _columnsForegroundDrain.put("bgDrain", new Column("bgDrain", "REAL", true, 0, null, 1));
        _columnsForegroundDrain.put("totalBgDrain", new Column("totalBgDrain", "REAL", true, 0, null, 1));
        _columnsForegroundDrain.put("recordTime", new Column("recordTime", "INTEGER", true, 0, null, 1));
        _columnsForegroundDrain.put("recordRealTime", new Column("recordRealTime", "INTEGER", true, 0, null, 1));
        _columnsForegroundDrain.put("isSystemApp", new Column("isSystemApp", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysForegroundDrain = new HashSet(0);
        final HashSet _indicesForegroundDrain = new HashSet(0);
        final TableInfo _infoForegroundDrain = new TableInfo("foreground_drain", _columnsForegroundDrain, _foreignKeysForegroundDrain, _indicesForegroundDrain);
        final TableInfo _existingForegroundDrain = TableInfo.read(_db, "foreground_drain");
        if (!_infoForegroundDrain.equals(_existingForegroundDrain)) {
          return new ValidationResult(false, "foreground_drain(com.motorola.mya.performance.database.ForegroundDrainTable).\n"
                  + " Expected:\n" + _infoForegroundDrain + "\n"
                  + " Found:\n" + _existingForegroundDrain);
        }
        // 22 columns. Only packageName may be null; every drain, time, flag and record column is
        // not null.
        final HashMap<String, Column> _columnsBatteryUsageTable = new HashMap<String, Column>(22);
        _columnsBatteryUsageTable.put("id", new Column("id", "INTEGER", true, 1, null, 1));
        _columnsBatteryUsageTable.put("uid", new Column("uid", "INTEGER", true, 0, null, 1));
        _columnsBatteryUsageTable.put("packageName", new Column("packageName", "TEXT", false, 0, null, 1));
        _columnsBatteryUsageTable.put("fgsDrain", new Column("fgsDrain", "REAL", true, 0, null, 1));
        _columnsBatteryUsageTable.put("totalFgsDrain", new Column("totalFgsDrain", "REAL", true, 0, null, 1));
        _columnsBatteryUsageTable.put("fgDrain", new Column("fgDrain", "REAL", true, 0, null, 1));
        _columnsBatteryUsageTable.put("totalFgDrain", new Column("totalFgDrain", "REAL", true, 0, null, 1));
        _columnsBatteryUsageTable.put("bgDrain", new Column("bgDrain", "REAL", true, 0, null, 1));
        _columnsBatteryUsageTable.put("totalBgDrain", new Column("totalBgDrain", "REAL", true, 0, null, 1));
        _columnsBatteryUsageTable.put("totalBgsDrain", new Column("totalBgsDrain", "REAL", true, 0, null, 1));
        _columnsBatteryUsageTable.put("cacheDrain", new Column("cacheDrain", "REAL", true, 0, null, 1));
        _columnsBatteryUsageTable.put("totalCacheDrain", new Column("totalCacheDrain", "REAL", true, 0, null, 1));
        _columnsBatteryUsageTable.put("anyDrain", new Column("anyDrain", "REAL", true, 0, null, 1));
        _columnsBatteryUsageTable.put("totalAnyDrain", new Column("totalAnyDrain", "REAL", true, 0, null, 1));
        _columnsBatteryUsageTable.put("isSystemApp", new Column("isSystemApp", "INTEGER", true, 0, null, 1));
        _columnsBatteryUsageTable.put("recordTime", new Column("recordTime", "INTEGER", true, 0, null, 1));
        _columnsBatteryUsageTable.put("recordRealTime", new Column("recordRealTime", "INTEGER", true, 0, null, 1));
        _columnsBatteryUsageTable.put("flag", new Column("flag", "INTEGER", true, 0, null, 1));
        _columnsBatteryUsageTable.put("activeTime", new Column("activeTime", "INTEGER", true, 0, null, 1));
        _columnsBatteryUsageTable.put("backgroundTime", new Column("backgroundTime", "INTEGER", true, 0, null, 1));
        _columnsBatteryUsageTable.put("totalBackgroundTime", new Column("totalBackgroundTime", "INTEGER", true, 0, null, 1));
        _columnsBatteryUsageTable.put("totalActiveTime", new Column("totalActiveTime", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysBatteryUsageTable = new HashSet(0);
        final HashSet _indicesBatteryUsageTable = new HashSet(0);
        final TableInfo _infoBatteryUsageTable = new TableInfo("BatteryUsageTable", _columnsBatteryUsageTable, _foreignKeysBatteryUsageTable, _indicesBatteryUsageTable);
        final TableInfo _existingBatteryUsageTable = TableInfo.read(_db, "BatteryUsageTable");
        if (!_infoBatteryUsageTable.equals(_existingBatteryUsageTable)) {
          return new ValidationResult(false, "BatteryUsageTable(com.motorola.mya.performance.database.BatteryUsageTable).\n"
                  + " Expected:\n" + _infoBatteryUsageTable + "\n"
                  + " Found:\n" + _existingBatteryUsageTable);
        }
        // Six columns, all not null, with id as the sole primary-key column.
        final HashMap<String, Column> _columnsBatteryHistoryTable = new HashMap<String, Column>(6);
        _columnsBatteryHistoryTable.put("id", new Column("id", "INTEGER", true, 1, null, 1));
        _columnsBatteryHistoryTable.put("recordTime", new Column("recordTime", "INTEGER", true, 0, null, 1));
        _columnsBatteryHistoryTable.put("batteryLevel", new Column("batteryLevel", "INTEGER", true, 0, null, 1));
        _columnsBatteryHistoryTable.put("batteryStatus", new Column("batteryStatus", "INTEGER", true, 0, null, 1));
        _columnsBatteryHistoryTable.put("consumedPower", new Column("consumedPower", "REAL", true, 0, null, 1));
        _columnsBatteryHistoryTable.put("totalConsumed", new Column("totalConsumed", "REAL", true, 0, null, 1));
        final HashSet _foreignKeysBatteryHistoryTable = new HashSet(0);
        final HashSet _indicesBatteryHistoryTable = new HashSet(0);
        final TableInfo _infoBatteryHistoryTable = new TableInfo("BatteryHistoryTable", _columnsBatteryHistoryTable, _foreignKeysBatteryHistoryTable, _indicesBatteryHistoryTable);
        final TableInfo _existingBatteryHistoryTable = TableInfo.read(_db, "BatteryHistoryTable");
        if (!_infoBatteryHistoryTable.equals(_existingBatteryHistoryTable)) {
          return new ValidationResult(false, "BatteryHistoryTable(com.motorola.mya.performance.database.BatteryHistoryTable).\n"
                  + " Expected:\n" + _infoBatteryHistoryTable + "\n"
                  + " Found:\n" + _existingBatteryHistoryTable);
        }
        // Reached only when all four tables matched their expected shapes.
        return new ValidationResult(true, null);
      }
    }, "af5f21b5987cc883b4d4699de6888c99", "cf78c277374e88b81c5a2cac07dff14f");
    // Checked after the delegate is built but before any helper exists. A configuration without a
    // context fails here with IllegalArgumentException.
    final Context _context = _adapter.context;
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // Passes the configured database name and the RoomOpenHelper as the callback, so the factory's
    // helper drives the create, validate and migrate steps above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(_context, _adapter.name, _usageRefresher, false, false);
    final SupportSQLiteOpenHelper _helper = _adapter.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so both maps are empty. Only the four named tables are
    // observed, and a table added to the schema must also be added here for observers to hear of
    // its changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "BatteryInfoTable","foreground_drain","BatteryUsageTable","BatteryHistoryTable");
  }

  @Override
  public void clearAllTables() {
    // Fails when called on the main thread, because the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction. If one throws, setTransactionSuccessful is
      // skipped, and endTransaction in the finally block rolls back every delete. DELETE keeps the
      // tables and, under SQLite AUTOINCREMENT, does not reset the id counters, so new rows
      // continue after the old maximum id.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `BatteryInfoTable`");
      _db.execSQL("DELETE FROM `foreground_drain`");
      _db.execSQL("DELETE FROM `BatteryUsageTable`");
      _db.execSQL("DELETE FROM `BatteryHistoryTable`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM runs only when no transaction is still open on the connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports. A DAO whose
    // implementation needs none still gets an entry, holding whatever list getRequiredConverters
    // returns.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(BatteryInfoDao.class, BatteryInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FgsDrainDao.class, FgsDrainDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BatteryUsageDao.class, BatteryUsageDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BatteryHistoryDao.class, BatteryHistoryDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public BatteryInfoDao batteryInfoDao() {
    // Double-checked locking. The first read is unlocked and cheap. The second read happens under
    // the lock, so two racing callers construct BatteryInfoDao_Impl only once. All four getters
    // lock on this, so they also wait on each other while one of them creates a DAO.
    if (_batteryInfoDao != null) {
      return _batteryInfoDao;
    } else {
      synchronized(this) {
        if(_batteryInfoDao == null) {
          _batteryInfoDao = new BatteryInfoDao_Impl(this);
        }
        // Returns from inside the lock, so a caller that lost the race still gets the instance the
        // winner stored.
        return _batteryInfoDao;
      }
    }
  }

  // Same lazy, at-most-once creation as batteryInfoDao.
  @Override
  public FgsDrainDao fgsDrainDao() {
    // The unlocked fast path applies once _fgsDrainDao has been set.
    if (_fgsDrainDao != null) {
      return _fgsDrainDao;
    } else {
      synchronized(this) {
        if(_fgsDrainDao == null) {
          _fgsDrainDao = new FgsDrainDao_Impl(this);
        }
        return _fgsDrainDao;
      }
    }
  }

  // Same lazy, at-most-once creation as batteryInfoDao.
  @Override
  public BatteryUsageDao batteryUsageDao() {
    // Creates BatteryUsageDao_Impl bound to this database the first time it is needed.
    if (_batteryUsageDao != null) {
      return _batteryUsageDao;
    } else {
      synchronized(this) {
        if(_batteryUsageDao == null) {
          _batteryUsageDao = new BatteryUsageDao_Impl(this);
        }
        return _batteryUsageDao;
      }
    }
  }

  // Same lazy, at-most-once creation as batteryInfoDao.
  @Override
  public BatteryHistoryDao batteryHistoryDao() {
    // Last of the four getters; it shares the same lock as the other three.
    if (_batteryHistoryDao != null) {
      return _batteryHistoryDao;
    } else {
      synchronized(this) {
        if(_batteryHistoryDao == null) {
          _batteryHistoryDao = new BatteryHistoryDao_Impl(this);
        }
        return _batteryHistoryDao;
      }
    }
  }
}
