/*
 * Schedules a once-a-day job that, when run, starts a worker thread holding the job parameters.
 * trainAndPredict loads every user_habits row into UserHabitsEntry objects and passes them to the
 * trainer along with a callback. schedule and setJobEnabled share JOB_ID, so scheduling again
 * replaces the pending job and cancelling removes it.
 */
package com.motorola.melrinia.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.motorola.mya.sleeppredict.TrainAndPredict;
import com.motorola.mya.sleeppredict.entry.UserHabitsEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.accelerate.SmartLog;
import app.accelerate.store.MelriNiaDbHelper;
import app.accelerate.util.PreferenceUtils;
import app.melrinia.core.ViewUpdateCallback;
import battery.saver.TrainAndPredictThread;

/**
 * Daily job that predicts the sleep-mode window from the recorded user habits.
 */
public class TrainAndPredictJobService extends JobService {
    private static final String TAG = "TrainAndPredictJobService";
    /**
     * This one ID is used both for scheduling and for cancelling, so any other job in the app
     * using 1001 would collide with this one.
     */
    public static final int JOB_ID = 1001;

    /**
     * Schedules the daily job; with onlyWhenEnabled it is scheduled only while sleep mode is on.
     */
    public static void schedule(Context context, boolean onlyWhenEnabled) {
        PreferenceUtils.init(context);
        if (onlyWhenEnabled && !PreferenceUtils.isSleepModeEnabled()) {
            SmartLog.debug(TAG, "sleep mode off, job not scheduled");
            return;
        }
        // The job repeats every 24 h (86,400,000 ms) with no other constraints, and the system
        // runs it at some point within each period rather than at a fixed hour.
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, TrainAndPredictJobService.class))
                .setPeriodic(TimeUnit.DAYS.toMillis(1))
                .build();
        // The result is JobScheduler.RESULT_SUCCESS (1) or RESULT_FAILURE (0), and it is only
        // written to the log.
        int result = context.getSystemService(JobScheduler.class).schedule(job);
        SmartLog.debug(TAG, "schedule result = " + result);
    }

    /**
     * Enabling schedules the job without the sleep-mode check. Disabling cancels by JOB_ID, which
     * has no effect when nothing is scheduled.
     */
    public static void setJobEnabled(Context context, boolean enabled) {
        if (enabled) {
            schedule(context, false);
        } else {
            context.getSystemService(JobScheduler.class).cancel(JOB_ID);
        }
    }

    /**
     * Reads every user_habits row and trains on them; the result goes to ViewUpdateCallback, which
     * stores the predicted begin and end hours.
     */
    public static void trainAndPredict(Context context) {
        List<UserHabitsEntry> habits = new ArrayList<>();
        SQLiteDatabase database = MelriNiaDbHelper.getInstance(context).getDatabase(false);
        // try-with-resources closes the cursor even when getColumnIndexOrThrow throws
        // IllegalArgumentException for a missing column; that exception then leaves this method.
        try (Cursor cursor = database.rawQuery("select * from user_habits", null)) {
            while (cursor.moveToNext()) {
                // is_weekend_day counts as true only when it equals 1, and any other value counts
                // as a weekday.
                habits.add(new UserHabitsEntry(cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("screen_off_time")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("user_present_time")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("is_weekend_day")) == 1));
            }
        }
        SmartLog.debug(TAG, "trainAndPredict habits = " + habits.size());
        // Training still runs with an empty list when the table has no rows.
        TrainAndPredict.train(new ViewUpdateCallback(0, context), habits);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // The work runs on its own thread so that onStartJob returns at once. Returning true tells
        // the scheduler the job stays active until jobFinished is called for these params.
        new TrainAndPredictThread(this, params, getApplicationContext()).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the scheduler not to retry a job that was stopped early; the
        // periodic schedule still applies.
        return false;
    }
}
