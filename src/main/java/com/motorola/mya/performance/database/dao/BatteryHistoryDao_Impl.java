/*
 * Room-style data access for BatteryHistoryTable. The constructor builds an insert adapter and a
 * reusable delete statement, both tied to the given database. Writes run inside a transaction that
 * is ended in finally. Reads acquire a pooled query, bind its arguments and map each cursor row
 * into a new BatteryHistoryTable through column indices looked up by name. They then close the
 * cursor and release the query in finally. The three reads share the same mapping and differ only
 * in their SQL and bound arguments.
 */
package com.motorola.mya.performance.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.motorola.mya.performance.database.BatteryHistoryTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BatteryHistoryDao_Impl implements BatteryHistoryDao {
    private final RoomDatabase __db;
    // Raw-typed field, which is why unchecked warnings are suppressed on the class; insert hands
    // each entity to it.
    private final EntityInsertionAdapter __insertionAdapterOfBatteryHistoryTable;
    // One compiled delete statement reused across calls; each use must pair acquire with release.
    private final SharedSQLiteStatement __preparedStmtOfDeleteBatteryHistory;

    public BatteryHistoryDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBatteryHistoryTable = new EntityInsertionAdapter<BatteryHistoryTable>(__db) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, while any other id, such as 7, is inserted as
                // given. With OR REPLACE, a row whose key already exists is replaced instead of
                // raising a conflict.
                return "INSERT OR REPLACE INTO `BatteryHistoryTable` (`id`,`recordTime`,`batteryLevel`,`batteryStatus`,`consumedPower`,`totalConsumed`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BatteryHistoryTable value) {
                // Placeholder indices 1 to 6 follow the column list order in the INSERT, so
                // changing one requires changing the other.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getRecordTime());
                // Level and status are bound as long but read back with getInt.
                stmt.bindLong(3, value.getBatteryLevel());
                stmt.bindLong(4, value.getBatteryStatus());
                stmt.bindDouble(5, value.getConsumedPower());
                stmt.bindDouble(6, value.getTotalConsumed());
            }
        };
        this.__preparedStmtOfDeleteBatteryHistory = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The comparison is strict: with recordTime 1000, a row at 999 is deleted and a
                // row at 1000 is kept.
                return "DELETE  FROM BatteryHistoryTable WHERE recordTime < ? ";
            }
        };
    }

    @Override
    public void insert(final BatteryHistoryTable table) {
        // Room's check that this blocking call is not made inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfBatteryHistoryTable.insert(table);
            // This is reached only if insert did not throw, so endTransaction commits on success
            // and rolls back otherwise.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<BatteryHistoryTable> getLast24Hour() {
        // Returns the newest 24 rows by id, newest first; this is not a 24-hour time window, and
        // fewer rows come back if the table holds fewer.
        final String sql = "SELECT * from BatteryHistoryTable ORDER BY id DESC limit 24";
        // Pooled query with no arguments; it must be released, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
        __db.assertNotSuspendingTransaction();
        // No cancellation signal is passed, so the query runs to completion.
        final Cursor _cursor = __db.query(_statement, null);
        try {
            // Indices are resolved once before the loop; getColumnIndexOrThrow throws if the table
            // lacks a column.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordTime");
            final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryLevel");
            final int _cursorIndexOfBatteryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryStatus");
            final int _cursorIndexOfConsumedPower = CursorUtil.getColumnIndexOrThrow(_cursor, "consumedPower");
            final int _cursorIndexOfTotalConsumed = CursorUtil.getColumnIndexOrThrow(_cursor, "totalConsumed");
            // Sized from the row count; when no rows match, an empty list is returned rather than
            // null.
            final List<BatteryHistoryTable> _result = new ArrayList<BatteryHistoryTable>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BatteryHistoryTable _item;
                _item = new BatteryHistoryTable();
                final int _tmpId;
                // The id is read as an int although the insert binds it as a long.
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpRecordTime;
                _tmpRecordTime = _cursor.getLong(_cursorIndexOfRecordTime);
                _item.setRecordTime(_tmpRecordTime);
                final int _tmpBatteryLevel;
                _tmpBatteryLevel = _cursor.getInt(_cursorIndexOfBatteryLevel);
                _item.setBatteryLevel(_tmpBatteryLevel);
                final int _tmpBatteryStatus;
                _tmpBatteryStatus = _cursor.getInt(_cursorIndexOfBatteryStatus);
                _item.setBatteryStatus(_tmpBatteryStatus);
                final double _tmpConsumedPower;
                _tmpConsumedPower = _cursor.getDouble(_cursorIndexOfConsumedPower);
                _item.setConsumedPower(_tmpConsumedPower);
                final double _tmpTotalConsumed;
                _tmpTotalConsumed = _cursor.getDouble(_cursorIndexOfTotalConsumed);
                _item.setTotalConsumed(_tmpTotalConsumed);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cursor and pooled query are released even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteBatteryHistory(long recordTime) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released after
        // endTransaction, so the next call can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBatteryHistory.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, recordTime);
        __db.beginTransaction();
        try {
            // The number of deleted rows is discarded.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteBatteryHistory.release(_stmt);
        }
    }

    @Override
    public List<BatteryHistoryTable> getHistory(final long startTime, final long endTime) {
        // Both bounds are exclusive: start 100 and end 200 return a row at 150 but not at 100 or
        // 200. With no ORDER BY, row order is left to SQLite.
        final String _sql = "SELECT * from BatteryHistoryTable  where recordTime > ? and recordTime < ?";
        // Two placeholders: 1 takes startTime and 2 takes endTime.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, startTime);
        _argIndex = 2;
        _statement.bindLong(_argIndex, endTime);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = __db.query(_statement, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordTime");
            final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryLevel");
            final int _cursorIndexOfBatteryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryStatus");
            final int _cursorIndexOfConsumedPower = CursorUtil.getColumnIndexOrThrow(_cursor, "consumedPower");
            final int _cursorIndexOfTotalConsumed = CursorUtil.getColumnIndexOrThrow(_cursor, "totalConsumed");
            final List<BatteryHistoryTable> _result = new ArrayList<BatteryHistoryTable>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BatteryHistoryTable _item;
                _item = new BatteryHistoryTable();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpRecordTime;
                _tmpRecordTime = _cursor.getLong(_cursorIndexOfRecordTime);
                _item.setRecordTime(_tmpRecordTime);
                final int _tmpBatteryLevel;
                _tmpBatteryLevel = _cursor.getInt(_cursorIndexOfBatteryLevel);
                _item.setBatteryLevel(_tmpBatteryLevel);
                final int _tmpBatteryStatus;
                _tmpBatteryStatus = _cursor.getInt(_cursorIndexOfBatteryStatus);
                _item.setBatteryStatus(_tmpBatteryStatus);
                final double _tmpConsumedPower;
                _tmpConsumedPower = _cursor.getDouble(_cursorIndexOfConsumedPower);
                _item.setConsumedPower(_tmpConsumedPower);
                final double _tmpTotalConsumed;
                _tmpTotalConsumed = _cursor.getDouble(_cursorIndexOfTotalConsumed);
                _item.setTotalConsumed(_tmpTotalConsumed);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<BatteryHistoryTable> getHistory(final long startTime) {
        // Despite the parameter name, this matches recordTime exactly and returns every row at
        // that time.
        final String _sql = "SELECT * FROM BatteryHistoryTable WHERE recordTime = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, startTime);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = __db.query(_statement, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordTime");
            final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryLevel");
            final int _cursorIndexOfBatteryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryStatus");
            final int _cursorIndexOfConsumedPower = CursorUtil.getColumnIndexOrThrow(_cursor, "consumedPower");
            final int _cursorIndexOfTotalConsumed = CursorUtil.getColumnIndexOrThrow(_cursor, "totalConsumed");
            final List<BatteryHistoryTable> _result = new ArrayList<BatteryHistoryTable>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BatteryHistoryTable _item;
                _item = new BatteryHistoryTable();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpRecordTime;
                _tmpRecordTime = _cursor.getLong(_cursorIndexOfRecordTime);
                _item.setRecordTime(_tmpRecordTime);
                final int _tmpBatteryLevel;
                _tmpBatteryLevel = _cursor.getInt(_cursorIndexOfBatteryLevel);
                _item.setBatteryLevel(_tmpBatteryLevel);
                final int _tmpBatteryStatus;
                _tmpBatteryStatus = _cursor.getInt(_cursorIndexOfBatteryStatus);
                _item.setBatteryStatus(_tmpBatteryStatus);
                final double _tmpConsumedPower;
                _tmpConsumedPower = _cursor.getDouble(_cursorIndexOfConsumedPower);
                _item.setConsumedPower(_tmpConsumedPower);
                final double _tmpTotalConsumed;
                _tmpTotalConsumed = _cursor.getDouble(_cursorIndexOfTotalConsumed);
                _item.setTotalConsumed(_tmpTotalConsumed);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // No type converters are needed; every mapped column is a primitive.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
