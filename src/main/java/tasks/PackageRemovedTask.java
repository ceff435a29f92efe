/*
 * As a Runnable it deletes the package's rows, keyed by both package name and uid, from two tables
 * of one database. It then removes the uid/package entry through a second database's DAO, and it
 * logs a failure instead of throwing it.
 */
package tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.motorola.melrinia.BaseApplication;
import com.motorola.melrinia.smartbackground.database.MelriNiaDataBase;

import app.accelerate.SmartLog;
import app.accelerate.store.MelriNiaDbHelper;

/**
 * Forgets an uninstalled package: its background setting and restriction records and its
 * essential-app entry for extreme battery saver.
 */
public final class PackageRemovedTask implements Runnable {
    public final int uid;
    public final int kind;
    public final String packageName;

    public PackageRemovedTask(int uid, int kind, String packageName) {
        this.uid = uid;
        this.kind = kind;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        Context context = BaseApplication.getAppContext();
        // The arguments bind package name first and uid second, matching the order of the two
        // placeholders; rows with the same package name under a different uid stay.
        String[] args = {packageName, String.valueOf(uid)};
        // One try covers all three removals, so an exception in an earlier one skips the later
        // ones and only the logged message reports it.
        try {
            SQLiteDatabase database = MelriNiaDbHelper.getInstance(context).getDatabase(true);
            database.delete("smartbackground_usage", "pkgName = ? AND uid = ?", args);
            database.delete("smartbackground_record", "pkgName = ? AND uid = ?", args);
            MelriNiaDataBase.getInstance(context).getDao().deleteEntry(uid, packageName);
        } catch (Exception e) {
            SmartLog.error("PackageMonitor", "remove " + packageName + " failed: " + e.getMessage());
        }
    }
}
