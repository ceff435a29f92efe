/*
 * Implements the abstract Room database over the single table extreme_battery_saver_setting.
 * createOpenHelper connects the OpenHelperDelegate schema callbacks and the hash strings to the
 * configured SQLite open helper factory. createInvalidationTracker watches that one table, and
 * getDao lazily creates one DAO per database object. The public static helpers expose the base
 * class's protected callback list, database field and tracker setup, so that code in other
 * packages, such as the delegate, can reach them.
 */
package com.motorola.melrinia.smartbackground.database;

import app.accelerate.store.ExtremeSaverDao;
import app.accelerate.store.OpenHelperDelegate;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MelriNiaDataBase_Impl extends MelriNiaDataBase {
    /**
     * Cached DAO. It is volatile so the unlocked null check in getDao sees a fully built instance
     * published by another thread.
     */
    public volatile ExtremeSaverDao _multiRoleHolder;

    @Override // androidx.room.RoomDatabase
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // The two strings are passed as the identity and legacy hashes that RoomOpenHelper checks
        // against the database it opens.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(databaseConfiguration, new OpenHelperDelegate(this), "9309e2dd0bcc04f006fb0cfa1a21051e", "b8520bff41a7af930ee03a5a086daaac");
        Context context = databaseConfiguration.context;
        // Fails early rather than handing the factory a configuration that has no context.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        SupportSQLiteOpenHelper.Configuration configuration = new SupportSQLiteOpenHelper.Configuration(context, databaseConfiguration.name, roomOpenHelper, false, false);
        return databaseConfiguration.sqliteOpenHelperFactory.create(configuration);
    }

    @Override // androidx.room.RoomDatabase
    public final InvalidationTracker createInvalidationTracker() {
        // Both the shadow-table map and the view map are empty, so the tracker follows only the
        // one named table.
        HashMap hashMap = new HashMap(0);
        HashMap hashMap2 = new HashMap(0);
        return new InvalidationTracker(this, hashMap, hashMap2, "extreme_battery_saver_setting");
    }

    @Override // androidx.room.RoomDatabase
    public final void clearAllTables() {
        // Throws on the main thread unless main-thread queries are allowed, because the delete and
        // VACUUM below block on disk work.
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            writableDatabase.execSQL("DELETE FROM `extreme_battery_saver_setting`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs even if the delete threw. A full WAL checkpoint moves the change out of the
            // log, and VACUUM then reclaims space; VACUUM cannot run inside a transaction, hence
            // the inTransaction check.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override // com.motorola.melrinia.smartbackground.database.MelriNiaDataBase
    public final ExtremeSaverDao getDao() {
        ExtremeSaverDao multiRoleHolder;
        // Fast path with no lock once the DAO exists.
        if (this._multiRoleHolder != null) {
            return this._multiRoleHolder;
        }
        synchronized (this) {
            // Checked again under the lock so two racing threads cannot build two DAOs.
            if (this._multiRoleHolder == null) {
                this._multiRoleHolder = new ExtremeSaverDao(this);
            }
            multiRoleHolder = this._multiRoleHolder;
        }
        return multiRoleHolder;
    }

    /**
     * This accessor and the other callback accessors below all return the same base-class
     * mCallbacks list.
     */
    public static List getCallbacks(MelriNiaDataBase_Impl melriNiaDataBase_Impl) {
        return melriNiaDataBase_Impl.mCallbacks;
    }

    public static List callbacksOf(MelriNiaDataBase_Impl melriNiaDataBase_Impl) {
        return melriNiaDataBase_Impl.mCallbacks;
    }

    public static List callbackListOf(MelriNiaDataBase_Impl melriNiaDataBase_Impl) {
        return melriNiaDataBase_Impl.mCallbacks;
    }

    public static List readCallbacks(MelriNiaDataBase_Impl melriNiaDataBase_Impl) {
        return melriNiaDataBase_Impl.mCallbacks;
    }

    public static List currentCallbacks(MelriNiaDataBase_Impl melriNiaDataBase_Impl) {
        return melriNiaDataBase_Impl.mCallbacks;
    }

    public static List fetchCallbacks(MelriNiaDataBase_Impl melriNiaDataBase_Impl) {
        return melriNiaDataBase_Impl.mCallbacks;
    }

    public static List loadCallbacks(MelriNiaDataBase_Impl melriNiaDataBase_Impl) {
        return melriNiaDataBase_Impl.mCallbacks;
    }

    /**
     * Stores the opened database handle in the base class field.
     */
    public static void setDatabase(MelriNiaDataBase_Impl melriNiaDataBase_Impl, SupportSQLiteDatabase supportSQLiteDatabase) {
        melriNiaDataBase_Impl.mDatabase = supportSQLiteDatabase;
    }

    /**
     * Starts the base class's invalidation tracker on the database that was just opened.
     */
    public static void initInvalidationTracker(MelriNiaDataBase_Impl melriNiaDataBase_Impl, SupportSQLiteDatabase supportSQLiteDatabase) {
        melriNiaDataBase_Impl.internalInitInvalidationTracker(supportSQLiteDatabase);
    }

    public static List callbacks(MelriNiaDataBase_Impl melriNiaDataBase_Impl) {
        return melriNiaDataBase_Impl.mCallbacks;
    }

    public static List callbackList(MelriNiaDataBase_Impl melriNiaDataBase_Impl) {
        return melriNiaDataBase_Impl.mCallbacks;
    }

    @Override // androidx.room.RoomDatabase
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // ExtremeSaverDao needs no type converters.
        hashMap.put(ExtremeSaverDao.class, Collections.emptyList());
        return hashMap;
    }
}
