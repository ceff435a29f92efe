/*
 * Tests the schedule and reminder screen's switches. Each tap must write its Secure or Global
 * setting, and the sleep mode switch must also schedule or cancel the TrainAndPredictJobService
 * job and broadcast a turn on or turn off action. A second screen instance must show the stored
 * states again. After each test, the shared TaskExecutor pool is drained so its background work
 * cannot run into the next test.
 */
package com.motorola.melrinia.smartbackground.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.motorola.melrinia.R;
import com.motorola.melrinia.services.TrainAndPredictJobService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import app.executor.TaskExecutor;

@RunWith(RobolectricTestRunner.class)
public class ScheduleReminderActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * Each call builds a new activity, so a second call reads the stored settings afresh. The
     * exact 1080 by 4000 layout fits all six rows unscrolled, so child index i is adapter position
     * i.
     */
    private static RecyclerView rows() {
        ScheduleReminderActivity activity = Robolectric.buildActivity(ScheduleReminderActivity.class).setup().get();
        RecyclerView rows = activity.findViewById(R.id.recycler_view);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        return rows;
    }

    /**
     * The row must contain a switch_widget view; the tests only call this for switch rows.
     */
    private static boolean checked(RecyclerView rows, int row) {
        return ((CompoundButton) rows.getChildAt(row).findViewById(R.id.switch_widget)).isChecked();
    }

    @After
    public void appWorkFinished() throws InterruptedException {
        // the app's background work ends before the next test starts another app (they share statics)
        ThreadPoolExecutor pool = (ThreadPoolExecutor) TaskExecutor.instance;
        // Waits while any task is active or queued, at most 200 times 50 ms, about 10 s, and then
        // returns even if work remains. The cast requires TaskExecutor.instance to be a
        // ThreadPoolExecutor.
        for (int i = 0; i < 200 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void switchesAreStored_andShownAgain() {
        // Granted before the screen is built, so its writes to secure settings are permitted in
        // the test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // rows: schedule header, sleep mode, low battery, off at max charge, reminder header, reminder
        RecyclerView rows = rows();
        assertEquals(6, rows.getAdapter().getItemCount());

        rows.getChildAt(1).performClick();
        // Defaults to 0, so an absent setting reads as off and only a stored 1 passes.
        assertEquals(1, Settings.Secure.getInt(resolver, "melrinia_sleep_mode_switch", 0));
        assertNotNull(jobs.getPendingJob(TrainAndPredictJobService.JOB_ID));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, so earlier broadcasts sent during setup do not
        // matter.
        assertEquals("com.motorola.melrinia.TURN_ON_BATTERY_MODE_ACTION", sent.get(sent.size() - 1).getAction());

        rows.getChildAt(2).performClick();
        // Only a positive trigger level is required; the exact level is not checked.
        assertTrue(Settings.Global.getInt(resolver, "low_power_trigger_level", 0) > 0);
        rows.getChildAt(3).performClick();
        // Defaults to 1, so only an explicitly stored 0 passes; the reminder check below uses the
        // same default for the same reason.
        assertEquals(0, Settings.Global.getInt(resolver, "low_power_sticky_auto_disable_enabled", 1));
        rows.getChildAt(5).performClick();
        assertEquals(0, Settings.Secure.getInt(resolver, "melrinia_reminder_switch", 1));

        RecyclerView again = rows();
        // The rows keep the states set above: sleep mode and low battery on, the other two off.
        assertTrue(checked(again, 1));
        assertTrue(checked(again, 2));
        assertFalse(checked(again, 3));
        assertFalse(checked(again, 5));

        again.getChildAt(1).performClick();
        assertEquals(0, Settings.Secure.getInt(resolver, "melrinia_sleep_mode_switch", 1));
        // Turning sleep mode off must cancel the pending job as well as clear the setting.
        assertNull(jobs.getPendingJob(TrainAndPredictJobService.JOB_ID));
        sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.motorola.melrinia.TURN_OFF_BATTERY_MODE_ACTION", sent.get(sent.size() - 1).getAction());
    }
}
