/*
 * Each test runs the task once and then looks for notification id 2000 on channel "channel_fore".
 * setUp grants notification permission and stores one timed-out foreground service record in the
 * battery store. The first test expects the reminder to be posted. The second test stores a recent
 * reminder and an ignore count before running, and expects nothing to be posted.
 */
package app.task;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;

import app.accelerate.store.BatteryDataHelper;
import app.accelerate.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The foreground-service reminder (TaskRunner kind 11) posted after a foreground service timed out. */
@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The permission is granted so that posting is not blocked by a missing notification
        // permission; the positive lookup depends on this.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        nm = app.getSystemService(NotificationManager.class);
        // A timed-out foreground service, recorded the way ForegroundServiceManager does (type 16, flag > 0).
        BatteryDataHelper.getInstance(app).insertRecord("com.example.music", 10123, 16, 1, "", 64);
    }

    @Test
    public void remindsOfTimedOutForegroundService() {
        new TaskRunner().run();
        assertNotNull(shadowOf(nm).getNotification("channel_fore", 2000));
    }

    @Test
    public void holdsReminderBackAfterThreeIgnores() {
        PreferenceUtils.init(app);
        // This stores a reminder time of now and an ignore count of 3. With these values, run() is
        // expected to post no notification.
        PreferenceUtils.prefs.edit().putLong("melrinia_foreground_reminder", System.currentTimeMillis())
                .putInt("melrinia_foreground_reminder_ignore_count", 3).commit();
        new TaskRunner().run();
        assertNull(shadowOf(nm).getNotification("channel_fore", 2000));
    }
}
