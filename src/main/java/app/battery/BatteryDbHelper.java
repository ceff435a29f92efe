/*
 * Opens battery_sys.db at schema version 12. When the system flag feature_smart_background_enable
 * is true, it also makes sure a current copy of the file is on disk. The copied version is stored
 * in default shared preferences under battery_sys.db_VERSION. A value other than 12 deletes the
 * file, so the second existence check starts a fresh copy from the source that DbFileLocator
 * gives. The create, upgrade and downgrade callbacks are empty, so the tables come only from the
 * copied file.
 */
package app.battery;

import dbfiles.DbFileLocator;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.motorola.mya.performance.provider.CommonProvider;

import java.io.File;
import java.io.IOException;

import app.melrinia.util.MelriNiaHelper;

public final class BatteryDbHelper extends SQLiteOpenHelper {
    public final Context context;

    public BatteryDbHelper(CommonProvider commonProvider, Context context) {
        super(context, "battery_sys.db", null, 12);
        this.context = context;
        if (MelriNiaHelper.getSystemResourceBoolean("feature_smart_background_enable")) {
            SharedPreferences defaultSharedPreferences;
            if (databaseExists()) {
                defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // A missing key reads as 1, so a file with no recorded version counts as stale and
                // is deleted.
                if (12 != defaultSharedPreferences.getInt("battery_sys.db_VERSION", 1) && !context.getDatabasePath("battery_sys.db").delete()) {
                    Log.w("CommonProvider", "Unable to update battery_sys.db");
                }
            }
            // Checked again after the delete. This also copies when the file exists but cannot be
            // opened.
            if (!databaseExists()) {
                try {
                    CommonProvider.copySystemDB2(commonProvider, context, DbFileLocator.getSource(context));
                    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    // The version is written only after a successful copy. After an IOException
                    // the stored version stays as it was, so the next construction tries again.
                    edit.putInt("battery_sys.db_VERSION", 12);
                    edit.commit();
                } catch (IOException e) {
                    Log.w("CommonProvider", "copy battery_sys.db failed..." + e.getMessage());
                }
            }
        }
    }

    // True when the database file exists and can be opened read-only.
    public final boolean databaseExists() {
        SQLiteDatabase sQLiteDatabase = null;
        try {
            String absolutePath = this.context.getDatabasePath("battery_sys.db").getAbsolutePath();
            if (new File(absolutePath).exists()) {
                sQLiteDatabase = SQLiteDatabase.openDatabase(absolutePath, null, 1);
            } else {
                return false;
            }
        } catch (Exception e) {
            // An open failure is logged and the method returns false.
            Log.w("CommonProvider", "open battery_sys.db failed..." + e.getMessage());
        }
        if (sQLiteDatabase != null) {
            // The read-only handle is closed at once; only whether the file opens matters here.
            sQLiteDatabase.close();
            return true;
        }
        return false;
    }

    @Override
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
    }

    @Override
    public final void onDowngrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
    }
}
