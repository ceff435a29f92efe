/*
 * Runs the normal smart clean end to end under Robolectric. The test re-registers the app's
 * receiver and feeds a white list through a JSON file that a global setting names. It installs a
 * cached game process, then sends the clean alarm twice, once with the screen interactive and once
 * not, and each time checks CleanList.txt. The helper normalCleanAlarm sends the broadcast, runs
 * the main looper, then waits for the app's async handler to reach a marker task, so the
 * assertions see finished work.
 */
package accelerate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Debug;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import app.accelerate.config.WhiteListParser;
import app.accelerate.process.RunningAppManagerTest;
import app.accelerate.receiver.MelriNiaAsyncHandler;

import com.motorola.melrinia.smartbackground.activity.EssentialAppsTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import remote.ConfigEntry;

/** The normal smart clean (its alarm broadcast): white-listed background apps are stopped only while the screen is off. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RunningAppManagerTest.NoLiveWallpaper.class, MelriNiaUtilsTest.ProcessMemory.class})
public class MelriNiaUtilsTest {
    /** Robolectric's activity manager answers no process memory; each process here uses 50 MB. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // One MemoryInfo per pid, in the same order as the pids; dalvikPss is in kilobytes, so
            // 51200 KB is 50 × 1024.
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPss = 51200;
            }
            return infos;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();


    @Test
    public void normalCleanStopsWhiteListedAppsOnlyWithTheScreenOff() throws Exception {
        // The static receiver may have been registered on another test's application, and then
        // unregistering throws IllegalArgumentException. Either way the field is cleared before
        // initSmartAccelerate runs against this app.
        try {
            app.unregisterReceiver(MelriNiaUtils.accelerateReceiver);
        } catch (IllegalArgumentException registeredWithAnEarlierApp) {
            // nothing to undo
        }
        MelriNiaUtils.accelerateReceiver = null;
        MelriNiaUtils.initSmartAccelerate(app);
        // The alarm broadcasts are tied to this permission, so without the grant the receiver
        // would not get them.
        shadowOf(app).grantPermissions("com.motorola.melrinia.permission.ACCELERATE_BROADCAST");
        // Sticky battery state of level 60 out of scale 100, that is 60 percent, for code that
        // reads ACTION_BATTERY_CHANGED.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 60).putExtra("scale", 100));
        // the white list as the remote config delivers it
        File config = new File(app.getFilesDir(), "rc.json");
        Files.write(config.toPath(), new JSONObject().put("battery_care_whitelist_config",
                "<moto_battery_care><whitelisted-app-visible package=\"com.example.game\" signature=\"\"/></moto_battery_care>")
                .toString().getBytes());
        Settings.Global.putString(app.getContentResolver(), ConfigEntry.SETTING, config.getPath());
        // Runs any main-thread work queued by the setting change before the config is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ConfigEntry.getInstance(app).fetchAndActivate();
        // The white-list store reloads after fetchAndActivate, so it parses the values just
        // activated.
        WhiteListParser.whiteListStore.reload();
        EssentialAppsTest.installLauncherApp("com.example.game");
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo(
                "com.example.game", 4321, new String[]{"com.example.game"});
        // The process uid comes from the installed package so that process and package match.
        game.uid = app.getPackageManager().getApplicationInfo("com.example.game", 0).uid;
        game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(game));
        File cleaned = new File(app.getFilesDir(), "CleanList.txt");

        // With the screen on, the alarm must write no clean list at all.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);
        normalCleanAlarm();
        assertFalse(cleaned.exists());

        // Same alarm with the screen off: the file now exists and names the game.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        normalCleanAlarm();
        assertTrue(new String(Files.readAllBytes(cleaned.toPath())).contains("com.example.game"));
    }

    private void normalCleanAlarm() throws InterruptedException {
        // Restricting the intent to the app's package keeps the broadcast inside the app; idling
        // the main looper delivers it.
        app.sendBroadcast(new Intent("com.motorola.melrinia.SMART_NORMAL_CLEAR_ALARM_BROADCAST_ACTION").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        // The latch is posted behind whatever the receiver queued on the async handler, so it
        // opens only once that work ran; the wait is capped at 10 s.
        MelriNiaAsyncHandler.handler.post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
