/*
 * Gives Room the schema and the lifecycle hooks for the database behind MelriNiaDataBase_Impl, at
 * schema version 1. createAllTables builds extreme_battery_saver_setting plus Room's master table,
 * which holds the identity hash. dropAllTables removes the data table and tells each callback
 * about the destructive migration. onOpen hands the opened database to the implementation and
 * starts its invalidation tracker before it runs the open callbacks. Every hook skips the
 * callbacks when getCallbacks returns null.
 */
package app.accelerate.store;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.motorola.melrinia.smartbackground.database.MelriNiaDataBase_Impl;

import java.util.List;

/**
 * Schema of MelriNiaDataBase (version 1): the table extreme_battery_saver_setting.
 */
public final class OpenHelperDelegate extends RoomOpenHelper.Delegate {
    private final MelriNiaDataBase_Impl database;

    public OpenHelperDelegate(MelriNiaDataBase_Impl database) {
        // The 1 passed here is the schema version this delegate describes.
        super(1);
        this.database = database;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        // The composite primary key (packageName, uid) is what lets the DAO's INSERT OR REPLACE
        // overwrite an app's row, and what makes its delete hit at most one row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `extreme_battery_saver_setting` (`packageName` TEXT NOT NULL, `uid` INTEGER NOT NULL, "
                + "`appType` INTEGER NOT NULL, `firstTime` INTEGER NOT NULL, `lastTime` INTEGER NOT NULL, `count` INTEGER NOT NULL, "
                + "`consume` REAL NOT NULL, `enabled` INTEGER NOT NULL, `label` TEXT, PRIMARY KEY(`packageName`, `uid`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room reads this identity hash back when it opens the file and compares it with the hash
        // it expects for this schema.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9309e2dd0bcc04f006fb0cfa1a21051e')");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `extreme_battery_saver_setting`");
        // Callbacks are notified only after the table is gone, so they see the emptied schema.
        List<? extends RoomDatabase.Callback> callbacks = MelriNiaDataBase_Impl.getCallbacks(database);
        if (callbacks != null) {
            for (RoomDatabase.Callback callback : callbacks) {
                callback.onDestructiveMigration(db);
            }
        }
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        List<? extends RoomDatabase.Callback> callbacks = MelriNiaDataBase_Impl.getCallbacks(database);
        if (callbacks != null) {
            for (RoomDatabase.Callback callback : callbacks) {
                callback.onCreate(db);
            }
        }
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        // The database and tracker are set before the callbacks run, so code inside onOpen
        // callbacks can already use them.
        MelriNiaDataBase_Impl.setDatabase(database, db);
        MelriNiaDataBase_Impl.initInvalidationTracker(database, db);
        List<? extends RoomDatabase.Callback> callbacks = MelriNiaDataBase_Impl.getCallbacks(database);
        if (callbacks != null) {
            for (RoomDatabase.Callback callback : callbacks) {
                callback.onOpen(db);
            }
        }
    }
}
