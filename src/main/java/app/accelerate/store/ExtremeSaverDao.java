/*
 * Reads, upserts and deletes rows of extreme_battery_saver_setting through a Room database, and
 * maps each row to an InstalledApp. Each write compiles its statement and binds the fields in
 * column order. It then runs the statement inside a transaction and closes it in a finally block.
 * If a bind or execute throws, the transaction is never marked successful, and endTransaction
 * rolls it back. Every method first asserts that it is not inside a suspending transaction, so
 * these are blocking calls.
 */
package app.accelerate.store;

import android.database.Cursor;

import java.io.IOException;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import z2.InstalledApp;

/**
 * DAO of MelriNiaDataBase: the essential apps kept running in extreme battery saver, one row per
 * (packageName, uid) in extreme_battery_saver_setting.
 */
public final class ExtremeSaverDao {
    /**
     * The Room database whose query, compileStatement and transaction calls every method goes
     * through.
     */
    private final RoomDatabase database;

    public ExtremeSaverDao(RoomDatabase database) {
        this.database = database;
    }

    public List<InstalledApp> queryAll() {
        // Reads every row into a new list. An empty table gives an empty list, not null.
        // try-with-resources closes the cursor even when getColumnIndexOrThrow throws for a
        // missing column.
        database.assertNotSuspendingTransaction();
        List<InstalledApp> result = new ArrayList<>();
        try (Cursor cursor = database.query("SELECT * FROM `extreme_battery_saver_setting`", null)) {
            while (cursor.moveToNext()) {
                InstalledApp app = new InstalledApp();
                app.packageName = cursor.getString(cursor.getColumnIndexOrThrow("packageName"));
                app.uid = cursor.getInt(cursor.getColumnIndexOrThrow("uid"));
                app.appType = cursor.getInt(cursor.getColumnIndexOrThrow("appType"));
                app.firstTime = cursor.getLong(cursor.getColumnIndexOrThrow("firstTime"));
                app.lastTime = cursor.getLong(cursor.getColumnIndexOrThrow("lastTime"));
                app.count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
                app.consume = cursor.getDouble(cursor.getColumnIndexOrThrow("consume"));
                // enabled is stored as an integer, so any nonzero value reads as true; updateEntry
                // writes 1 or 0.
                app.enabled = cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) != 0;
                app.label = cursor.getString(cursor.getColumnIndexOrThrow("label"));
                result.add(app);
            }
        }
        return result;
    }

    /** Inserts the app, replacing a stored row with the same package and uid. */
    public void updateEntry(InstalledApp app) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            SupportSQLiteStatement statement = database.compileStatement("INSERT OR REPLACE INTO `extreme_battery_saver_setting` "
                    + "(`packageName`,`uid`,`appType`,`firstTime`,`lastTime`,`count`,`consume`,`enabled`,`label`) VALUES (?,?,?,?,?,?,?,?,?)");
            try {
                statement.bindString(1, app.packageName);
                statement.bindLong(2, app.uid);
                statement.bindLong(3, app.appType);
                statement.bindLong(4, app.firstTime);
                statement.bindLong(5, app.lastTime);
                statement.bindLong(6, app.count);
                statement.bindDouble(7, app.consume);
                // Booleans go in as 1 or 0 so that queryAll's nonzero test reads them back
                // unchanged.
                statement.bindLong(8, app.enabled ? 1 : 0);
                // label is the only nullable column, and bindString is not used for null, so a
                // missing label is stored as SQL NULL.
                if (app.label == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, app.label);
                }
                statement.executeInsert();
            } finally {
                closeStatement(statement);
            }
            // This is reached only after executeInsert returned, so a failed insert leaves the
            // table as it was.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Removes only the row that matches both uid and packageName. When no row matches, nothing
     * happens, and the changed-row count is discarded.
     */
    public void deleteEntry(int uid, String packageName) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            SupportSQLiteStatement statement = database.compileStatement(
                    "DELETE FROM `extreme_battery_saver_setting` WHERE `uid` = ? AND `packageName` = ?");
            try {
                statement.bindLong(1, uid);
                statement.bindString(2, packageName);
                statement.executeUpdateDelete();
            } finally {
                closeStatement(statement);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Called from finally blocks, so an IOException on close neither replaces an earlier exception
     * nor stops the transaction from committing.
     */
    private static void closeStatement(SupportSQLiteStatement statement) {
        try {
            statement.close();
        } catch (IOException ignored) {
            // Closing a compiled statement only releases its native handle.
        }
    }
}
