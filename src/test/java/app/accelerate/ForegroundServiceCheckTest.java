/*
 * Drives the foreground-service reminder through the app's own entry points. It installs a tracker
 * app whose foreground service has run for two hours and delivers an hourly result to the
 * controller's listener. Then it replays the notification's content intent, clear action and
 * delete intent one by one and checks the preferences each one stores. waitFor polls a condition
 * while idling the main looper, so work finishing on other threads is waited for. reminder finds
 * the notification by id 2000 and tag channel_fore.
 */
package app.accelerate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import app.accelerate.util.PreferenceUtils;
import app.apps.ForegroundServiceManager;
import app.battery2.HourlyResult;
import app.battery3.ControllerHolder;
import app.melrinia.time.TimeUtils;

import com.motorola.melrinia.foreground.activity.ForegroundServiceReminderActivity;
import com.motorola.melrinia.services.ForegroundReminderNotificationService;
import com.motorola.melrinia.smartbackground.activity.MelriNiaAppSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * Foreground-service check: an app over its allowed time gets the reminder; the reminder screen
 * lists it, stores "don't remind again" and opens its setting; the delete intent is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void longForegroundServiceGetsTheReminder() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.tracker";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // The same uid 10501 is given to the running service below, tying the service to this
        // package.
        info.applicationInfo.uid = 10501;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Moving the clock 3 h first makes elapsedRealtime at least 3 h, so activeSince, now minus
        // 2 h, stays positive.
        ShadowSystemClock.advanceBy(Duration.ofHours(3));
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(info.packageName, "com.example.tracker.TrackService");
        service.uid = 10501;
        service.foreground = true;
        // Started two hours before now, so the service has run in the foreground for 2 h.
        service.activeSince = SystemClock.elapsedRealtime() - Duration.ofHours(2).toMillis();
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(service));
        // EXTRA_PLUGGED 0 reports the device as not charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        // The screen-off state is set on the manager's own PowerManager instance, the one its
        // check reads.
        shadowOf((PowerManager) ForegroundServiceManager.instance.powerManager).setIsInteractive(false);
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // Turns on the smart-background switch in secure settings.
        Settings.Secure.putInt(app.getContentResolver(), "melrinia_smartbackground_switch", 1);

        // the hourly result reaches the controller's listener, which starts the check
        ControllerHolder.instance.listener.onHourlyResult(new HourlyResult(TimeUtils.hourStart(System.currentTimeMillis())));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        waitFor(() -> reminder(nm) != null);
        Notification reminder = reminder(nm);

        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        // The activity opens with the intent the notification's tap would send.
        ForegroundServiceReminderActivity activity = Robolectric.buildActivity(ForegroundServiceReminderActivity.class, open).setup().get();
        // Waits until the adapter holds exactly one row, the tracker.
        waitFor(() -> activity.getAdapter().getItemCount() == 1);
        assertEquals("com.example.tracker", activity.getAdapter().getItems().get(0).getPackageName());
        activity.mCheckBox.performClick();
        // PreferenceUtils is initialised before prefs is read, so the field is set here.
        PreferenceUtils.init(app);
        assertTrue(PreferenceUtils.prefs.getBoolean("melrinia_foreground_no_reminder", false));

        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(com.motorola.melrinia.R.id.recycler_view);
        // RecyclerView creates row views only after measure and layout, and a 1080×1920 frame
        // gives row 0 room, so findViewHolderForAdapterPosition can return it.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the row starts the per-app background setting screen.
        assertEquals(MelriNiaAppSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the clear action: its service takes the reminder away and counts one ignore
        Intent clear = shadowOf(reminder.actions[0].actionIntent).getSavedIntent();
        // startCommand(0, 1) runs the clear intent with no flags and start id 1.
        Robolectric.buildService(ForegroundReminderNotificationService.class, clear).create().startCommand(0, 1);
        assertEquals(null, reminder(nm));
        // A single clear counts exactly one ignore.
        assertEquals(1, PreferenceUtils.prefs.getInt("melrinia_foreground_reminder_ignore_count", 0));

        reminder.deleteIntent.send();
        // Idling runs the delete intent's receiver before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceUtils.prefs.getBoolean("melrinia_foreground_clear_reminder", false));
    }

    private static Notification reminder(NotificationManager nm) {
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            if (n.getId() == 2000 && "channel_fore".equals(n.getTag())) return n.getNotification();
        }
        return null;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s; the final assert makes a timeout fail the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
