/*
 * Implements BatteryUsageDao with SQL against the batteryusagetable table. One method writes a
 * list of rows in a single transaction, two delete rows (by record time or by missing package
 * name), and three read rows back (by exact record time, by a drain threshold for one uid, or by a
 * half-open time window). The constructor prepares the insert adapter and the two reusable delete
 * statements once, and all later calls share them. Each method that borrows a shared statement or
 * a pooled query hands it back in a finally block. Each read maps every column of a cursor row
 * onto a fresh BatteryUsageTable through its setters.
 */
package com.motorola.mya.performance.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.motorola.mya.performance.database.BatteryUsageTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;

public final class BatteryUsageDao_Impl implements BatteryUsageDao {
  /**
   * Database that every statement here runs on; its beginTransaction and endTransaction pairs
   * frame the writes.
   */
  private final RoomDatabase __db;

  /**
   * Writes BatteryUsageTable rows with the INSERT OR REPLACE statement built in the constructor;
   * only batchInsert uses it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfBatteryUsageTable;

  /**
   * Reusable DELETE by record time, used only by cleanup, which acquires it before use and
   * releases it afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfCleanup;

  /**
   * Reusable DELETE of rows that have no package name, used only by cleanEmptyPackagePackage.
   */
  private final SharedSQLiteStatement __preparedStmtOfCleanEmptyPackagePackage;

  /**
   * Builds the insert adapter and both delete statements from the given database once, so later
   * calls share them.
   */
  public BatteryUsageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBatteryUsageTable = new EntityInsertionAdapter<BatteryUsageTable>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes a row that clashes with an existing row on a key or unique value
        // replace that row instead of failing. nullif(?, 0) turns an id of 0 into SQL NULL, so an
        // entity whose id was never set does not write 0 as its key; with an integer primary key,
        // SQLite then picks a new row id. The 22 columns listed here must stay in the same order
        // as the indices bound in bind().
        return "INSERT OR REPLACE INTO `BatteryUsageTable` (`id`,`uid`,`packageName`,`fgsDrain`,`totalFgsDrain`,`fgDrain`,`totalFgDrain`,`bgDrain`,`totalBgDrain`,`totalBgsDrain`,`cacheDrain`,`totalCacheDrain`,`anyDrain`,`totalAnyDrain`,`isSystemApp`,`recordTime`,`recordRealTime`,`flag`,`activeTime`,`backgroundTime`,`totalBackgroundTime`,`totalActiveTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, BatteryUsageTable entity) {
        // Indices are 1-based and follow the column list: 1 is id, 2 is uid, and so on up to 22
        // for totalActiveTime. Moving one index sends every later value into the wrong column.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getUid());
        // A null package name is bound as SQL NULL rather than passed to bindString; rows stored
        // this way are the ones cleanEmptyPackagePackage deletes.
        if (entity.getPackageName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getPackageName());
        }
        // Drain values are bound as doubles, so fractional amounts such as 0.25 reach SQLite as
        // REAL values.
        statement.bindDouble(4, entity.getFgsDrain());
        statement.bindDouble(5, entity.getTotalFgsDrain());
        statement.bindDouble(6, entity.getFgDrain());
        statement.bindDouble(7, entity.getTotalFgDrain());
        statement.bindDouble(8, entity.getBgDrain());
        statement.bindDouble(9, entity.getTotalBgDrain());
        // totalBgsDrain is bound at index 10, between totalBgDrain and cacheDrain, because that is
        // its place in the column list.
        statement.bindDouble(10, entity.getTotalBgsDrain());
        statement.bindDouble(11, entity.getCacheDrain());
        statement.bindDouble(12, entity.getTotalCacheDrain());
        statement.bindDouble(13, entity.getAnyDrain());
        statement.bindDouble(14, entity.getTotalAnyDrain());
        // The boolean is stored as 1 or 0. The readers below turn any non-zero value back into
        // true, and getForegroundOverPower filters on isSystemApp = 0.
        final int tmp = entity.isSystemApp() ? 1 : 0;
        statement.bindLong(15, tmp);
        statement.bindLong(16, entity.getRecordTime());
        statement.bindLong(17, entity.getRecordRealTime());
        // The int flag is widened to a long for binding without loss, and is read back with
        // getInt.
        statement.bindLong(18, entity.getFlag());
        statement.bindLong(19, entity.getActiveTime());
        statement.bindLong(20, entity.getBackgroundTime());
        statement.bindLong(21, entity.getTotalBackgroundTime());
        statement.bindLong(22, entity.getTotalActiveTime());
      }
    };
    // Deletes every row whose recordTime is at or before the bound value; cleanup binds that
    // single threshold at index 1.
    this.__preparedStmtOfCleanup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM batteryusagetable WHERE recordTime <=?";
        return _query;
      }
    };
    // Takes no parameters. Removes rows whose packageName is SQL NULL or the empty string, which
    // covers both ways a missing name can be stored.
    this.__preparedStmtOfCleanEmptyPackagePackage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM batteryusagetable WHERE packageName is NULL OR packageName = ''";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list inside one transaction. If any row fails, setTransactionSuccessful is
   * skipped and endTransaction rolls back the entire batch, so the table never keeps only part of
   * a list. An empty list commits an empty transaction.
   */
  @Override
  public void batchInsert(final List<BatteryUsageTable> batteryUsageTables) {
    // Room check that throws when this is called from inside a suspending (coroutine) transaction,
    // where this blocking call is not allowed.
    __db.assertNotSuspendingTransaction();
    // The transaction opens only after the assert passes, so a rejected call never leaves a
    // transaction open.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBatteryUsageTable.insert(batteryUsageTables);
      // Marks the transaction to commit. It must stay the last step inside try, so that an
      // exception from insert leaves it unset.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure; it commits only if setTransactionSuccessful was reached
      // and rolls back otherwise.
      __db.endTransaction();
    }
  }

  /**
   * Deletes rows whose recordTime is less than or equal to the argument. Example: with rows at
   * recordTime 900, 1000 and 1100, cleanup(1000) removes the first two and keeps 1100.
   */
  @Override
  public void cleanup(final long recordTime) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared prepared statement; it is handed back in finally so later calls can reuse
    // it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfCleanup.acquire();
    int _argIndex = 1;
    // The threshold is bound before the transaction starts, replacing any value left from an
    // earlier call on the shared statement.
    _stmt.bindLong(_argIndex, recordTime);
    // The delete runs in its own transaction, so it removes either all matching rows or none.
    __db.beginTransaction();
    try {
      // The count of deleted rows returned here is discarded; deleting nothing is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, including when the delete throws.
      __preparedStmtOfCleanup.release(_stmt);
    }
  }

  /**
   * Follows the same acquire, transaction and release order as cleanup, with no value to bind;
   * deleting zero rows is a normal outcome.
   */
  @Override
  public void cleanEmptyPackagePackage() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfCleanEmptyPackagePackage.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfCleanEmptyPackagePackage.release(_stmt);
    }
  }

  /**
   * Returns every row whose recordTime equals the argument exactly; the query sets no ORDER BY, so
   * row order is not fixed. A time with no rows gives an empty list, never null.
   */
  @Override
  public List<BatteryUsageTable> queryLast(final long recordTime) {
    final String _sql = "SELECT * FROM batteryusagetable WHERE recordTime =?";
    // Takes a pooled query object sized for one argument; release() in finally returns it to the
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, recordTime);
    // The check runs before query, so a disallowed call fails before any cursor is opened.
    __db.assertNotSuspendingTransaction();
    // Passing null as the cancellation signal means the query cannot be cancelled once started.
    final Cursor _cursor = __db.query(_statement, null);
    try {
      // Column positions are looked up once by name before the loop, so the mapping does not
      // depend on the table's column order. A missing column throws IllegalArgumentException here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfFgsDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "fgsDrain");
      final int _cursorIndexOfTotalFgsDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "totalFgsDrain");
      final int _cursorIndexOfFgDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "fgDrain");
      final int _cursorIndexOfTotalFgDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "totalFgDrain");
      final int _cursorIndexOfBgDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "bgDrain");
      final int _cursorIndexOfTotalBgDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "totalBgDrain");
      final int _cursorIndexOfTotalBgsDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "totalBgsDrain");
      final int _cursorIndexOfCacheDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "cacheDrain");
      final int _cursorIndexOfTotalCacheDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "totalCacheDrain");
      final int _cursorIndexOfAnyDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "anyDrain");
      final int _cursorIndexOfTotalAnyDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "totalAnyDrain");
      final int _cursorIndexOfSystemApp = CursorUtil.getColumnIndexOrThrow(_cursor, "isSystemApp");
      final int _cursorIndexOfRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordTime");
      final int _cursorIndexOfRecordRealTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordRealTime");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
      final int _cursorIndexOfActiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "activeTime");
      final int _cursorIndexOfBackgroundTime = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundTime");
      final int _cursorIndexOfTotalBackgroundTime = CursorUtil.getColumnIndexOrThrow(_cursor, "totalBackgroundTime");
      final int _cursorIndexOfTotalActiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "totalActiveTime");
      // getCount sizes the list to the number of matched rows, so adding them never grows the
      // array.
      final List<BatteryUsageTable> _result = new ArrayList<BatteryUsageTable>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row 0 and the
      // loop stops after the last row; with no rows the body never runs.
      while (_cursor.moveToNext()) {
        final BatteryUsageTable _item;
        _item = new BatteryUsageTable();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpPackageName;
        // packageName is the only column that is checked for NULL, because it is the only
        // object-typed field on the entity.
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        _item.setPackageName(_tmpPackageName);
        final double _tmpFgsDrain;
        _tmpFgsDrain = _cursor.getDouble(_cursorIndexOfFgsDrain);
        _item.setFgsDrain(_tmpFgsDrain);
        final double _tmpTotalFgsDrain;
        _tmpTotalFgsDrain = _cursor.getDouble(_cursorIndexOfTotalFgsDrain);
        _item.setTotalFgsDrain(_tmpTotalFgsDrain);
        final double _tmpFgDrain;
        _tmpFgDrain = _cursor.getDouble(_cursorIndexOfFgDrain);
        _item.setFgDrain(_tmpFgDrain);
        final double _tmpTotalFgDrain;
        _tmpTotalFgDrain = _cursor.getDouble(_cursorIndexOfTotalFgDrain);
        _item.setTotalFgDrain(_tmpTotalFgDrain);
        final double _tmpBgDrain;
        _tmpBgDrain = _cursor.getDouble(_cursorIndexOfBgDrain);
        _item.setBgDrain(_tmpBgDrain);
        final double _tmpTotalBgDrain;
        _tmpTotalBgDrain = _cursor.getDouble(_cursorIndexOfTotalBgDrain);
        _item.setTotalBgDrain(_tmpTotalBgDrain);
        final double _tmpTotalBgsDrain;
        _tmpTotalBgsDrain = _cursor.getDouble(_cursorIndexOfTotalBgsDrain);
        _item.setTotalBgsDrain(_tmpTotalBgsDrain);
        final double _tmpCacheDrain;
        _tmpCacheDrain = _cursor.getDouble(_cursorIndexOfCacheDrain);
        _item.setCacheDrain(_tmpCacheDrain);
        final double _tmpTotalCacheDrain;
        _tmpTotalCacheDrain = _cursor.getDouble(_cursorIndexOfTotalCacheDrain);
        _item.setTotalCacheDrain(_tmpTotalCacheDrain);
        final double _tmpAnyDrain;
        _tmpAnyDrain = _cursor.getDouble(_cursorIndexOfAnyDrain);
        _item.setAnyDrain(_tmpAnyDrain);
        final double _tmpTotalAnyDrain;
        _tmpTotalAnyDrain = _cursor.getDouble(_cursorIndexOfTotalAnyDrain);
        _item.setTotalAnyDrain(_tmpTotalAnyDrain);
        // isSystemApp comes back as an integer, and any non-zero value, not only 1, maps to true.
        final boolean _tmpSystemApp;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSystemApp);
        _tmpSystemApp = _tmp != 0;
        _item.setSystemApp(_tmpSystemApp);
        final long _tmpRecordTime;
        _tmpRecordTime = _cursor.getLong(_cursorIndexOfRecordTime);
        _item.setRecordTime(_tmpRecordTime);
        final long _tmpRecordRealTime;
        _tmpRecordRealTime = _cursor.getLong(_cursorIndexOfRecordRealTime);
        _item.setRecordRealTime(_tmpRecordRealTime);
        final int _tmpFlag;
        _tmpFlag = _cursor.getInt(_cursorIndexOfFlag);
        _item.setFlag(_tmpFlag);
        final long _tmpActiveTime;
        _tmpActiveTime = _cursor.getLong(_cursorIndexOfActiveTime);
        _item.setActiveTime(_tmpActiveTime);
        final long _tmpBackgroundTime;
        _tmpBackgroundTime = _cursor.getLong(_cursorIndexOfBackgroundTime);
        _item.setBackgroundTime(_tmpBackgroundTime);
        final long _tmpTotalBackgroundTime;
        _tmpTotalBackgroundTime = _cursor.getLong(_cursorIndexOfTotalBackgroundTime);
        _item.setTotalBackgroundTime(_tmpTotalBackgroundTime);
        final long _tmpTotalActiveTime;
        _tmpTotalActiveTime = _cursor.getLong(_cursorIndexOfTotalActiveTime);
        _item.setTotalActiveTime(_tmpTotalActiveTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released whether the mapping finishes or throws,
      // so neither is left open when a column lookup fails.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows for one uid that are not system apps, were recorded at or after startTime, and
   * whose fgsDrain plus bgDrain is strictly greater than drain. Example: with drain 5, a row with
   * fgsDrain 3.2 and bgDrain 2.1 (sum 5.3) is returned, but one with 2.5 and 2.5 (sum 5.0) is not.
   */
  @Override
  public List<BatteryUsageTable> getForegroundOverPower(final long startTime, final long drain,
      final int uid) {
    final String _sql = "SELECT * FROM batteryusagetable WHERE recordTime >= ? AND uid = ? AND fgsDrain + bgDrain > ? AND isSystemApp = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // Arguments are bound in the order their placeholders appear in the SQL (recordTime, uid,
    // drain), which differs from the parameter order startTime, drain, uid. Swapping the indices
    // would compare the uid against the drain sum.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 3;
    // drain is bound as a whole number and compared with a fractional sum, so a threshold such as
    // 5.5 cannot be expressed.
    _statement.bindLong(_argIndex, drain);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      // Uses the same mapping as queryLast: indices are resolved by name, then one
      // BatteryUsageTable is built per row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfFgsDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "fgsDrain");
      final int _cursorIndexOfTotalFgsDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "totalFgsDrain");
      final int _cursorIndexOfFgDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "fgDrain");
      final int _cursorIndexOfTotalFgDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "totalFgDrain");
      final int _cursorIndexOfBgDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "bgDrain");
      final int _cursorIndexOfTotalBgDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "totalBgDrain");
      final int _cursorIndexOfTotalBgsDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "totalBgsDrain");
      final int _cursorIndexOfCacheDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "cacheDrain");
      final int _cursorIndexOfTotalCacheDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "totalCacheDrain");
      final int _cursorIndexOfAnyDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "anyDrain");
      final int _cursorIndexOfTotalAnyDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "totalAnyDrain");
      final int _cursorIndexOfSystemApp = CursorUtil.getColumnIndexOrThrow(_cursor, "isSystemApp");
      final int _cursorIndexOfRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordTime");
      final int _cursorIndexOfRecordRealTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordRealTime");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
      final int _cursorIndexOfActiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "activeTime");
      final int _cursorIndexOfBackgroundTime = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundTime");
      final int _cursorIndexOfTotalBackgroundTime = CursorUtil.getColumnIndexOrThrow(_cursor, "totalBackgroundTime");
      final int _cursorIndexOfTotalActiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "totalActiveTime");
      // The list may be empty but is never null; a uid with no matching rows returns zero items.
      final List<BatteryUsageTable> _result = new ArrayList<BatteryUsageTable>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final BatteryUsageTable _item;
        _item = new BatteryUsageTable();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpPackageName;
        // A stored NULL package name stays null on the entity.
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        _item.setPackageName(_tmpPackageName);
        final double _tmpFgsDrain;
        _tmpFgsDrain = _cursor.getDouble(_cursorIndexOfFgsDrain);
        _item.setFgsDrain(_tmpFgsDrain);
        final double _tmpTotalFgsDrain;
        _tmpTotalFgsDrain = _cursor.getDouble(_cursorIndexOfTotalFgsDrain);
        _item.setTotalFgsDrain(_tmpTotalFgsDrain);
        final double _tmpFgDrain;
        _tmpFgDrain = _cursor.getDouble(_cursorIndexOfFgDrain);
        _item.setFgDrain(_tmpFgDrain);
        final double _tmpTotalFgDrain;
        _tmpTotalFgDrain = _cursor.getDouble(_cursorIndexOfTotalFgDrain);
        _item.setTotalFgDrain(_tmpTotalFgDrain);
        final double _tmpBgDrain;
        _tmpBgDrain = _cursor.getDouble(_cursorIndexOfBgDrain);
        _item.setBgDrain(_tmpBgDrain);
        final double _tmpTotalBgDrain;
        _tmpTotalBgDrain = _cursor.getDouble(_cursorIndexOfTotalBgDrain);
        _item.setTotalBgDrain(_tmpTotalBgDrain);
        final double _tmpTotalBgsDrain;
        _tmpTotalBgsDrain = _cursor.getDouble(_cursorIndexOfTotalBgsDrain);
        _item.setTotalBgsDrain(_tmpTotalBgsDrain);
        final double _tmpCacheDrain;
        _tmpCacheDrain = _cursor.getDouble(_cursorIndexOfCacheDrain);
        _item.setCacheDrain(_tmpCacheDrain);
        final double _tmpTotalCacheDrain;
        _tmpTotalCacheDrain = _cursor.getDouble(_cursorIndexOfTotalCacheDrain);
        _item.setTotalCacheDrain(_tmpTotalCacheDrain);
        final double _tmpAnyDrain;
        _tmpAnyDrain = _cursor.getDouble(_cursorIndexOfAnyDrain);
        _item.setAnyDrain(_tmpAnyDrain);
        final double _tmpTotalAnyDrain;
        _tmpTotalAnyDrain = _cursor.getDouble(_cursorIndexOfTotalAnyDrain);
        _item.setTotalAnyDrain(_tmpTotalAnyDrain);
        final boolean _tmpSystemApp;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSystemApp);
        _tmpSystemApp = _tmp != 0;
        _item.setSystemApp(_tmpSystemApp);
        final long _tmpRecordTime;
        _tmpRecordTime = _cursor.getLong(_cursorIndexOfRecordTime);
        _item.setRecordTime(_tmpRecordTime);
        final long _tmpRecordRealTime;
        _tmpRecordRealTime = _cursor.getLong(_cursorIndexOfRecordRealTime);
        _item.setRecordRealTime(_tmpRecordRealTime);
        final int _tmpFlag;
        _tmpFlag = _cursor.getInt(_cursorIndexOfFlag);
        _item.setFlag(_tmpFlag);
        final long _tmpActiveTime;
        _tmpActiveTime = _cursor.getLong(_cursorIndexOfActiveTime);
        _item.setActiveTime(_tmpActiveTime);
        final long _tmpBackgroundTime;
        _tmpBackgroundTime = _cursor.getLong(_cursorIndexOfBackgroundTime);
        _item.setBackgroundTime(_tmpBackgroundTime);
        final long _tmpTotalBackgroundTime;
        _tmpTotalBackgroundTime = _cursor.getLong(_cursorIndexOfTotalBackgroundTime);
        _item.setTotalBackgroundTime(_tmpTotalBackgroundTime);
        final long _tmpTotalActiveTime;
        _tmpTotalActiveTime = _cursor.getLong(_cursorIndexOfTotalActiveTime);
        _item.setTotalActiveTime(_tmpTotalActiveTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released in finally, as in every read here.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows in the half-open window startTime < recordTime <= endTime. Example: query(100,
   * 200) includes a row at 200 but not one at 100, so back-to-back windows (0, 100] and (100, 200]
   * never return the same row twice. If startTime is not below endTime, the list is empty.
   */
  @Override
  public List<BatteryUsageTable> query(final long startTime, final long endTime) {
    final String _sql = "SELECT * FROM batteryusagetable WHERE (recordTime >? AND recordTime <=?)";
    // Pooled query sized for two arguments, bound as start then end to match the placeholder
    // order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      // Column indices are resolved by name as in the other reads, and each entity is filled in
      // the same field order.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfFgsDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "fgsDrain");
      final int _cursorIndexOfTotalFgsDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "totalFgsDrain");
      final int _cursorIndexOfFgDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "fgDrain");
      final int _cursorIndexOfTotalFgDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "totalFgDrain");
      final int _cursorIndexOfBgDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "bgDrain");
      final int _cursorIndexOfTotalBgDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "totalBgDrain");
      final int _cursorIndexOfTotalBgsDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "totalBgsDrain");
      final int _cursorIndexOfCacheDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "cacheDrain");
      final int _cursorIndexOfTotalCacheDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "totalCacheDrain");
      final int _cursorIndexOfAnyDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "anyDrain");
      final int _cursorIndexOfTotalAnyDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "totalAnyDrain");
      final int _cursorIndexOfSystemApp = CursorUtil.getColumnIndexOrThrow(_cursor, "isSystemApp");
      final int _cursorIndexOfRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordTime");
      final int _cursorIndexOfRecordRealTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordRealTime");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
      final int _cursorIndexOfActiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "activeTime");
      final int _cursorIndexOfBackgroundTime = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundTime");
      final int _cursorIndexOfTotalBackgroundTime = CursorUtil.getColumnIndexOrThrow(_cursor, "totalBackgroundTime");
      final int _cursorIndexOfTotalActiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "totalActiveTime");
      // One list slot is reserved per matched row, and the result is empty rather than null when
      // the window holds nothing.
      final List<BatteryUsageTable> _result = new ArrayList<BatteryUsageTable>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final BatteryUsageTable _item;
        _item = new BatteryUsageTable();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        _item.setPackageName(_tmpPackageName);
        final double _tmpFgsDrain;
        _tmpFgsDrain = _cursor.getDouble(_cursorIndexOfFgsDrain);
        _item.setFgsDrain(_tmpFgsDrain);
        final double _tmpTotalFgsDrain;
        _tmpTotalFgsDrain = _cursor.getDouble(_cursorIndexOfTotalFgsDrain);
        _item.setTotalFgsDrain(_tmpTotalFgsDrain);
        final double _tmpFgDrain;
        _tmpFgDrain = _cursor.getDouble(_cursorIndexOfFgDrain);
        _item.setFgDrain(_tmpFgDrain);
        final double _tmpTotalFgDrain;
        _tmpTotalFgDrain = _cursor.getDouble(_cursorIndexOfTotalFgDrain);
        _item.setTotalFgDrain(_tmpTotalFgDrain);
        final double _tmpBgDrain;
        _tmpBgDrain = _cursor.getDouble(_cursorIndexOfBgDrain);
        _item.setBgDrain(_tmpBgDrain);
        final double _tmpTotalBgDrain;
        _tmpTotalBgDrain = _cursor.getDouble(_cursorIndexOfTotalBgDrain);
        _item.setTotalBgDrain(_tmpTotalBgDrain);
        final double _tmpTotalBgsDrain;
        _tmpTotalBgsDrain = _cursor.getDouble(_cursorIndexOfTotalBgsDrain);
        _item.setTotalBgsDrain(_tmpTotalBgsDrain);
        final double _tmpCacheDrain;
        _tmpCacheDrain = _cursor.getDouble(_cursorIndexOfCacheDrain);
        _item.setCacheDrain(_tmpCacheDrain);
        final double _tmpTotalCacheDrain;
        _tmpTotalCacheDrain = _cursor.getDouble(_cursorIndexOfTotalCacheDrain);
        _item.setTotalCacheDrain(_tmpTotalCacheDrain);
        final double _tmpAnyDrain;
        _tmpAnyDrain = _cursor.getDouble(_cursorIndexOfAnyDrain);
        _item.setAnyDrain(_tmpAnyDrain);
        final double _tmpTotalAnyDrain;
        _tmpTotalAnyDrain = _cursor.getDouble(_cursorIndexOfTotalAnyDrain);
        _item.setTotalAnyDrain(_tmpTotalAnyDrain);
        final boolean _tmpSystemApp;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSystemApp);
        _tmpSystemApp = _tmp != 0;
        _item.setSystemApp(_tmpSystemApp);
        final long _tmpRecordTime;
        _tmpRecordTime = _cursor.getLong(_cursorIndexOfRecordTime);
        _item.setRecordTime(_tmpRecordTime);
        final long _tmpRecordRealTime;
        _tmpRecordRealTime = _cursor.getLong(_cursorIndexOfRecordRealTime);
        _item.setRecordRealTime(_tmpRecordRealTime);
        final int _tmpFlag;
        _tmpFlag = _cursor.getInt(_cursorIndexOfFlag);
        _item.setFlag(_tmpFlag);
        final long _tmpActiveTime;
        _tmpActiveTime = _cursor.getLong(_cursorIndexOfActiveTime);
        _item.setActiveTime(_tmpActiveTime);
        final long _tmpBackgroundTime;
        _tmpBackgroundTime = _cursor.getLong(_cursorIndexOfBackgroundTime);
        _item.setBackgroundTime(_tmpBackgroundTime);
        final long _tmpTotalBackgroundTime;
        _tmpTotalBackgroundTime = _cursor.getLong(_cursorIndexOfTotalBackgroundTime);
        _item.setTotalBackgroundTime(_tmpTotalBackgroundTime);
        final long _tmpTotalActiveTime;
        _tmpTotalActiveTime = _cursor.getLong(_cursorIndexOfTotalActiveTime);
        _item.setTotalActiveTime(_tmpTotalActiveTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup runs in finally here too, so a failed mapping still frees the cursor and the
      // pooled query.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list: no column needs a type converter, because every field maps to a number,
   * a boolean stored as an integer, or text.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
