/*
 * JUnit rule that, before each test, clears the store singleton and installs three launcher apps
 * through Robolectric's package manager. Tests declare it as a @Rule field and then use its
 * context, the PACKAGES indices and uid(i). setUsageAccess sets this app's usage-stats app op.
 * waitFor polls a condition while running the main looper, for work the app does off the main
 * thread.
 */
package com.motorola.melrinia.smartbackground.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.accelerate.store.MelriNiaDbHelper;

/** Installs three launcher apps through Robolectric's package manager; waits for the app's IO work. */
public class LauncherAppsRule extends ExternalResource {
    /**
     * PACKAGES and LABELS are parallel arrays; index i is installed with uid 10100 + i, so Mail is
     * 10100 and Music is 10102.
     */
    public static final String[] PACKAGES = {"com.example.mail", "com.example.maps", "com.example.music"};
    public static final String[] LABELS = {"Mail", "Maps", "Music"};

    public Context context;

    @Override
    protected void before() {
        MelriNiaDbHelper.instance = null; // each test its own store, as a new process would open
        context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < PACKAGES.length; i++) {
            ApplicationInfo ai = new ApplicationInfo();
            ai.packageName = PACKAGES[i];
            ai.uid = 10100 + i;
            ai.nonLocalizedLabel = LABELS[i];
            PackageInfo pi = new PackageInfo();
            pi.packageName = PACKAGES[i];
            pi.applicationInfo = ai;
            shadowOf(context.getPackageManager()).installPackage(pi);
            // A MAIN/LAUNCHER intent filter on a .Main activity makes each package show up
            // wherever the app queries launcher activities.
            ComponentName main = new ComponentName(PACKAGES[i], PACKAGES[i] + ".Main");
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    /**
     * Reads the uid back from the package manager rather than recomputing it. The index must be 0
     * to 2, and a lookup failure becomes an AssertionError so the test fails at once.
     */
    public int uid(int i) {
        try {
            return context.getPackageManager().getApplicationInfo(PACKAGES[i], 0).uid;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sets the mode for this app's own uid and package: true gives MODE_ALLOWED and false gives
     * MODE_IGNORED.
     */
    public void setUsageAccess(boolean granted) {
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /** Runs the main looper until the condition holds (the app loads and stores on Dispatchers.IO). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 s. Each pass runs main-looper work before it checks, and it checks
        // the condition before the deadline, so a condition that turns true on the last pass still
        // succeeds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
