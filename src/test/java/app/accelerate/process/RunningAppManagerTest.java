/*
 * Checks RunningAppManager.getRunningAppPackages against three fake processes: two pids of one
 * user app and one pid of a FLAG_SYSTEM app. Results are keyed by a ProcessKey of uid and package
 * name, each holding the pids collected for that key. NoLiveWallpaper answers getWallpaperInfo
 * with null, meaning no live wallpaper, so the library's own WallpaperManager shadow is not used.
 */
package app.accelerate.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The running-process scan the smart clean works from. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningAppManagerTest.NoLiveWallpaper.class)
public class RunningAppManagerTest {
    /** Robolectric 4.18.1's own WallpaperManager shadow needs an API 36 class; this host has API 35. */
    @Implements(WallpaperManager.class)
    public static class NoLiveWallpaper {
        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            return null;
        }
    }

    @Test
    public void collectsEveryPidOfAUserAppAndSkipsSystemApps() {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.example.game", 10100, 0);
        install(app, "com.example.vendor", 10101, ApplicationInfo.FLAG_SYSTEM);
        ActivityManager am = app.getSystemService(ActivityManager.class);
        // Pids 201 and 202 share uid 10100 and the game package, so they must merge under one key;
        // 203 belongs to the system app.
        shadowOf(am).setProcesses(Arrays.asList(process("com.example.game", 10100, 201),
                process("com.example.game", 10100, 202), process("com.example.vendor", 10101, 203)));

        HashMap<ProcessKey, RunningAppInfo> running = new RunningAppManager(app).getRunningAppPackages();

        // The list is 201 then 202, the order the processes were given in.
        assertEquals(Arrays.asList(201, 202), running.get(new ProcessKey(10100, "com.example.game")).getPids());
        // The FLAG_SYSTEM package gets no entry at all.
        assertFalse(running.containsKey(new ProcessKey(10101, "com.example.vendor")));
    }

    private static void install(Application app, String pkg, int uid, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static ActivityManager.RunningAppProcessInfo process(String pkg, int uid, int pid) {
        // The pid is the second argument, and the package list holds just pkg.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[]{pkg});
        info.uid = uid;
        // Cached importance marks each fake process as a background process.
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        return info;
    }
}
