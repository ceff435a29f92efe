/*
 * A content provider that answers queries on two tables, policy_threshold and policy_type, through
 * a BatteryDbHelper created in onCreate. It also offers a static helper that copies a database
 * file out of the app assets. Queries and the copy both synchronize on the shared static lock, so
 * the two never run at the same time. query depends on onCreate having passed its feature check,
 * since only then is dbHelper set. getType, insert and bulkInsert reject every URI, while delete
 * and update change nothing and return 0.
 */
package com.motorola.mya.performance.provider;

import app.battery.BatteryDbHelper;

import dbfiles.DbFileLocator;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.mya.performance.database.BatteryInfoRepository;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.melrinia.util.MelriNiaHelper;

public class CommonProvider extends ContentProvider {
    private static final String TAG = "CommonProvider";

    /**
     * Codes 9 and 11 address a whole table, and codes 10 and 12 a single row whose numeric id is
     * the last path segment; any other URI yields NO_MATCH and ends in the default branches.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Assigned only in onCreate and left null when its feature check fails; query dereferences it,
     * so it relies on onCreate having succeeded.
     */
    public BatteryDbHelper dbHelper;

    /**
     * Static, so every provider instance and the static copySystemDB2 share one monitor between
     * database reads and the asset copy.
     */
    public static final Object lock = new Object();

    static {
        uriMatcher.addURI("com.motorola.melrinia.performance.db.provider", "policy_threshold", 9);
        uriMatcher.addURI("com.motorola.melrinia.performance.db.provider",
                "policy_threshold/#", 10);
        uriMatcher.addURI("com.motorola.melrinia.performance.db.provider", "policy_type", 11);
        uriMatcher.addURI("com.motorola.melrinia.performance.db.provider", "policy_type/#", 12);
    }

    @Override
    public final boolean onCreate() {
        // Returning false leaves dbHelper unset and skips repository initialization.
        if (!MelriNiaHelper.isSmartBackgroundEnabled()) return false;
        Context context = getContext();
        this.dbHelper = new BatteryDbHelper(this, context);
        BatteryInfoRepository.getInstance().init(context);
        return true;
    }

    @Override
    public final String getType(Uri uri) {
        // Every match code, including 9, ends in IllegalArgumentException, so no MIME type is ever
        // returned.
        switch (uriMatcher.match(uri)) {
            case 9: throw new IllegalArgumentException("Unknown URI " + uri);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public final Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        // This gate reads a system resource flag, not the isSmartBackgroundEnabled check used in
        // onCreate; when the flag is off the caller gets a null cursor.
        if (!MelriNiaHelper.getSystemResourceBoolean("feature_smart_background_enable")) return null;

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        int q = uriMatcher.match(uri);
        switch (q) {
            case 10:
                // For a URI ending in policy_threshold/5 the path segments are policy_threshold
                // and 5, so the clause becomes _id=5; the # pattern admits only digits, and
                // falling through to case 9 then sets the table.
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                /*intentional*/
            case 9:
                qb.setTables("policy_threshold");
                break;
            case 12:
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                /*intentional*/
            case 11:
                qb.setTables("policy_type");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // With a null or empty sort order, the newest ids come first.
        String orderBy = !TextUtils.isEmpty(s1) ? s1 : "_id DESC";

        Cursor query;
        // Opening the database and running the query under the lock keeps copySystemDB2 from
        // deleting or rewriting the file at the same moment.
        synchronized (lock) {
            query = qb.query(this.dbHelper.getReadableDatabase(), strings, s, strings1, null, null,
                    orderBy);
        }
        Context context = getContext();
        // Observers of this URI are registered on the cursor, but this provider's own write
        // methods never call notifyChange.
        query.setNotificationUri(context.getContentResolver(), uri);
        return query;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public final int bulkInsert(Uri uri, ContentValues[] values) {
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public final int delete(Uri uri, String s, String[] strings) {
        // Delete and update are no-ops that report zero affected rows.
        return 0;
    }

    @Override
    public final int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }

    /**
     * Copies the asset battery_sys.db to the app database path of the same name, making up to
     * three attempts. After each copy it compares the file's MD5 with sourceMD5, ignoring case,
     * and returns true only on a match.
     */
    public static boolean copySystemDB2(CommonProvider provider, final Context context, String sourceMD5) throws IOException {
        final String outFileName;
        String sourcePath = "battery_sys.db";
        boolean status = false;
        File outFile = context.getDatabasePath(sourcePath);
        outFileName = outFile.getAbsolutePath();
        Log.d(TAG, "copySystemDB(), sourcePath=" + sourcePath + ", outFileName=" + outFileName);

        // TextUtils.isEmpty is true for both null and "", so without an expected hash the method
        // returns false before touching any file.
        if (TextUtils.isEmpty(sourceMD5)) {
            Log.w(TAG, "MD5 Empty: sourceMD5=" + sourceMD5);
            return status;
        }

        try {
            synchronized (lock) {
                // A failed delete, for example when no earlier copy exists, is only logged;
                // Files.newOutputStream creates or truncates the file anyway.
                if (!(outFile.delete())) {
                    Log.w(TAG, "copySystemDB(): Failed to delete old database!");
                }
                int testTimes = 3;
                for (int i = 0; i < testTimes; i++) {
                    // Copy the DB file from the assets
                    try (InputStream in = context.getAssets().open(sourcePath);
                         OutputStream out = Files.newOutputStream(Paths.get(outFileName))) {
                        byte[] buffer = new byte[1024];
                        int read;
                        // read returns -1 at end of stream, which ends the loop; each attempt
                        // reopens the asset, so it copies from the start.
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }
                        out.flush();
                    }
                    // Check if copy file is the same as source file
                    String cpFileMD5 = DbFileLocator.fileMd5(outFileName);
                    if (TextUtils.isEmpty(sourceMD5)) {
                        sourceMD5 = DbFileLocator.sourceDbMd5(context);
                    }
                    Log.d(TAG, "copySystemDB(): times=" + i
                            + ", sourceFileMD5=" + sourceMD5
                            + ", destFileMD5=" + cpFileMD5);
                    // A match stops the retries; a mismatch waits 10 ms and copies again, and
                    // after three mismatches status stays false.
                    if (cpFileMD5.equalsIgnoreCase(sourceMD5)) {
                        status = true;
                        break;
                    } else {
                        try {
                            // An interrupt is printed and swallowed, and the loop goes on to the
                            // next attempt.
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // This message is logged after the loop whatever the outcome; only the returned status
            // tells whether the hashes matched.
            Log.d(TAG, "copySystemDB(): copy system database successfully.");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return status;
    }

}
