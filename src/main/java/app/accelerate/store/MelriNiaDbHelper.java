/*
 * Owns the plain SQLite file melrinia.db at version 1 and shares it process-wide through one
 * lazily created helper. onCreate builds five tables the first time the file is opened. onUpgrade
 * does nothing, so raising DB_VERSION would keep the existing schema and data as they are. Callers
 * either take a SQLiteDatabase from getDatabase or run single write statements through executeSql,
 * which compiles, binds, runs and closes each statement.
 */
package app.accelerate.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * The app's own SQLite store: per-app smart-background settings, restriction records, check-in
 * records, the battery-saver change log and the user habits.
 */
public class MelriNiaDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "melrinia.db";
    private static final int DB_VERSION = 1;
    /**
     * volatile lets the unlocked first check in getInstance see a fully built helper once another
     * thread has published it.
     */
    public static volatile MelriNiaDbHelper instance;

    private MelriNiaDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The outer check skips the lock once the helper exists. The inner check stops two racing
     * threads from each building a helper. Only the application context is kept, so the singleton
     * does not hold on to an activity.
     */
    public static MelriNiaDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (MelriNiaDbHelper.class) {
                if (instance == null) {
                    instance = new MelriNiaDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Another name for getInstance that returns the same shared helper.
     */
    public static MelriNiaDbHelper getDbHelper(Context context) {
        return getInstance(context);
    }

    public SQLiteDatabase getDatabase(boolean writable) {
        return writable ? getWritableDatabase() : getReadableDatabase();
    }

    /** Runs one UPDATE/INSERT/DELETE statement with string arguments; returns the rows changed. */
    public int executeSql(String sql, String[] args) {
        // Opening the writable database may create the file, and the first time that runs onCreate
        // before the statement is compiled.
        SQLiteStatement statement = getWritableDatabase().compileStatement(sql);
        try {
            if (args != null) {
                // Every argument is bound as text. A null array leaves the statement unbound,
                // which fits SQL with no placeholders.
                statement.bindAllArgsAsStrings(args);
            }
            return statement.executeUpdateDelete();
        } finally {
            // Closing in finally releases the compiled statement even when binding or execution
            // throws.
            statement.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes each CREATE harmless on a file that already has the table. Every
        // table gets its own autoincrementing _id.
        db.execSQL("CREATE TABLE IF NOT EXISTS smartbackground_usage (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " pkgName TEXT, uid INTEGER, type INTEGER DEFAULT 0, count INTEGER DEFAULT 0,"
                + " usage_time INTEGER DEFAULT 0, user_action TEXT, signature TEXT,"
                + " customize_mode INTEGER DEFAULT 0, customize_time INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS smartbackground_record (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " pkgName TEXT, uid INTEGER, type INTEGER, flag INTEGER, record_time INTEGER,"
                + " record_values TEXT, actions INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS checkin_ots_record (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " pkgName TEXT, uid INTEGER, type INTEGER, actions INTEGER, flag INTEGER, reason INTEGER,"
                + " cpu TEXT, mobile TEXT, wifi TEXT, gps TEXT, wakelock TEXT, wakelock_time INTEGER,"
                + " record_time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS batter_saver_change_log (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " state TEXT, add_time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS user_habits (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " screen_off_time INTEGER, user_present_time INTEGER, is_weekend_day INTEGER)");
    }

    /**
     * Left empty, so a version bump neither migrates nor drops any table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
