/*
 * For any broadcast it receives, and only for user 0, this receiver holds a partial wake lock,
 * posts an AccelerateTask carrying that lock to a shared async handler, and schedules the next
 * hourly run. The alarm is an exact, idle-allowed wake-up that starts BatteryPerformanceService
 * with the hourly action. Cancelling the same PendingIntent before setting it leaves at most one
 * such alarm pending.
 */
package com.motorola.melrinia.accelerate.receiver;

import app.accelerate.AccelerateTask;
import app.accelerate.SmartLog;
import app.accelerate.receiver.MelriNiaAsyncHandler;
import accelerate.MelriNiaUtils;
import app.melrinia.time.TimeUtils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.UserHandle;

import com.motorola.mya.performance.service.battery.BatteryPerformanceService;

import java.util.Calendar;

public class AccelerateInitReceiver extends BroadcastReceiver {
    public static final int REQUEST_CODE = 0;

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        SmartLog.debug("DGMC::AccelerateInitReceiver", "AccelerateInitReceiver: " + intent.getAction());
        // Non-primary users exit before any wake lock or alarm is created.
        if (UserHandle.myUserId() != 0) {
            SmartLog.debug("DGMC::AccelerateInitReceiver", "AccelerateInitReceiver return");
            return;
        }
        PowerManager.WakeLock newWakeLock = ((PowerManager) context.getSystemService("power")).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DGMC::AccelerateWakeLock");
        // 300000 ms is 5 minutes; the timed acquire releases the lock by then even if the posted
        // task never does.
        newWakeLock.acquire(300000L);
        AccelerateTask accelerateTask = new AccelerateTask(this, context, newWakeLock, 1);
        MelriNiaAsyncHandler.handler.post(accelerateTask);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, 1);
        // One hour is added to the current time before roundToHour, so the alarm targets the hour
        // boundary derived from an hour ahead.
        long roundToHour = TimeUtils.roundToHour(calendar.getTimeInMillis());
        SmartLog.debug("DGMC::AccelerateInitReceiver", "scheduleHourlyAlarm: " + MelriNiaUtils.formatDateTime(roundToHour));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        Intent intent2 = new Intent(context, (Class<?>) BatteryPerformanceService.class);
        intent2.setAction("com.motorola.mya.performance.BatteryPerformanceService.ACTION_HOURLY");
        intent2.setPackage(context.getPackageName());
        // Same request code, component and action each time, so this matches the previously
        // scheduled PendingIntent and FLAG_UPDATE_CURRENT reuses it.
        PendingIntent service = PendingIntent.getService(context, REQUEST_CODE, intent2,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ALLOW_UNSAFE_IMPLICIT_INTENT);
        // Cancel before set keeps a single pending alarm; setExactAndAllowWhileIdle lets it fire
        // during Doze.
        alarmManager.cancel(service);
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, roundToHour, service);
    }
}
