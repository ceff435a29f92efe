/*
 * WorkManager job that uploads stats. When the weekly parameter is on, it logs sorted weekly
 * stats. It then turns every pair in the "CheckinPrefs" preferences into a CheckInEntry and passes
 * the list through a device-info processor and then a default processor. It logs the result as
 * DailyStats and clears the preferences. Every path returns success.
 */
package com.motorola.melrinia.checkin;

import app.accelerate.SmartLog;
import checkin.CheckInEntry;
import checkin.CheckInProcessor;
import checkin.DefaultProcessor;
import checkin.DeviceInfoProcessor;
import checkin.StatsProcessor;
import app.melrinia.smartbackground.SortComparator;
import battery.MelriNiaConfig;

import heartbeat.AppHelper;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CheckInDataUploadWork extends Worker {
    /**
     * Application context, kept so the worker does not hold whatever context WorkManager passed
     * in.
     */
    public final Context appContext;

    public CheckInDataUploadWork(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        this.appContext = context.getApplicationContext();
    }

    @Override // androidx.work.Worker
    public final Result doWork() {
        SmartLog.debug("CheckInDataUploadWork", " doWork ");
        // Absent parameter reads as true, so weekly stats run by default.
        if (MelriNiaConfig.getBooleanParameter("config_weekly_stats", true)) {
            ArrayList arrayList = new ArrayList();
            StatsProcessor statsProcessor = new StatsProcessor();
            statsProcessor.comparator = new SortComparator(7);
            statsProcessor.process(arrayList);
            // An empty weekly result is not logged.
            if (arrayList.size() > 0) {
                AppHelper.logEvent2(this.appContext.getApplicationContext(), "WeeklyStats", "1.0", System.currentTimeMillis(), arrayList);
            }
        }
        Map<String, ?> all = this.appContext.getApplicationContext().getSharedPreferences("CheckinPrefs", 0).getAll();
        ArrayList arrayList2 = new ArrayList();
        for (String str : all.keySet()) {
            // Each stored value becomes a string via toString, keyed by its preference name.
            arrayList2.add(new CheckInEntry(str, all.get(str).toString()));
        }
        ArrayList arrayList3 = new ArrayList();
        DeviceInfoProcessor deviceInfoProcessor = new DeviceInfoProcessor();
        deviceInfoProcessor.context = this.appContext;
        arrayList3.add(deviceInfoProcessor);
        arrayList3.add(new DefaultProcessor());
        Iterator it = arrayList3.iterator();
        // Each processor receives the previous one's output, so device info runs before the
        // default processor.
        List entries = arrayList2;
        while (it.hasNext()) {
            entries = ((CheckInProcessor) it.next()).process(entries);
        }
        // Returning here skips the clear below, so stored values stay for the next run.
        if (entries.size() == 0) {
            SmartLog.i("CheckInDataUploadWork", " No data for check-in ");
            return Result.success();
        }
        Context applicationContext = this.appContext.getApplicationContext();
        // DailyStats is logged when this parameter reads true, which is also its default.
        if (MelriNiaConfig.getBooleanParameter("config_disable_daily_stats", true)) {
            AppHelper.logEvent2(applicationContext, "DailyStats", "2.0", System.currentTimeMillis(), entries);
        }
        // Clears all check-in preferences after the step above, whether or not DailyStats was
        // logged.
        SharedPreferences sharedPreferences = this.appContext.getApplicationContext().getApplicationContext().getSharedPreferences("CheckinPrefs", 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.clear();
            edit.apply();
        }
        return Result.success();
    }
}
