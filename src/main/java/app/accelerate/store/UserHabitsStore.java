package app.accelerate.store;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.accelerate.SmartLog;

/**
 * Open callback of MelriNiaDataBase; it logs when the database file is created.
 */
public final class UserHabitsStore extends RoomDatabase.Callback {
    public final int kind;

    public UserHabitsStore(int kind) {
        this.kind = kind;
    }

    @Override
    public void onCreate(@NonNull SupportSQLiteDatabase db) {
        SmartLog.debug("MelriNiaDataBase", "onCreate " + db.getPath());
    }
}
