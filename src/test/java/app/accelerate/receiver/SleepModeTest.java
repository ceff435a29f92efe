/*
 * Walks sleep mode through its alarms with a window that contains the current hour. After a
 * screen-on broadcast, firing start, enter, night clean and end turns power save on, writes
 * CleanList.txt with the game, and turns power save off. The log screen then shows the begin time
 * and the changes. Next the window is moved ahead and a white list is fed in through the remote
 * config file. A screen-off followed by the normal clean alarm must then write the list again.
 * fire finds a scheduled alarm by its action and delivers the alarm's saved intent as a broadcast.
 */
package app.accelerate.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.motorola.melrinia.PowerSaveShadow;
import com.motorola.melrinia.ProcessMemoryShadow;
import com.motorola.melrinia.accelerate.activity.SleepModeLogActivity;
import com.motorola.melrinia.smartbackground.activity.EssentialAppsTest;

import org.junit.Before;
import remote.ConfigEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import accelerate.MelriNiaUtils;
import app.accelerate.config.WhiteListParser;
import app.accelerate.sleep.PowerSettings;

@RunWith(RobolectricTestRunner.class)
// app.accelerate instrumented: its System.currentTimeMillis() follows Robolectric's clock
@Config(shadows = {PowerSaveShadow.class, ProcessMemoryShadow.class}, instrumentedPackages = "app.accelerate")
public class SleepModeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final SharedPreferences prefs =
            app.getSharedPreferences("com.motorola.battery_care_preferences", Context.MODE_PRIVATE);

    @Before
    public void sleepModeOn() {
        Settings.Secure.putInt(resolver, "melrinia_sleep_mode_switch", 1);
        Settings.Secure.putInt(resolver, "user_setup_complete", 1);
        shadowOf(Looper.getMainLooper()).idle(); // the app's observers of the switch run now
        // the app holds its own broadcast permission (the alarms' receiver requires it)
        shadowOf(app).grantPermissions("com.motorola.melrinia.permission.ACCELERATE_BROADCAST");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 60);
    }

    /** Delivers the broadcast to the app's runtime receiver and waits for its task. */
    private void broadcast(Intent intent) throws InterruptedException {
        app.sendBroadcast(intent);
        drain();
    }

    private void drain() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // twice: a task may broadcast again (power save changed), which queues one more task
        for (int round = 0; round < 2; round++) {
            CountDownLatch done = new CountDownLatch(1);
            MelriNiaAsyncHandler.handler.post(done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void fire(String action) throws Exception {
        // Only the first scheduled alarm with the action is delivered, and it is not removed. The
        // clock is not moved, so its work runs now whatever its trigger time.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                // the app's own broadcast, as the alarm's PendingIntent sends it
                broadcast(shadowOf(alarm.operation).getSavedIntent());
                return;
            }
        }
        // Reaching here means no alarm with this action was scheduled, which fails the test.
        throw new AssertionError("no alarm " + action);
    }

    @Test
    public void alarmsStartAndEndSleepMode_nightAndNormalCleansStopBackgroundApps_andTheLogShowsIt() throws Exception {
        // Begin (hour + 23) % 24 is the previous hour and end (hour + 2) % 24 is two hours ahead,
        // so now lies inside the window. For example, at 14 h the window runs from "13:0" to
        // "16:0".
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        prefs.edit().putString("battery_sleep_mode_begin_time", (hour + 23) % 24 + ":0")
                .putString("battery_sleep_mode_end_time", (hour + 2) % 24 + ":0").apply();
        EssentialAppsTest.installLauncherApp("com.example.game");
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo(
                "com.example.game", 4321, new String[]{"com.example.game"});
        // The process uid comes from the installed package so that process and package match.
        game.uid = app.getPackageManager().getApplicationInfo("com.example.game", 0).uid;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(game));
        PowerManager power = app.getSystemService(PowerManager.class);
        // Screen not interactive, as during the night.
        shadowOf(power).setIsInteractive(false);

        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The start and enter alarms are fired in this order, and after the second one power save
        // must be on.
        fire("com.motorola.melrinia.SMART_START_SLEEP_MODE_ALARM_BROADCAST_ACTION");
        fire("com.motorola.melrinia.SLEEP_MODE_ENTER_ALARM_BROADCAST_ACTION");
        assertTrue(power.isPowerSaveMode());

        fire("com.motorola.melrinia.SMART_NIGHT_CLEAR_ALARM_BROADCAST_ACTION");
        File cleaned = new File(app.getFilesDir(), "CleanList.txt");
        // The night clean lists the game in CleanList.txt.
        assertTrue(new String(Files.readAllBytes(cleaned.toPath())).contains("com.example.game"));

        fire("com.motorola.melrinia.SMART_END_SLEEP_MODE_ALARM_BROADCAST_ACTION");
        // The end alarm turns power save off again.
        assertFalse(power.isPowerSaveMode());

        SleepModeLogActivity log = Robolectric.buildActivity(SleepModeLogActivity.class).setup().get();
        // The stored "13:0" is shown as "13:00" on the log screen.
        assertTrue(((TextView) log.findViewById(com.motorola.melrinia.R.id.sleep_begin_text)).getText()
                .toString().contains((hour + 23) % 24 + ":00"));
        RecyclerView changes = log.findViewById(com.motorola.melrinia.R.id.change_log_list);
        // At least two changes: power save on, then off.
        assertTrue(changes.getAdapter().getItemCount() >= 2);
        // Entry 0 ends with the turn-off, the last change made, so the list starts with the
        // latest.
        assertTrue(((String) PowerSettings.defaults.getChangeLog().get(0)).endsWith("PowerSaveMode is turn off"));

        // outside the window the screen-off arms the normal clean, which stops the white-listed apps
        prefs.edit().putString("battery_sleep_mode_begin_time", (hour + 2) % 24 + ":0")
                .putString("battery_sleep_mode_end_time", (hour + 4) % 24 + ":0").apply();
        // the clean lists come from remote config (its stand-in reads the JSON file the setting names)
        File config = new File(app.getFilesDir(), "remote_config.json");
        // Single quotes inside the XML keep the JSON string valid without escaping; the game is
        // white-listed and another package black-listed.
        Files.write(config.toPath(), ("{\"battery_care_whitelist_config\": \"<moto_battery_care>"
                + "<whitelisted-app-visible package='com.example.game'/><blacklisted-app-visible package='com.example.ads'/>"
                + "</moto_battery_care>\"}").getBytes());
        // The global setting points the remote config at this file before the fetch.
        Settings.Global.putString(resolver, "melrinia_remote_config_file", config.getPath());
        ConfigEntry.getInstance(app).fetchAndActivate();
        // The store reloads after the fetch so it parses the new list.
        WhiteListParser.whiteListStore.reload();
        // Cached importance makes the game a background process for the normal clean.
        game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Removing the night clean's file means the file read below can only come from the normal
        // clean; true also confirms the file existed.
        assertTrue(cleaned.delete());
        ShadowSystemClock.advanceBy(Duration.ofHours(3)); // longer than the smart-clean interval since "never"
        // A screen-off outside the window; fire below fails unless this scheduled the normal clean
        // alarm.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        fire("com.motorola.melrinia.SMART_NORMAL_CLEAR_ALARM_BROADCAST_ACTION");
        // The normal clean writes the white-listed game into the new list.
        assertTrue(new String(Files.readAllBytes(cleaned.toPath())).contains("com.example.game"));
    }
}
