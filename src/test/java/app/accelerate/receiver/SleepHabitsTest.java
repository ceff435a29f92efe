/*
 * Checks that screen-off and user-present broadcasts write one row per night to user_habits, and
 * that the train-and-predict job turns them into a sleep window. The job stores that window in the
 * battery care preferences. The @Before turns sleep mode and setup on, grants the app's permission
 * and reports an unplugged battery at 60 percent. broadcast and drain deliver each broadcast and
 * wait for the app's async handler, while the test moves the clock between them.
 */
package app.accelerate.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;


import com.motorola.melrinia.services.TrainAndPredictJobService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import accelerate.MelriNiaUtils;
import app.accelerate.store.MelriNiaDbHelper;

@RunWith(RobolectricTestRunner.class)
// app.accelerate instrumented: its System.currentTimeMillis() follows Robolectric's clock, so habits can span hours
@Config(instrumentedPackages = "app.accelerate")
public class SleepHabitsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final SharedPreferences prefs =
            app.getSharedPreferences("com.motorola.battery_care_preferences", Context.MODE_PRIVATE);

    @Before
    public void sleepModeOn() {
        Settings.Secure.putInt(resolver, "melrinia_sleep_mode_switch", 1);
        // Marks device setup as finished in secure settings.
        Settings.Secure.putInt(resolver, "user_setup_complete", 1);
        shadowOf(Looper.getMainLooper()).idle(); // the app's observers of the switch run now
        // the app holds its own broadcast permission (the alarms' receiver requires it)
        shadowOf(app).grantPermissions("com.motorola.melrinia.permission.ACCELERATE_BROADCAST");
        // Unplugged (EXTRA_PLUGGED 0) and 60 percent capacity below.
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
            // A fresh latch each round, posted behind any task already queued on the async
            // handler; each round waits at most 10 s.
            CountDownLatch done = new CountDownLatch(1);
            MelriNiaAsyncHandler.handler.post(done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int habitCount() {
        // try-with-resources closes the cursor after counting.
        try (Cursor c = MelriNiaDbHelper.getInstance(app).getDatabase(false).rawQuery("select * from user_habits", null)) {
            return c.getCount();
        }
    }

    @Test
    public void screenHabits_areRecorded_andTheJobPredictsTheSleepWindow() throws Exception {
        // The starting count lets the check below require exactly seven new rows, whatever was
        // already stored.
        int before = habitCount();
        // After a 22 h jump, each loop spans 24 h: screen off, 8 h later user present, then 16 h
        // to the next night.
        ShadowSystemClock.advanceBy(Duration.ofHours(22));
        for (int day = 0; day < 7; day++) {
            broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            ShadowSystemClock.advanceBy(Duration.ofHours(8));
            broadcast(new Intent(Intent.ACTION_USER_PRESENT));
            ShadowSystemClock.advanceBy(Duration.ofHours(16));
        }
        int off;
        int present;
        try (Cursor habits = MelriNiaDbHelper.getInstance(app).getDatabase(false)
                .rawQuery("select * from user_habits", null)) {
            assertEquals(before + 7, habits.getCount());
            // The last row is the seventh night's.
            habits.moveToLast();
            off = habits.getInt(habits.getColumnIndexOrThrow("screen_off_time"));
            present = habits.getInt(habits.getColumnIndexOrThrow("user_present_time"));
        }
        // Times are stored in minutes, so the 8 h between screen off and user present is 480.
        assertEquals(480, present - off);

        TrainAndPredictJobService job = Robolectric.buildService(TrainAndPredictJobService.class).create().get();
        // onStartJob returns true for work still running; the loop waits up to 100 × 50 ms, 5 s,
        // for jobFinished.
        assertTrue(job.onStartJob(null));
        for (int i = 0; i < 100 && !shadowOf(job).getIsJobFinished(); i++) {
            Thread.sleep(50);
        }
        // The begin hour rounds screen-off up and the end hour rounds user-present down, both mod
        // 24. For example, off = 1350 gives (1350 + 59) / 60 = 23, so "23:00". Present = 1830
        // gives 1830 / 60 = 30, and 30 % 24 = 6, so "6:00".
        assertEquals((off + 59) / 60 % 24 + ":00", prefs.getString("battery_sleep_mode_begin_time", null));
        assertEquals(present / 60 % 24 + ":00", prefs.getString("battery_sleep_mode_end_time", null));
    }
}
