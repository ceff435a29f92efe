/*
 * Room database for battery.db that exposes four DAOs and is built once per process through
 * getDatabase, using double-checked locking on a volatile field. The builder registers a chain of
 * migrations, each moving the schema one version forward. Versions 1 to 3 add tables, and later
 * steps add columns. A downgrade drops and recreates the tables instead of migrating. From
 * migration 3→4 onward, each SQL failure is caught and logged, so an error there does not stop the
 * database from opening.
 */
package com.motorola.mya.performance.database;

import app.accelerate.TaggedLogger;
import app.accelerate.SmartLog;

import androidx.room.migration.Migration;

import android.content.Context;

import androidx.room.RoomDatabase;

import com.motorola.mya.performance.database.dao.BatteryHistoryDao;
import com.motorola.mya.performance.database.dao.BatteryInfoDao;
import com.motorola.mya.performance.database.dao.BatteryUsageDao;
import com.motorola.mya.performance.database.dao.FgsDrainDao;

import app.melrinia.util.MelriNiaHelper;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Local Room database for battery information.
 */
public abstract class BatteryInfoRoomDatabase extends RoomDatabase {

    /**
     * Volatile so the double-checked read in getDatabase never sees a partly published instance.
     */
    private static volatile BatteryInfoRoomDatabase INSTANCE;

    public abstract BatteryInfoDao batteryInfoDao();
    public abstract FgsDrainDao fgsDrainDao();
    public abstract BatteryUsageDao batteryUsageDao();
    public abstract BatteryHistoryDao batteryHistoryDao();

    private static final String DATABASE_NAME = "battery.db";

    /**
     * Adds the foreground_drain table. IF NOT EXISTS lets the step run against a file that already
     * has it.
     */
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `foreground_drain` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`packageName` TEXT, `uid` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `durationTotal` INTEGER NOT NULL, " +
                    "`fgsDrain` REAL NOT NULL, `totalFgsDrain` REAL NOT NULL, `wakeLockTime` INTEGER NOT NULL, `bgDrain` REAL NOT NULL, " +
                    "`totalBgDrain` REAL NOT NULL, `recordTime` INTEGER NOT NULL, `recordRealTime` INTEGER NOT NULL, " +
                    "`isSystemApp` INTEGER NOT NULL)");
        }
    };

    /**
     * Creates BatteryUsageTable, already including the flag column.
     */
    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `BatteryUsageTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`uid` INTEGER NOT NULL, `packageName` TEXT, `fgsDrain` REAL NOT NULL, `totalFgsDrain` REAL NOT NULL, " +
                    "`fgDrain` REAL NOT NULL, `totalFgDrain` REAL NOT NULL, `bgDrain` REAL NOT NULL, `totalBgDrain` REAL NOT NULL, " +
                    "`totalBgsDrain` REAL NOT NULL, `cacheDrain` REAL NOT NULL, `totalCacheDrain` REAL NOT NULL, `anyDrain` REAL NOT NULL, " +
                    "`totalAnyDrain` REAL NOT NULL, `isSystemApp` INTEGER NOT NULL, `recordTime` INTEGER NOT NULL, `recordRealTime` INTEGER NOT NULL, `flag` INTEGER NOT NULL)");
        }
    };

    static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // When the table was created by MIGRATION_2_3, flag already exists, so this ALTER
            // throws. The exception is only logged and the upgrade goes on.
            try {
                database.execSQL("ALTER TABLE `BatteryUsageTable` ADD COLUMN `flag` INTEGER NOT NULL");
            } catch (Exception ex) {
                SmartLog.error("MIGRATION_3_4", ex.getMessage());
            }
        }
    };

    static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            try {
                database.execSQL("CREATE TABLE IF NOT EXISTS `BatteryHistoryTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`recordTime` INTEGER NOT NULL, `batteryLevel` INTEGER NOT NULL, `batteryStatus` INTEGER NOT NULL, " +
                        "`consumedPower` REAL NOT NULL)");
            } catch (Exception ex) {
                SmartLog.error("MIGRATION_4_5", ex.getMessage());
            }
        }
    };

    static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The four ALTERs share one try, so an exception on any of them skips the ones after
            // it and is only logged. DEFAULT 0 gives existing rows a value for the NOT NULL
            // columns.
            try {
                database.execSQL("ALTER TABLE `BatteryUsageTable` ADD COLUMN `activeTime` INTEGER NOT NULL DEFAULT 0");
                database.execSQL("ALTER TABLE `BatteryUsageTable` ADD COLUMN `backgroundTime` INTEGER NOT NULL DEFAULT 0");
                database.execSQL("ALTER TABLE `BatteryUsageTable` ADD COLUMN `totalBackgroundTime` INTEGER NOT NULL DEFAULT 0");
                database.execSQL("ALTER TABLE `BatteryUsageTable` ADD COLUMN `totalActiveTime` INTEGER NOT NULL DEFAULT 0");
            } catch (Exception ex) {
                SmartLog.error("MIGRATION_5_6", ex.getMessage());
            }
        }
    };

    static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            try {
                // DEFAULT 0.00 fills the new NOT NULL column for rows that already exist.
                database.execSQL("ALTER TABLE `BatteryHistoryTable` ADD COLUMN `totalConsumed` REAL NOT NULL DEFAULT 0.00");
            } catch (Exception ex) {
                SmartLog.error("MIGRATION_6_7", ex.getMessage());
            }
        }
    };

    /**
     * Room calls onCreate only when the database file is first created, not on later opens or
     * migrations, so this warning marks a fresh or recreated database.
     */
    private static RoomDatabase.Callback sRoomDatabaseCallback = new RoomDatabase.Callback() {

        @Override
        public void onCreate(SupportSQLiteDatabase db) {
            new TaggedLogger("SmartBackground", SmartLog.debug).warn("BatteryInfoRoomDatabase is onCreate.");
        }

    };

    public static BatteryInfoRoomDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (BatteryInfoRoomDatabase.class) {
                // Checked again under the lock, so two threads that both saw null do not each
                // build a database.
                if (INSTANCE == null) {
                    RoomDatabase.Builder<BatteryInfoRoomDatabase> builder = MelriNiaHelper.buildDatabase(
                            context.getApplicationContext(), BatteryInfoRoomDatabase.class, DATABASE_NAME);
                    // Lets Room tell other instances of the same database file, including ones in
                    // other processes, when tables change.
                    builder.enableMultiInstanceInvalidation();
                    builder.addCallback(sRoomDatabaseCallback);
                    // When the file's version is newer than the code's, Room drops and recreates
                    // the tables, losing all stored battery data.
                    builder.fallbackToDestructiveMigrationOnDowngrade();
                    // Room chains these steps as needed. For example, a file at version 4 runs
                    // 4→5, 5→6 and 6→7 in order.
                    builder.addMigrations(MIGRATION_1_2);
                    builder.addMigrations(MIGRATION_2_3);
                    builder.addMigrations(MIGRATION_3_4);
                    builder.addMigrations(MIGRATION_4_5);
                    builder.addMigrations(MIGRATION_5_6);
                    builder.addMigrations(MIGRATION_6_7);
                    INSTANCE = builder.build();
                }
            }
        }
        return INSTANCE;
    }
}
