/*
 * Sends BOOT_COMPLETED and idles the main looper so the receiver runs. It then scans every alarm
 * scheduled with AlarmManager for a PendingIntent carrying the hourly action. It expects exactly
 * one such alarm, aimed at BatteryPerformanceService and due at the start of the next hour.
 */
package com.motorola.melrinia.accelerate.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.melrinia.time.TimeUtils;

import com.motorola.mya.performance.service.battery.BatteryPerformanceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AccelerateInitReceiverTest {
    @Test
    public void bootArmsHourlyAlarm() {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        int armed = 0;
        for (ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Alarms without a PendingIntent operation are skipped, so reading the saved intent
            // never touches null.
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (intent != null && "com.motorola.mya.performance.BatteryPerformanceService.ACTION_HOURLY".equals(intent.getAction())) {
                assertEquals(BatteryPerformanceService.class.getName(), intent.getComponent().getClassName());
                // The expected trigger is the start of the current hour plus 3600000 ms; at 10:25
                // this is 11:00.
                assertEquals(TimeUtils.toHourStart(System.currentTimeMillis()) + 3600000L, alarm.triggerAtTime);
                armed++;
            }
        }
        // Exactly one match is required, so a second alarm with the same action fails the test as
        // surely as a missing one.
        assertEquals(1, armed);
    }
}
