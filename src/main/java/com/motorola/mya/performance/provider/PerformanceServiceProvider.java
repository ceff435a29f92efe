/*
 * A content provider exposing a single table of the BatteryInfoRepository database, named by the
 * simple class name of PerformanceProviderConstants.BATTERY_INFO_CLASS, under the BatteryInfoTable
 * path. onCreate initializes the repository singleton, and every other method fetches a readable
 * or writable database from that singleton. Writes are gated by isSmartBackgroundEnabled and
 * return null or -1 when it is off, while query is gated by a system resource flag and returns
 * null. A successful insert, and every bulk insert, delete and update that reaches the database,
 * notify content observers of the URI. Query cursors are registered for those notifications.
 */
package com.motorola.mya.performance.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.motorola.mya.performance.database.BatteryInfoRepository;
import com.motorola.mya.performance.database.contract.PerformanceProviderConstants;

import app.accelerate.SmartLog;

import app.melrinia.util.MelriNiaHelper;

public class PerformanceServiceProvider extends ContentProvider {
    private static final String TAG = "PerformanceServiceProvider";

    /**
     * Only code 9 is defined, for BatteryInfoTable with no id segment, so a URI with a row id
     * appended matches nothing and is rejected.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.motorola.melrinia.performance.service.provider", "BatteryInfoTable", 9);
    }

    @Override
    public final boolean onCreate() {
        if (!MelriNiaHelper.isSmartBackgroundEnabled()) return false;
        Context context = getContext();
        // Any exception from repository initialization is logged and swallowed, and onCreate still
        // reports success.
        try {
            BatteryInfoRepository repository = BatteryInfoRepository.getInstance();
            repository.init(context);
        } catch (Exception e) {
            SmartLog.e(TAG, e.getMessage());
        }
        return true;
    }

    @Override
    public final String getType(Uri uri) {
        // Returns null for every URI.
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        if (!MelriNiaHelper.isSmartBackgroundEnabled()) return null;
        switch (uriMatcher.match(uri)) {
            case 9:
                Class<?> BatteryInfoTableClass =
                        PerformanceProviderConstants.BATTERY_INFO_CLASS;
                SupportSQLiteDatabase writableDatabase =
                        BatteryInfoRepository.getInstance().getWritableDatabase();
                // The table name is the class's simple name, without its package.
                String tableName = BatteryInfoTableClass.getSimpleName();
                long rowId = writableDatabase
                        .insert(tableName, SQLiteDatabase.CONFLICT_REPLACE, contentValues);
                // insert returns -1 on failure; on success a returned id of 42 yields the request
                // URI with /42 appended, and that URI is the one notified.
                if (rowId > 0) {
                    Uri returnUri = ContentUris.withAppendedId(uri, rowId);
                    notifyChange(returnUri);
                    return returnUri;
                }
                Log.e(TAG, "Failed to insert row into " + uri);
                return null;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public final int bulkInsert(Uri uri, ContentValues[] contentValues) {
        if (!MelriNiaHelper.isSmartBackgroundEnabled()) return -1;
        switch (uriMatcher.match(uri)) {
            case 9:
                Class<?> BatteryInfoTableClass =
                        PerformanceProviderConstants.BATTERY_INFO_CLASS;
                SupportSQLiteDatabase writableDatabase =
                        BatteryInfoRepository.getInstance().getWritableDatabase();
                try {
                    // The whole batch runs in one transaction. The first row whose id is not
                    // positive throws, which skips setTransactionSuccessful, so endTransaction
                    // rolls back every row, and -1 is returned.
                    writableDatabase.beginTransaction();
                    for (ContentValues contentValue : contentValues) {
                        String tableName = BatteryInfoTableClass.getSimpleName();
                        long rowId = writableDatabase
                                .insert(tableName, SQLiteDatabase.CONFLICT_REPLACE, contentValue);
                        if (rowId <= 0) {
                            throw new SQLException(
                                    "Failed to insert row into " + BatteryInfoTableClass.getName());
                        }
                    }
                    writableDatabase.setTransactionSuccessful();
                    // Reports the input count; an empty array commits an empty transaction and
                    // returns 0.
                    return contentValues.length;
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                } finally {
                    writableDatabase.endTransaction();
                    // Runs after both commit and rollback, so observers are notified even when
                    // nothing was stored.
                    notifyChange(uri);
                }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public final int delete(Uri uri, String s, String[] strings) {
        if (!MelriNiaHelper.isSmartBackgroundEnabled()) return -1;
        int rowsDeleted = 0;
        switch (uriMatcher.match(uri)) {
            case 9:
                Class<?> BatteryInfoTableClass =
                        PerformanceProviderConstants.BATTERY_INFO_CLASS;
                BatteryInfoRepository repository = BatteryInfoRepository.getInstance();
                // The selection and its arguments pass straight to the database; a null selection
                // deletes every row. Observers are notified even when no row was deleted.
                rowsDeleted = repository.getWritableDatabase().delete(BatteryInfoTableClass.getSimpleName(),
                        s, strings);
                notifyChange(uri);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return rowsDeleted;
    }

    @Override
    public final int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        if (!MelriNiaHelper.isSmartBackgroundEnabled()) return -1;
        int rowsUpdated = 0;
        switch (uriMatcher.match(uri)) {
            case 9:
                Class<?> BatteryInfoTableClass =
                        PerformanceProviderConstants.BATTERY_INFO_CLASS;
                BatteryInfoRepository repository = BatteryInfoRepository.getInstance();
                rowsUpdated =
                        repository.getWritableDatabase().update(BatteryInfoTableClass.getSimpleName(),
                                SQLiteDatabase.CONFLICT_REPLACE, contentValues, s, strings);
                notifyChange(uri);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return rowsUpdated;
    }

    @Override
    public final Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        // This uses the same system resource gate as CommonProvider.query, not the
        // isSmartBackgroundEnabled check used by the writes.
        if (!MelriNiaHelper.getSystemResourceBoolean("feature_smart_background_enable")) return null;

        SupportSQLiteDatabase db;
        Cursor c;
        switch (uriMatcher.match(uri)) {
            case 9:
                db = BatteryInfoRepository.getInstance().getReadableDatabase();
                // A null column list selects all columns, and a null sort order adds no ORDER BY,
                // unlike CommonProvider's default of _id DESC.
                SupportSQLiteQueryBuilder args = SupportSQLiteQueryBuilder.builder(
                        PerformanceProviderConstants.BATTERY_INFO_CLASS.getSimpleName());
                args.columns(strings);
                args.selection(s, strings1);
                args.orderBy(s1);
                c = db.query(args.create());
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Context context = getContext();
        // getContext is null until the provider is attached, so registration is skipped then.
        if (context != null && c != null) {
            c.setNotificationUri(context.getContentResolver(), uri);
        }
        return c;
    }

    /**
     * This is shared by all write paths; it does nothing while the provider has no context.
     */
    private void notifyChange(Uri changedUri) {
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(changedUri, null);
        }
    }
}
