/*
 * Keeps one process-wide Room database and creates it lazily with double-checked locking on the
 * class lock. Before the instance is published through the volatile field, the builder adds the
 * shared UserHabitsStore callback and multi-instance invalidation.
 */
package com.motorola.melrinia.smartbackground.database;

import app.accelerate.store.ExtremeSaverDao;
import app.accelerate.store.UserHabitsStore;

import android.content.Context;

import androidx.room.RoomDatabase;

import app.melrinia.util.MelriNiaHelper;

public abstract class MelriNiaDataBase extends RoomDatabase {
    public static volatile MelriNiaDataBase instance;
    public static final UserHabitsStore callback = new UserHabitsStore(0);

    public abstract ExtremeSaverDao getDao();

    public static MelriNiaDataBase getInstance(Context context) {
        if (instance == null) {
            synchronized (MelriNiaDataBase.class) {
                if (instance == null) {
                    RoomDatabase.Builder builder = MelriNiaHelper.buildDatabase(context, MelriNiaDataBase.class, "MelriNiaDataBase");
                    builder.addCallback(callback);
                    // Lets other instances of this database file, including ones in other
                    // processes, see each other's table changes.
                    builder.enableMultiInstanceInvalidation();
                    instance = (MelriNiaDataBase) builder.build();
                }
            }
        }
        return instance;
    }
}
