/*
 * Implements FgsDrainDao with SQL against the foreground_drain table. Rows are written in one
 * transaction with INSERT OR REPLACE, deleted by recordRealTime, and read back either as the
 * newest row for a package or as all rows in a recordTime window. The constructor prepares the
 * insert adapter and the delete statement once. Each method that borrows the delete statement or a
 * pooled query returns it in a finally block, and reads map each cursor row onto a new
 * ForegroundDrainTable through its setters.
 */
package com.motorola.mya.performance.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.motorola.mya.performance.database.ForegroundDrainTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;

public final class FgsDrainDao_Impl implements FgsDrainDao {
  /**
   * Database that every statement here runs on; its transactions frame the writes.
   */
  private final RoomDatabase __db;

  /**
   * Writes ForegroundDrainTable rows; only batchInsertForegroundDrain uses it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfForegroundDrainTable;

  /**
   * Reusable delete by recordRealTime, used only by cleanup.
   */
  private final SharedSQLiteStatement __preparedStmtOfCleanup;

  public FgsDrainDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfForegroundDrainTable = new EntityInsertionAdapter<ForegroundDrainTable>(__db) {
      @Override
      public String createQuery() {
        // Lists 13 columns. nullif(?, 0) stores an unset id of 0 as NULL so that 0 is not written
        // as the key, and INSERT OR REPLACE replaces a row that clashes on a key or unique value.
        // The column order fixes the bind indices below: packageName is 2 and uid is 3, the
        // reverse of the battery usage insert.
        return "INSERT OR REPLACE INTO `foreground_drain` (`id`,`packageName`,`uid`,`duration`,`durationTotal`,`fgsDrain`,`totalFgsDrain`,`wakeLockTime`,`bgDrain`,`totalBgDrain`,`recordTime`,`recordRealTime`,`isSystemApp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ForegroundDrainTable entity) {
        // Indices follow the column list: duration and durationTotal are at 4 and 5, wakeLockTime
        // is at 8 between the drain pairs, and isSystemApp is last at 13.
        statement.bindLong(1, entity.getId());
        // A null package name is bound as SQL NULL rather than passed to bindString.
        if (entity.getPackageName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getPackageName());
        }
        statement.bindLong(3, entity.getUid());
        statement.bindLong(4, entity.getDuration());
        statement.bindLong(5, entity.getDurationTotal());
        statement.bindDouble(6, entity.getFgsDrain());
        statement.bindDouble(7, entity.getTotalFgsDrain());
        statement.bindLong(8, entity.getWakeLockTime());
        statement.bindDouble(9, entity.getBgDrain());
        statement.bindDouble(10, entity.getTotalBgDrain());
        statement.bindLong(11, entity.getRecordTime());
        statement.bindLong(12, entity.getRecordRealTime());
        // Stored as 1 or 0; the readers treat any non-zero value as true.
        final int tmp = entity.isSystemApp() ? 1 : 0;
        statement.bindLong(13, tmp);
      }
    };
    this.__preparedStmtOfCleanup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Unlike the battery usage cleanup, this compares recordRealTime rather than recordTime,
        // so callers must pass a value on the same scale as that column.
        final String _query = "DELETE FROM foreground_drain WHERE recordRealTime <=?";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list in one transaction. A failure on any row skips
   * setTransactionSuccessful, and endTransaction then rolls back the whole batch.
   */
  @Override
  public void batchInsertForegroundDrain(final List<ForegroundDrainTable> tasks) {
    // Throws when called from inside a suspending (coroutine) transaction, before any transaction
    // is opened here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfForegroundDrainTable.insert(tasks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes rows with recordRealTime at or before clearTime. Example: with rows at 50, 60 and 70,
   * cleanup(60) removes 50 and 60 and keeps 70. The shared statement is acquired before the
   * transaction and released after it, even on failure.
   */
  @Override
  public void cleanup(final long clearTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfCleanup.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, clearTime);
    __db.beginTransaction();
    try {
      // The deleted-row count is discarded, and removing nothing is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfCleanup.release(_stmt);
    }
  }

  /**
   * Returns the row for packageName with the largest recordRealTime, or null when none matches. A
   * null packageName is bound as NULL, and because packageName = NULL is never true in SQL, that
   * call always returns null rather than finding rows stored with a NULL name.
   */
  @Override
  public ForegroundDrainTable getLastRecord(final String packageName) {
    // Ordering by recordRealTime descending and then taking LIMIT 1 keeps only the newest row;
    // ties are broken in no fixed order.
    final String _sql = "SELECT * FROM foreground_drain WHERE packageName =? ORDER BY recordRealTime DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      // Column positions are found by name before reading, so a missing column throws here, before
      // any entity is built.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfDurationTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "durationTotal");
      final int _cursorIndexOfFgsDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "fgsDrain");
      final int _cursorIndexOfTotalFgsDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "totalFgsDrain");
      final int _cursorIndexOfWakeLockTime = CursorUtil.getColumnIndexOrThrow(_cursor, "wakeLockTime");
      final int _cursorIndexOfBgDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "bgDrain");
      final int _cursorIndexOfTotalBgDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "totalBgDrain");
      final int _cursorIndexOfRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordTime");
      final int _cursorIndexOfRecordRealTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordRealTime");
      final int _cursorIndexOfSystemApp = CursorUtil.getColumnIndexOrThrow(_cursor, "isSystemApp");
      final ForegroundDrainTable _result;
      // moveToFirst is false when the query matched nothing, which is the only path to a null
      // result.
      if (_cursor.moveToFirst()) {
        _result = new ForegroundDrainTable();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        _result.setPackageName(_tmpPackageName);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _result.setDuration(_tmpDuration);
        final long _tmpDurationTotal;
        _tmpDurationTotal = _cursor.getLong(_cursorIndexOfDurationTotal);
        _result.setDurationTotal(_tmpDurationTotal);
        final double _tmpFgsDrain;
        _tmpFgsDrain = _cursor.getDouble(_cursorIndexOfFgsDrain);
        _result.setFgsDrain(_tmpFgsDrain);
        final double _tmpTotalFgsDrain;
        _tmpTotalFgsDrain = _cursor.getDouble(_cursorIndexOfTotalFgsDrain);
        _result.setTotalFgsDrain(_tmpTotalFgsDrain);
        final long _tmpWakeLockTime;
        _tmpWakeLockTime = _cursor.getLong(_cursorIndexOfWakeLockTime);
        _result.setWakeLockTime(_tmpWakeLockTime);
        final double _tmpBgDrain;
        _tmpBgDrain = _cursor.getDouble(_cursorIndexOfBgDrain);
        _result.setBgDrain(_tmpBgDrain);
        final double _tmpTotalBgDrain;
        _tmpTotalBgDrain = _cursor.getDouble(_cursorIndexOfTotalBgDrain);
        _result.setTotalBgDrain(_tmpTotalBgDrain);
        final long _tmpRecordTime;
        _tmpRecordTime = _cursor.getLong(_cursorIndexOfRecordTime);
        _result.setRecordTime(_tmpRecordTime);
        final long _tmpRecordRealTime;
        _tmpRecordRealTime = _cursor.getLong(_cursorIndexOfRecordRealTime);
        _result.setRecordRealTime(_tmpRecordRealTime);
        final boolean _tmpSystemApp;
        final int _tmp;
        // Any non-zero integer maps to true.
        _tmp = _cursor.getInt(_cursorIndexOfSystemApp);
        _tmpSystemApp = _tmp != 0;
        _result.setSystemApp(_tmpSystemApp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released whether the mapping finishes or throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows with startTime < recordTime <= endTime. It filters on recordTime, while cleanup
   * deletes by recordRealTime. Example: query(100, 200) includes 200, excludes 100, and is empty
   * whenever startTime >= endTime.
   */
  @Override
  public List<ForegroundDrainTable> query(final long startTime, final long endTime) {
    final String _sql = "SELECT * FROM foreground_drain WHERE (recordTime >? AND recordTime <=?)";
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
      // Column indices are found by name once, then each row becomes a new ForegroundDrainTable.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfDurationTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "durationTotal");
      final int _cursorIndexOfFgsDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "fgsDrain");
      final int _cursorIndexOfTotalFgsDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "totalFgsDrain");
      final int _cursorIndexOfWakeLockTime = CursorUtil.getColumnIndexOrThrow(_cursor, "wakeLockTime");
      final int _cursorIndexOfBgDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "bgDrain");
      final int _cursorIndexOfTotalBgDrain = CursorUtil.getColumnIndexOrThrow(_cursor, "totalBgDrain");
      final int _cursorIndexOfRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordTime");
      final int _cursorIndexOfRecordRealTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordRealTime");
      final int _cursorIndexOfSystemApp = CursorUtil.getColumnIndexOrThrow(_cursor, "isSystemApp");
      // Sized to the matched row count; the list is never null, only empty when nothing matched.
      final List<ForegroundDrainTable> _result = new ArrayList<ForegroundDrainTable>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ForegroundDrainTable _item;
        _item = new ForegroundDrainTable();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        _item.setPackageName(_tmpPackageName);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final long _tmpDurationTotal;
        _tmpDurationTotal = _cursor.getLong(_cursorIndexOfDurationTotal);
        _item.setDurationTotal(_tmpDurationTotal);
        final double _tmpFgsDrain;
        _tmpFgsDrain = _cursor.getDouble(_cursorIndexOfFgsDrain);
        _item.setFgsDrain(_tmpFgsDrain);
        final double _tmpTotalFgsDrain;
        _tmpTotalFgsDrain = _cursor.getDouble(_cursorIndexOfTotalFgsDrain);
        _item.setTotalFgsDrain(_tmpTotalFgsDrain);
        final long _tmpWakeLockTime;
        _tmpWakeLockTime = _cursor.getLong(_cursorIndexOfWakeLockTime);
        _item.setWakeLockTime(_tmpWakeLockTime);
        final double _tmpBgDrain;
        _tmpBgDrain = _cursor.getDouble(_cursorIndexOfBgDrain);
        _item.setBgDrain(_tmpBgDrain);
        final double _tmpTotalBgDrain;
        _tmpTotalBgDrain = _cursor.getDouble(_cursorIndexOfTotalBgDrain);
        _item.setTotalBgDrain(_tmpTotalBgDrain);
        final long _tmpRecordTime;
        _tmpRecordTime = _cursor.getLong(_cursorIndexOfRecordTime);
        _item.setRecordTime(_tmpRecordTime);
        final long _tmpRecordRealTime;
        _tmpRecordRealTime = _cursor.getLong(_cursorIndexOfRecordRealTime);
        _item.setRecordRealTime(_tmpRecordRealTime);
        final boolean _tmpSystemApp;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSystemApp);
        _tmpSystemApp = _tmp != 0;
        _item.setSystemApp(_tmpSystemApp);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup runs in finally, as in getLastRecord.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list: every column is a number, text or an integer-stored boolean, so no type
   * converter is needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
