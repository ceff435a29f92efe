/*
 * An Android service, used both bound and started, that works only while smart background or sleep
 * mode is on. In onCreate it assembles the battery tracing components, registers receivers for
 * power connection and package removal, and schedules an exact wake-up alarm for the next hour.
 * The alarm's PendingIntent targets this same service with ACTION_HOURLY, so onStartCommand
 * receives it and hands a TaskRunner to the shared TaskExecutor. onBind returns the
 * BatteryManagerBinder for two actions, depending on the care manager version. onDestroy
 * unregisters the receivers only when the flag set in onCreate says they were registered.
 */
package com.motorola.mya.performance.service.battery;

import app.executor.TaskExecutor;

import battery.service.internal.BatteryEventReceiver;
import battery.service.internal.BatteryManagerBinder;

import app.battery.trace.BatteryComponents;
import app.battery.trace.BackgroundUsageSaver;
import app.battery.trace.FgsDrainSaver;
import app.battery.trace.HourlyBatteryTrace;
import app.battery.trace.HourlyUsageSaver;

import app.melrinia.time.TimeUtils;

import accelerate.MelriNiaUtils;

import app.accelerate.SmartLog;

import app.battery.trace.PeriodStore;

import app.battery2.BatteryEngine;

import app.task.TaskRunner;

import app.common.ErrorLogger;

import app.melrinia.util.MelriNiaHelper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryConsumer;
import android.os.IBinder;

import com.motorola.internal.batterycare.MotoBatteryCareManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Service clients can bind to retrieve the battery manager {@link IBinder}; it also runs an
 * hourly task triggered by an alarm.
 */
public class BatteryPerformanceService extends Service {
    public static final int defaultFlags = 0;

    public final ArrayList<Object> listeners = new ArrayList<>();
    public BatteryEngine batteryMonitor;
    public Context appContext;
    /**
     * Set in onCreate just before registering and cleared in onDestroy; it keeps registration from
     * repeating and keeps onDestroy from unregistering receivers that were never registered, which
     * would throw.
     */
    public boolean receiversRegistered = false;

    public BatteryComponents serviceComponents;

    /**
     * Exists from construction, whereas packageReceiver is created only in onCreate and stays null
     * when the mode check returns early.
     */
    public final BatteryEventReceiver powerReceiver = new BatteryEventReceiver(this, 0);
    public BatteryEventReceiver packageReceiver;
    public final BatteryManagerBinder binder = new BatteryManagerBinder(this);

    /**
     * Schedule the next hourly alarm, about one hour from now.
     */
    public final void scheduleHourlyAlarm() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, 1);
        long nextHourBoundary = TimeUtils.truncateToHour(calendar.getTimeInMillis());

        SmartLog.debug("BatteryPerformanceService", "scheduleHourlyAlarm: " + MelriNiaUtils.formatDateTime(nextHourBoundary));

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // An explicit component plus package routes the alarm to this service's onStartCommand,
        // with the same action string that method tests.
        Intent intent = new Intent(this, BatteryPerformanceService.class);
        intent.setAction("com.motorola.mya.performance.BatteryPerformanceService.ACTION_HOURLY");
        intent.setPackage(getPackageName());
        // Request code 0 and an identical intent give the same PendingIntent on every call, so
        // cancelling and setting it replaces any pending alarm instead of adding a second one;
        // FLAG_IMMUTABLE is required on recent Android versions.
        PendingIntent pendingIntent = PendingIntent.getService(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ALLOW_UNSAFE_IMPLICIT_INTENT
        );

        alarmManager.cancel(pendingIntent);
        // RTC_WAKEUP uses wall-clock time and wakes the device, and the AllowWhileIdle variant
        // also fires during Doze.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextHourBoundary, pendingIntent);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        if (!MelriNiaHelper.isSmartBackgroundOrSleepMode()) return null;

        // The care manager and version are looked up before the null intent check, so they are
        // fetched and logged even when the method goes on to return null.
        MotoBatteryCareManager mbm =
                (MotoBatteryCareManager) appContext.getSystemService(MelriNiaUtils.getMelriNiaServiceName());
        int version = MotoBatteryCareManager.getCurrentVersion();
        SmartLog.debug("BatteryPerformanceService", "onBind service " + (intent != null ? intent.getAction() :
                ErrorLogger.formatVersion(version, "null current version ")));

        if (null == intent) return null;

        String action = intent.getAction();
        if ("com.motorola.melrinia.performance.BIND_BATTERY_MANAGER".equals(action)) {
            return binder;
        } else if ("com.motorola.intent.action.EXPERIENCE".equals(action)) {
            // For the experience action the binder is withheld when the care manager exists and
            // reports version 3 or higher; with version 2, or no manager, the binder is returned.
            return mbm != null && version >= 3 ? null : binder;
        }
        // Any other action, including a null one, binds nothing.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        SmartLog.debug("BatteryPerformanceService", "onCreate");

        // Set before the mode check, so onBind can read it whenever this service was created.
        appContext = getApplicationContext();

        // Returning here registers no receivers and schedules no alarm.
        if (!MelriNiaHelper.isSmartBackgroundOrSleepMode()) return;

        BatteryComponents components = new BatteryComponents();
        components.context = appContext;
        components.backgroundUsageSaver = new BackgroundUsageSaver(appContext);
        components.fgsDrainSaver = new FgsDrainSaver(appContext);
        components.periodStore = new PeriodStore(appContext);
        HourlyUsageSaver hourlyUsageSaver = new HourlyUsageSaver();
        // The foreground-service drain saver starts with an empty usage map.
        components.fgsDrainSaver.bgUsageMap = new HashMap<>();
        hourlyUsageSaver.context = appContext;
        components.hourlyUsageSaver = hourlyUsageSaver;
        // Usage dimensions per process state, for any power component
        HourlyBatteryTrace batteryTrace = new HourlyBatteryTrace(appContext);
        hourlyUsageSaver.bgDimensions = new BatteryConsumer.Dimensions(-1, 2);
        hourlyUsageSaver.fgsDimensions = new BatteryConsumer.Dimensions(-1, 3);
        hourlyUsageSaver.fgDimensions = new BatteryConsumer.Dimensions(-1, 1);
        hourlyUsageSaver.cacheDimensions = new BatteryConsumer.Dimensions(-1, 4);
        hourlyUsageSaver.anyDimensions = new BatteryConsumer.Dimensions(-1, 0);
        components.batteryTrace = batteryTrace;
        serviceComponents = components;

        // Shared singleton engine, fetched only when the mode check passes.
        batteryMonitor = BatteryEngine.getInstance();

        if (!receiversRegistered) {
            receiversRegistered = true;

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            registerReceiver(powerReceiver, intentFilter);

            packageReceiver = new BatteryEventReceiver(this, 1);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry a package: data URI, so without this scheme the filter
            // would match none of them.
            filter.addDataScheme("package");
            registerReceiver(packageReceiver, filter);
        }

        scheduleHourlyAlarm();
    }

    @Override
    public final void onDestroy() {
        SmartLog.debug("BatteryPerformanceService", "onDestroy");

        // Receivers are only registered when this mode held in onCreate, so the flag is checked too.
        if (receiversRegistered || MelriNiaHelper.isSmartBackgroundOrSleepMode()) {
            // Unregistering depends only on the flag; when the mode is on but nothing was
            // registered, the outer branch just clears the flag.
            if (receiversRegistered) {
                if (powerReceiver != null) {
                    unregisterReceiver(powerReceiver);
                }
                if (packageReceiver != null) {
                    unregisterReceiver(packageReceiver);
                }
            }
            receiversRegistered = false;
        }

        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY keeps the system from restarting the service while the mode is off.
        if (!MelriNiaHelper.isSmartBackgroundOrSleepMode()) return START_NOT_STICKY;
        
        // A restarted sticky service receives a null intent, which yields a null action that
        // matches nothing.
        String action = (intent != null) ? intent.getAction() : null;
        SmartLog.debug("BatteryPerformanceService", "handleHourlyAction onStartCommand " + action);
        if ("com.motorola.mya.performance.BatteryPerformanceService.ACTION_HOURLY".equals(action)) {
            SmartLog.debug("BatteryPerformanceService", "handleHourlyAction");
            // Hourly work goes to the shared executor as a TaskRunner; any other action is only
            // logged.
            TaskExecutor.instance.execute(new TaskRunner(2, this));
        }

        // START_STICKY asks the system to recreate the service after it is killed, which is when a
        // null intent arrives.
        return START_STICKY;
    }
}
