/*
 * Runs one of three deferred jobs picked by an integer kind, so callers can hand the work to
 * another thread as a plain Runnable. Kind 0 writes a log entry. Kind 1 announces an extreme
 * battery saver change and starts sleep mode. Kind 2 sends a broadcast action to the sleep-mode,
 * habit-recording, battery-accounting, power-save logging and memory-cleaning logic. Kinds 1 and 2
 * get a wake lock from the caller and release it in a finally block if it is still held. State is
 * shared through the "accelerate" preferences, PreferenceUtils.prefs, static fields on
 * MelriNiaReceiver, MelriNiaUtils and BatteryUtils, and the user_habits and
 * batter_saver_change_log tables.
 */
package app.accelerate;

import app.accelerate.store.MelriNiaDbHelper;
import app.accelerate.store.BatteryDataHelper;
import app.accelerate.config.WhiteListParser;

import app.accelerate.util.BatteryUtils;
import app.accelerate.util.InstanceHolder;
import app.accelerate.util.PreferenceUtils;

import app.accelerate.sleep.SleepModeTime;

import accelerate.MelriNiaUtils;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.display.DisplayManager;
import android.os.IDeviceIdleController;
import android.os.PowerManager;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Display;

import com.motorola.melrinia.accelerate.receiver.AccelerateInitReceiver;
import com.motorola.mya.sleeppredict.entry.UserHabitsEntry;

import app.accelerate.receiver.MelriNiaReceiver;
import app.accelerate.sleep.BatterySleepManager;
import app.accelerate.sleep.PowerSettings;
import app.accelerate.process.RunningAppManager;
import battery.MelriNiaConfig;
import app.melrinia.util.MelriNiaHelper;
import habits.UserHabitDb;
import app.common.ErrorLogger;
import app.accelerate.process.ProcessKey;
import app.accelerate.process.RunningAppInfo;
import feature.BatterySaverFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one job whose three Object slots are cast to different types depending on kind. If kind
 * and slot contents don't match, run throws ClassCastException before any work starts.
 */
public final class AccelerateTask implements Runnable {

    /**
     * Selects the branch in run: 0, 1 or 2. There is no default case, so any other value makes run
     * return without doing anything and without touching the wake lock.
     */
    public final int kind;
    /**
     * For kind 0 this is the LogFile, for kind 1 the AccelerateInitReceiver, and for kind 2 the
     * Context used for every preference, system service and database access in that branch.
     */
    public final Object owner;
    /**
     * For kind 0 this is the tag, for kind 1 the Context, and for kind 2 the Intent whose action
     * selects the case to run.
     */
    public final Object data;
    /**
     * For kind 0 this is the message. For kinds 1 and 2 it is a PowerManager.WakeLock that run
     * releases in a finally block once the work ends or throws.
     */
    public final Object resource;

    /**
     * The parameter order is owner, data, resource, kind, which differs from the order the fields
     * are declared in. Callers must pass arguments in this order or the casts in run will fail.
     */
    public AccelerateTask(Object owner, Object data, Object resource, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
        this.resource = resource;
    }

    /**
     * Does the chosen job on the calling thread. Exceptions that no branch catches reach the
     * caller, but for kinds 1 and 2 only after the wake lock has been released.
     */
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Kind 0: owner is the LogFile, data the entry's tag, resource the message.
                LogFile logFile = (LogFile) owner;
                String tag = (String) data;
                String message = (String) resource;
                logFile.write(tag, message);
                return;
            }
            case 1: {
                AccelerateInitReceiver receiver = (AccelerateInitReceiver) owner;
                Context context = (Context) data;
                PowerManager.WakeLock wakeLock = (PowerManager.WakeLock) resource;
                // Calls a method on the receiver, so a null receiver throws NullPointerException
                // here, before the try block whose finally releases the lock.
                receiver.getClass();
                try {
                    // Starts this app's own service through an explicit package, with the
                    // notify-event action and the event type as an extra. It then enters sleep
                    // mode directly, all while the caller's wake lock is held.
                    Intent intent = new Intent();
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("event_type", "battery_care_type_extreme_battery_saver_mode_change");
                    intent.setAction("com.motorola.melrinia.services.ACTION_NOTIFY_EVENT");
                    context.startService(intent);
                    MelriNiaReceiver.processStartSleepMode(context);
                } finally {
                    // release throws on a reference-counted lock that is no longer held. The
                    // isHeld check keeps that exception from replacing the outcome of the try
                    // block.
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    // The finish message is formatted and written only when level 2 is enabled,
                    // and it is written whether or not the try block threw.
                    if (SmartLog.isLoggable(2)) {
                        String finishedMessage = SmartLog.formatMessage("DGMC::AccelerateInitReceiver", "AlarmInitReceiver finished");
                        TaggedLogger sink = SmartLog.logger;
                        sink.log(2, sink.tag, finishedMessage);
                    }
                }
                return;
            }
            case 2: {
                Intent intent = (Intent) data;
                Context context = (Context) owner;
                PowerManager.WakeLock wakeLock = (PowerManager.WakeLock) resource;
                // The action string selects one case below. An action that matches no case leaves
                // the switch with no effect other than the wake lock release. A null action makes
                // the String switch throw NullPointerException, and the finally block still runs.
                String action = intent.getAction();
                SmartLog.d("DGMC::AccelerateSmartCleanReceiver", "action received: " + action);
                try {
                switch (action) {
                    // On screen off: re-arms the sleep-mode alarm or schedules a normal memory
                    // clean, saves the battery level and time for the screen-on accounting, and
                    // may record the screen-off minute for habit tracking.
                    case "android.intent.action.SCREEN_OFF": {
                        PreferenceUtils.init(context);
                        boolean enableDGMC = PreferenceUtils.isSleepModeEnabled();
                        // isInNightMode decides which of the two scheduling paths below runs. It
                        // is read even when sleep mode is disabled, but then it is only unused.
                        boolean isInSleepModeTime = PowerSettings.defaults.isInNightMode();
                        if (enableDGMC) {
                            // The begin and end times are fetched only to be logged, and only when
                            // the sleep-mode switch is on.
                            SleepModeTime sleepModeBeginTime =
                                    SleepModeTime.getBegin(context);
                            SleepModeTime sleepModeEndTime =
                                    SleepModeTime.getEnd(context);
                            SmartLog.v("DGMC::AccelerateSmartCleanReceiver",
                                    "ProcessScreenOff isInSleepModeTime "
                                            + isInSleepModeTime
                                            + " BeginTime "
                                            + sleepModeBeginTime.toString() + " EndTime "
                                            + sleepModeEndTime.toString());
                        }
                        if (enableDGMC) {
                            if (isInSleepModeTime) {
                                SmartLog.d("DGMC::AccelerateSmartCleanReceiver",
                                        "Send restore power saver mode with 60 delay");
                                // Cancels before setting, so only one re-enter alarm is pending
                                // under request code 5. Each screen off inside the sleep window
                                // moves it to 60,000 ms (one minute) from now. Its action is
                                // handled by the SLEEP_MODE_ENTER case below, which calls
                                // restoreMidNightModeByScreen.
                                BatteryUtils.cancelAlarm(context,
                                        "com.motorola.melrinia.SLEEP_MODE_ENTER_ALARM_BROADCAST_ACTION",
                                        5);
                                long sleepModeReenterTime =
                                        System.currentTimeMillis() + 60000L;
                                BatteryUtils.setAlarm(5, sleepModeReenterTime,
                                        context,
                                        "com.motorola.melrinia.SLEEP_MODE_ENTER_ALARM_BROADCAST_ACTION");
                            } else {
                                ArrayList blackListPackages =
                                        WhiteListParser.whiteListStore.getBlackListPackages();
                                // A normal clean is scheduled only when the power-save helper
                                // exists and at least one black-list package is configured.
                                // Otherwise no clean alarm is armed on this screen off, and any
                                // earlier clean alarms stay as they were.
                                if (MelriNiaUtils.powerSaveHelper != null && blackListPackages.size() > 0) {
                                    // Cancels both the night clean alarm (code 2) and the normal
                                    // clean alarm (code 6), so only the new normal alarm remains
                                    // pending.
                                    BatteryUtils.cancelAlarm(context,
                                            "com.motorola.melrinia.SMART_NIGHT_CLEAR_ALARM_BROADCAST_ACTION",
                                            2);
                                    BatteryUtils.cancelAlarm(context,
                                            "com.motorola.melrinia.SMART_NORMAL_CLEAR_ALARM_BROADCAST_ACTION",
                                            6);
                                    // screenLockWaitingTime is in seconds. A value of 300 gives
                                    // now + 300,000 ms, five minutes after screen off. The value
                                    // is cast to long before multiplying, so the product is
                                    // computed in long arithmetic.
                                    long normalCleanTime =
                                            System.currentTimeMillis()
                                                    + (long) MelriNiaUtils.powerSaveHelper.screenLockWaitingTime * 1000L;
                                    BatteryUtils.setAlarm(6, normalCleanTime,
                                            context,
                                            "com.motorola.melrinia.SMART_NORMAL_CLEAR_ALARM_BROADCAST_ACTION");
                                    SmartLog.d("DGMC::AccelerateSmartCleanReceiver",
                                            "setNormalCleanTime : "
                                                    + BatteryUtils.formatTime(normalCleanTime));
                                }
                            }
                        }
                        PreferenceUtils.init(context);
                        // Saves the current battery value and the screen-off elapsed-realtime,
                        // which the SCREEN_ON case pairs with its own readings. elapsedRealtime
                        // keeps counting during deep sleep, so the measured interval includes the
                        // time the device slept.
                        int batteryConsumptionScreenOff =
                                BatteryUtils.getBatteryProperty(context);
                        context.getSharedPreferences("accelerate", 4).edit()
                                .putInt("battery_consumption_screen_off",
                                        batteryConsumptionScreenOff).apply();
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        context.getSharedPreferences("accelerate", 4).edit()
                                .putLong("battery_consumption_screen_off_time",
                                        elapsedRealtime).apply();
                        // Converts the current time to minutes since midnight using HOUR_OF_DAY
                        // (11) and MINUTE (12). For example, 23:50 gives 23 * 60 + 50 = 1430.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        int hour = calendar.get(11);
                        int minute = calendar.get(12);
                        int currScreenOffTime = (hour * 60) + minute;
                        int prefScreenOffTime =
                                PreferenceUtils.prefs.getInt("screen_off_time", 0);
                        // Zero is the default and means no screen-off minute has been stored yet,
                        // so that minute is saved right away. A screen off at exactly 00:00 also
                        // stores 0, so the next screen off takes this branch again.
                        if (prefScreenOffTime == 0) {
                            SmartLog.v("DGMC::AccelerateSmartCleanReceiver",
                                    "IsFirstScreenOffTime");
                            PreferenceUtils.prefs.edit().putInt("screen_off_time",
                                    currScreenOffTime).apply();
                            break;
                        } else if (MelriNiaReceiver.canUpdateScreenOffTime) {
                            SmartLog.v("DGMC::AccelerateSmartCleanReceiver",
                                    "isCanUpdateScreenOffTime");
                            PreferenceUtils.prefs.edit().putInt("screen_off_time",
                                    currScreenOffTime).apply();
                            MelriNiaReceiver.canUpdateScreenOffTime = false;
                            break;
                        }
                        break;
                    }
                    // On screen on while unplugged, adds the battery drop and the time elapsed
                    // since the last screen off to running totals. It then reschedules the next
                    // sleep-mode alarm.
                    case "android.intent.action.SCREEN_ON": {
                        int batteryLevelOff =
                                MelriNiaUtils.getAccelerateSharedPreferences(
                                        context).getInt("battery_consumption_screen_off", -1);
                        long timeOff = context.getSharedPreferences("accelerate",
                                4).getLong("battery_consumption_screen_off_time", 0L);
                        // The defaults, -1 for the level and 0 for the time, mean no screen-off
                        // snapshot exists, so accounting is skipped. It is also skipped when the
                        // device is plugged in at wake time.
                        if (batteryLevelOff > 0 && timeOff > 0L
                                && !BatteryUtils.isPluggedIn(context)) {
                            int batteryLevelOn =
                                    BatteryUtils.getBatteryProperty(context);
                            long timeOn = SystemClock.elapsedRealtime() - timeOff;
                            // Example: level 80 at screen off and 77 at screen on, two hours
                            // later, adds 3 to battery_consumption_bg_rate and 7,200,000 ms to
                            // battery_consumption_bg_rate_time. A zero or negative drop leaves
                            // both totals untouched, so the two sums only ever change together.
                            int deltaBattery = batteryLevelOff - batteryLevelOn;
                            if (deltaBattery > 0 && timeOn > 0L) {
                                int batteryConsumptionBgRate =
                                        context.getSharedPreferences("accelerate",
                                                        4).getInt(
                                                        "battery_consumption_bg_rate", 0)
                                                + deltaBattery;
                                context.getSharedPreferences("accelerate",
                                                4).edit().putInt(
                                                "battery_consumption_bg_rate",
                                                batteryConsumptionBgRate)
                                        .apply();
                                long batteryConsumptionBgRateTime =
                                        context.getSharedPreferences("accelerate",
                                                        4).getLong(
                                                        "battery_consumption_bg_rate_time",
                                                        0L)
                                                + timeOn;
                                context.getSharedPreferences("accelerate",
                                                4).edit().putLong(
                                                "battery_consumption_bg_rate_time",
                                                batteryConsumptionBgRateTime)
                                        .apply();
                            }
                        }
                        // Runs on every screen on, even when the accounting above was skipped.
                        MelriNiaReceiver.updateNextSleepModeAlarm(context);
                        break;
                    }
                    // Alarm-driven actions are passed straight to MelriNiaReceiver. The third one
                    // is the re-enter alarm that SCREEN_OFF arms inside the sleep window.
                    case "com.motorola.melrinia.SMART_START_SLEEP_MODE_ALARM_BROADCAST_ACTION":
                        MelriNiaReceiver.processStartSleepMode(context);
                        break;
                    case "com.motorola.melrinia.SMART_END_SLEEP_MODE_ALARM_BROADCAST_ACTION":
                        MelriNiaReceiver.processEndSleepMode(context);
                        break;
                    case "com.motorola.melrinia.SLEEP_MODE_ENTER_ALARM_BROADCAST_ACTION":
                        MelriNiaReceiver.restoreMidNightModeByScreen(context);
                        break;
                    // On unlock, reschedules the sleep-mode alarm and may store a (screen-off,
                    // unlock, weekend) habit row built from the screen-off minute saved by
                    // SCREEN_OFF.
                    case "android.intent.action.USER_PRESENT": {
                        SmartLog.d("DGMC::AccelerateSmartCleanReceiver",
                                "user present");
                        PreferenceUtils.init(context);
                        MelriNiaReceiver.updateNextSleepModeAlarm(context);
                        Calendar now = Calendar.getInstance();
                        now.setTimeInMillis(System.currentTimeMillis());
                        // Uses the same minute-of-day encoding as SCREEN_OFF, so the two values
                        // can be compared directly.
                        int userPresentTime = now.get(11) * 60 + now.get(12);
                        int screenOffTime =
                                PreferenceUtils.prefs.getInt("screen_off_time", 0);
                        // A habit is recorded only when the wake falls on the next day or comes
                        // more than 3 minutes after screen-off, and only while canUpdateScreenOffTime is
                        // false. For example, screen-off at 23:50 (1430) and unlock at 07:00 (420)
                        // is stored as 1430 and 1860. Screen-off at 10:00 and unlock at 10:02 is
                        // dropped.
                        if ((userPresentTime < screenOffTime
                                || userPresentTime - screenOffTime > 3) && !MelriNiaReceiver.canUpdateScreenOffTime) {
                            // Times are minutes of the day; a wake after midnight counts into the next day.
                            if (userPresentTime < screenOffTime) {
                                userPresentTime += 1440;
                            }
                            UserHabitDb userHabitDb =
                                    UserHabitDb.getInstance(context);
                            if (userHabitDb == null) {
                                throw null;
                            }
                            // Loads every stored habit into memory only to count the rows and find
                            // the cut-off id used for trimming.
                            ArrayList allUserHabits = new ArrayList();
                            // Opens the database with getDatabase(false) for the query. The delete
                            // and insert below ask for getDatabase(true) instead.
                            SQLiteDatabase sqLiteDatabase =
                                    MelriNiaDbHelper.getDbHelper(userHabitDb.context).getDatabase(false);
                            try {
                                Cursor cursor =
                                        sqLiteDatabase.rawQuery("select * from user_habits",
                                                null);
                                try {
                                    while (cursor.moveToNext()) {
                                        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                                        int habitScreenOffTime =
                                                cursor.getInt(cursor.getColumnIndexOrThrow("screen_off_time"));
                                        int habitUserPresentTime =
                                                cursor.getInt(cursor.getColumnIndexOrThrow("user_present_time"));
                                        boolean isWeekendDay =
                                                cursor.getInt(cursor.getColumnIndexOrThrow("is_weekend_day")) == 1;
                                        UserHabitsEntry userHabitsEntry =
                                                new UserHabitsEntry(
                                                        id,
                                                        habitScreenOffTime, habitUserPresentTime,
                                                        isWeekendDay);
                                        allUserHabits.add(userHabitsEntry);
                                    }
                                } catch (Throwable th) {
                                    if (cursor != null) {
                                        try {
                                            cursor.close();
                                        } catch (Throwable closeError) {
                                            th.addSuppressed(closeError);
                                        }
                                    }
                                    throw th;
                                }
                                // Normal path: the cursor is closed once every row has been read.
                                cursor.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Keeps the table near 10,000 rows. The id of the entry at position
                            // size - 10000 is found, and every row with that id or lower is
                            // deleted before the insert. With ids 1 to 10000 in query order, id 1
                            // is removed, leaving 9999 plus the new row. With 10005 rows, ids up
                            // to 6 are removed. The cut-off follows the order in which the query
                            // returns rows.
                            if (allUserHabits.size() >= 10000) {
                                int deleteRecordId =
                                        ((UserHabitsEntry) allUserHabits.get(allUserHabits.size()
                                                - 10000)).getId();
                                SmartLog.v("UserHabitsData",
                                        "deleteOldRecord before insertRecord: "
                                                + deleteRecordId);
                                SQLiteDatabase writableDatabase =
                                        MelriNiaDbHelper.getDbHelper(userHabitDb.context).getDatabase(true);
                                try {
                                    writableDatabase.delete("user_habits",
                                            "_id <= ?", new String[]{"" + deleteRecordId});
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The stored user_present_time can exceed 1439 after the next-day
                            // adjustment. In the 23:50 to 07:00 example it is 1860.
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("screen_off_time",
                                    Integer.valueOf(screenOffTime));
                            contentValues.put("user_present_time",
                                    Integer.valueOf(userPresentTime));
                            Calendar instance = Calendar.getInstance();
                            instance.setTimeInMillis(System.currentTimeMillis());
                            // DAY_OF_WEEK (field 7) values of 1 (Sunday) and 7 (Saturday) store 1;
                            // every other day stores 0. The day is taken at unlock time, so a
                            // Friday-night screen off followed by a Saturday unlock counts as a
                            // weekend day.
                            contentValues.put("is_weekend_day",
                                    Integer.valueOf(instance.get(7) == 1 || instance.get(7) == 7 ? 1 : 0));
                            MelriNiaDbHelper.getDbHelper(userHabitDb.context).getDatabase(true).insert("user_habits",
                                    null, contentValues);
                            // Setting the flag lets the next SCREEN_OFF overwrite screen_off_time,
                            // and blocks another habit record until that happens.
                            MelriNiaReceiver.canUpdateScreenOffTime = true;
                            SmartLog.v("DGMC::AccelerateSmartCleanReceiver",
                                    "Add new user habit record.");
                        } else {
                            SmartLog.v("DGMC::AccelerateSmartCleanReceiver",
                                    "Record user habit return! isCanUpdateScreenOffTime " + MelriNiaReceiver.canUpdateScreenOffTime);
                        }
                        break;
                    }
                    // Turning the battery mode off ends sleep mode through the same call as the
                    // end alarm.
                    case "com.motorola.melrinia.TURN_OFF_BATTERY_MODE_ACTION":
                        MelriNiaReceiver.processEndSleepMode(context);
                        break;
                    // Runs the night clean alarm. It exits early when the sleep switch is off or
                    // CTS mode is active, before any PowerManager query.
                    case "com.motorola.melrinia.SMART_NIGHT_CLEAR_ALARM_BROADCAST_ACTION": {
                        SmartLog.d("DGMC::AccelerateSmartCleanReceiver",
                                "Enter the power saver mode to cleanup memory logic.");
                        PreferenceUtils.init(context);
                        if (!PreferenceUtils.isSleepModeEnabled()) {
                            SmartLog.d("DGMC::AccelerateSmartCleanReceiver",
                                    "The sleepEnable switch is off just return!");
                            break;
                        } else if (InstanceHolder.instance.isCtsMode()) {
                            SmartLog.w("DGMC::AccelerateSmartCleanReceiver",
                                    "he current CTS validation test, return!");
                            break;
                        } else {
                            PowerManager powerManager =
                                    (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                            boolean isScreenOn = powerManager.isInteractive();
                            boolean isPowerSaveMode = powerManager.isPowerSaveMode();
                            SmartLog.w("DGMC::AccelerateSmartCleanReceiver",
                                    "Screen current status: " + isScreenOn
                                            + " isPowerSaveMode = " + isPowerSaveMode);
                            // With the screen on, the clean is abandoned. With the screen off
                            // outside power save, it falls back to performSmartPhoneAcceleration.
                            // With the screen off in power save, it runs the force-stop pass
                            // below.
                            if (!powerManager.isInteractive()) {
                                if (!powerManager.isPowerSaveMode()) {
                                    SmartLog.w("DGMC::AccelerateSmartCleanReceiver",
                                            "Smart memory clean quit for not In PowerSaver Mode and performSmartPhoneAcceleration!");
                                    MelriNiaUtils.performSmartPhoneAcceleration(context);
                                    break;
                                } else {
                                    SmartLog.w("DGMC::AccelerateSmartInterface", "start acme accelerate ");
                                    // Queries the interactive state again just before cleaning, so
                                    // a screen turned on since the check above stops the pass.
                                    PowerManager interfacePowerManager =
                                            (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                                    boolean isInteractive =
                                            interfacePowerManager.isInteractive();
                                    if (!isInteractive) {
                                        // Maps each (uid, package) key to the package name to
                                        // force-stop. Only packages that pass every skip rule
                                        // below are added.
                                        HashMap<ProcessKey, String> packagesToStop =
                                                new HashMap<>();
                                        // Creates the shared RunningAppManager on first use and
                                        // stores it in MelriNiaUtils, so later runs reuse it.
                                        if (MelriNiaUtils.runningAppManager == null) {
                                            MelriNiaUtils.runningAppManager = new RunningAppManager(context);
                                        }
                                        RunningAppManager runningAppManager =
                                                MelriNiaUtils.runningAppManager;
                                        runningAppManager.getClass();
                                        // Collects running packages keyed by uid and package name,
                                        // merging the pids of every process that hosts the same
                                        // package under the same uid.
                                        HashMap<ProcessKey, RunningAppInfo> runningPackages =
                                                new HashMap<>();
                                        try {
                                            // A null process list leaves the map empty, which ends
                                            // in the nothing-to-clean branch.
                                            List<ActivityManager.RunningAppProcessInfo> runningProcessInfoList =
                                                    runningAppManager.activityManager.getRunningAppProcesses();
                                            if (runningProcessInfoList != null) {
                                                int process = 0;
                                                while (true) {
                                                    int size = runningProcessInfoList.size();
                                                    if (process >= size) {
                                                        break;
                                                    }
                                                    ActivityManager.RunningAppProcessInfo processInfo = runningProcessInfoList.get(process);
                                                    int uid = processInfo.uid;
                                                    SmartLog.v("DGMC::RunningAppManager",
                                                            "Running process info: "
                                                                    + RunningAppManager.joinPackageNames(processInfo) + " , uid : " + uid + " PID = " + processInfo.pid + " Process importance" + processInfo.importance);
                                                    // A process can host several packages, and each one
                                                    // is checked separately against the process uid.
                                                    String[] pkgList = processInfo.pkgList;
                                                    int length = pkgList.length;
                                                    int pkgIndex = 0;
                                                    while (true) {
                                                        if (pkgIndex >= length) {
                                                            break;
                                                        }
                                                        String pkgName = pkgList[pkgIndex];
                                                        PackageManager packageManager =
                                                                runningAppManager.context.getPackageManager();
                                                        // getApplicationInfo throws NameNotFoundException
                                                        // for an unknown package. That exception jumps to
                                                        // the catch below, ends the whole scan, and keeps
                                                        // the entries gathered so far.
                                                        ApplicationInfo packageInfo =
                                                                packageManager.getApplicationInfo(pkgName,
                                                                        0);
                                                        // A package is counted for this process only when
                                                        // its own uid equals the process uid. Packages in
                                                        // the list under a different uid are logged and
                                                        // ignored.
                                                        if (packageInfo != null && packageInfo.uid == processInfo.uid) {
                                                            // Bit 1 of ApplicationInfo.flags is FLAG_SYSTEM; the
                                                            // result is stored as 1 or 0 and later decides
                                                            // whether the system-app rule applies.
                                                            int isSystem = (packageInfo.flags & 1) == 1 ? 1 : 0;
                                                            ProcessKey processKey =
                                                                    new ProcessKey(uid,
                                                                            pkgName);
                                                            RunningAppInfo runningAppInfo =
                                                                    runningPackages.get(processKey);
                                                            // An existing entry for the same key gets the new
                                                            // pid appended, so a package running in two
                                                            // processes ends up with both pids and its last seen
                                                            // system flag.
                                                            if (runningAppInfo == null) {
                                                                runningAppInfo = new RunningAppInfo(pkgName, uid);
                                                            }
                                                            int pid = processInfo.pid;
                                                            if (runningAppInfo.pids == null) {
                                                                runningAppInfo.pids = new ArrayList<>();
                                                            }
                                                            runningAppInfo.pids.add(Integer.valueOf(pid));
                                                            runningAppInfo.uid = processInfo.uid;
                                                            runningAppInfo.systemApp = isSystem;
                                                            SmartLog.v("DGMC::RunningAppManager",
                                                                    "Add running process info: "
                                                                            + runningAppInfo.packageName + " pid: " + processInfo.pid + " uid: " + processInfo.uid);
                                                            runningPackages.put(processKey, runningAppInfo);
                                                        } else {
                                                            SmartLog.w("DGMC::RunningAppManager",
                                                                    "Ignore pkgName "
                                                                            + pkgName + " uid " + processInfo.uid);
                                                        }
                                                        pkgIndex++;
                                                    }
                                                    process++;
                                                }
                                            }
                                        } catch (Exception e) {
                                            ErrorLogger.logWithStack(e, new StringBuilder("get current running app packages failed..."),
                                                    "DGMC::RunningAppManager");
                                        }
                                        // The label lets the health-app loop move on to the next
                                        // package from inside its inner loop.
                                        nextApp:
                                        for (ProcessKey key :
                                                runningPackages.keySet()) {
                                            RunningAppInfo runningPackage =
                                                    runningPackages.get(key);
                                            if (runningPackage == null) {
                                                continue;
                                            }
                                            int systemFlag =
                                                    runningPackage.systemApp;
                                            String packageName = runningPackage.packageName;
                                            // Packages with an empty name are never queued. Checks
                                            // run in order: user white list, loadApps list,
                                            // device-idle full power whitelist, wallpaper, active
                                            // audio, health apps, then system apps. The first
                                            // match skips the package.
                                            if (!TextUtils.isEmpty(packageName)) {
                                                ArrayList whiteListApps =
                                                        WhiteListParser.whiteListStore.getWhiteListPackages();
                                                if (whiteListApps.contains(packageName)) {
                                                    SmartLog.w("DGMC::AccelerateSmartInterface",
                                                            "Skip userAllowWhiteList app: "
                                                                    + packageName);
                                                    continue;
                                                }
                                                if (WhiteListParser.whiteListStore.loadApps(context).contains(packageName)) {
                                                    SmartLog.v("DGMC::AccelerateSmartInterface",
                                                            "Skip WhiteListNotKillReal app : "
                                                                    + packageName);
                                                    continue;
                                                }
                                                List allowPowerPackages =
                                                        new ArrayList();
                                                try {
                                                    // The device-idle binder is cached in BatteryUtils,
                                                    // and the whitelist is fetched again for each
                                                    // candidate package. If fetching fails, the list
                                                    // stays empty, so no package is skipped on that
                                                    // ground.
                                                    if (BatteryUtils.deviceIdleController == null) {
                                                        BatteryUtils.deviceIdleController = IDeviceIdleController.Stub.asInterface(ServiceManager.getService("deviceidle"));
                                                    }
                                                    allowPowerPackages =
                                                            Arrays.asList(BatteryUtils.deviceIdleController.getFullPowerWhitelist());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                if (allowPowerPackages.contains(packageName)) {
                                                    SmartLog.v("DGMC::AccelerateSmartInterface",
                                                            "Skip allowPower app: "
                                                                    + packageName);
                                                    continue;
                                                }
                                                String wallpaperPackageName =
                                                        BatteryUtils.getWallpaperPackage(context);
                                                // This is a substring test on the wallpaper package
                                                // string, so any package whose name is contained in
                                                // it is skipped.
                                                if (wallpaperPackageName != null && wallpaperPackageName.contains(packageName)) {
                                                    SmartLog.v("DGMC::AccelerateSmartInterface",
                                                            "Skip wallpaper app: "
                                                                    + packageName);
                                                    continue;
                                                }
                                                // A package that appears as a value in the active
                                                // media map counts as playing audio and is kept
                                                // running.
                                                Map audioPlayingList =
                                                        BatteryUtils.getActiveMediaList(context, 1);
                                                if (audioPlayingList != null && audioPlayingList.containsValue(packageName)) {
                                                    SmartLog.v("DGMC::AccelerateSmartInterface",
                                                            "Skip audio running app: "
                                                                    + packageName);
                                                    continue;
                                                }
                                                if (packageName != null) {
                                                    // The health-app list is read from a string-array
                                                    // resource on first use and cached in
                                                    // WhiteListParser.healthApps for later runs.
                                                    if (WhiteListParser.healthApps == null) {
                                                        WhiteListParser.healthApps = context.getResources().getStringArray(2130903047);
                                                    }
                                                    String[] healthApps = WhiteListParser.healthApps;
                                                    if (healthApps != null) {
                                                        for (String healthApp : healthApps) {
                                                            if (healthApp.equals(packageName)) {
                                                                SmartLog.v("DGMC::AccelerateSmartInterface",
                                                                        "Skip isHealthApp: ".concat(packageName));
                                                                continue nextApp;
                                                            }
                                                        }
                                                    }
                                                }
                                                // Example: a config value "pkg.a,pkg.b" splits into
                                                // two names, and a system package named pkg.c is
                                                // skipped. When the value is empty, every system
                                                // package is skipped.
                                                if (systemFlag == 1) {
                                                    String stringProp =
                                                            MelriNiaConfig.getStringParameter("config_bc_manage_system_apps");
                                                    String[] systemApps;
                                                    if (!TextUtils.isEmpty(stringProp)) {
                                                        systemApps = stringProp.split(",");
                                                    } else {
                                                        systemApps = null;
                                                    }
                                                    // System apps are only cleaned when the configuration lists them.
                                                    if (systemApps == null || !Arrays.asList(systemApps).contains(packageName)) {
                                                        SmartLog.v("DGMC::AccelerateSmartInterface",
                                                                "Skip system app: " + packageName);
                                                        continue;
                                                    }
                                                }
                                                // Only packages that pass every check reach this
                                                // line. The key includes the uid, so the same
                                                // package under two uids gives two separate entries.
                                                packagesToStop.put(key, packageName);
                                            }
                                        }
                                        // An empty map is logged and then reaches the shared "No
                                        // app has been cleaned" message. A non-empty map
                                        // force-stops all listed packages in one call and breaks
                                        // out before that message.
                                        if (packagesToStop.size() == 0) {
                                            SmartLog.w("DGMC::AccelerateSmartInterface",
                                                    "smart acme accelerate exit for no app to clean!");
                                        } else {
                                            MelriNiaHelper.forceStopPackages(context,
                                                    packagesToStop);
                                            // The saved-minutes figure is read back from
                                            // preferences only for this log line.
                                            SmartLog.w("DGMC::AccelerateSmartCleanReceiver",
                                                    "call OpRecordUtil.saveOpRecord after smart memory clean finished saved "
                                                            + context.getSharedPreferences("accelerate",
                                                            4).getInt("accelerate_smart_memory_clean_saved_time_latest",
                                                            0)
                                                            + " minutes.");
                                            break;
                                        }
                                    } else {
                                        SmartLog.w("DGMC::AccelerateSmartInterface",
                                                "Smart acme accelerate exit for Screen status ON");
                                    }
                                    SmartLog.w("DGMC::AccelerateSmartCleanReceiver",
                                            "No app has been cleaned!");
                                    break;
                                }
                            } else {
                                SmartLog.w("DGMC::AccelerateSmartCleanReceiver",
                                        "Smart memory clean quit for screen status on!");
                                break;
                            }
                        }
                    }
                    // Runs the normal clean alarm armed at SCREEN_OFF. It is skipped when a
                    // display with flag bit 64 or type 3 is present, when the screen is on, or
                    // when the last clean was too recent.
                    case "com.motorola.melrinia.SMART_NORMAL_CLEAR_ALARM_BROADCAST_ACTION": {
                        SmartLog.w("DGMC::AccelerateSmartCleanReceiver",
                                "Enter the auto-cleanup memory logic.");
                        if (BatteryUtils.displayManager == null) {
                            BatteryUtils.displayManager =
                                    (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                        }
                        Display[] displays =
                                BatteryUtils.displayManager.getDisplays();
                        SmartLog.w("DGMC::AccelerateUtils",
                                "displays.length : " + displays.length);
                        int displayCount = displays.length;
                        int displayIndex = 0;
                        boolean isExternalDisplay = false;
                        // Stops at the first display with flag bit 64 set or type 3. If no display
                        // matches, isExternalDisplay stays false.
                        while (true) {
                            if (displayIndex < displayCount) {
                                Display next = displays[displayIndex];
                                SmartLog.w("DGMC::AccelerateUtils",
                                        "display.getDisplayId() : " + next.getDisplayId());
                                SmartLog.w("DGMC::AccelerateUtils",
                                        "display.getType() : " + next.getType());
                                if ((next.getFlags() & 64) != 0
                                        || next.getType() == 3) {
                                    isExternalDisplay = true;
                                    break;
                                } else {
                                    displayIndex++;
                                }
                            } else {
                                break;
                            }
                        }
                        SmartLog.d("DGMC::AccelerateSmartCleanReceiver",
                                "isExternalDisplay : " + isExternalDisplay);
                        if (isExternalDisplay) {
                            SmartLog.w("DGMC::AccelerateSmartCleanReceiver",
                                    "Smart memory is not cleaned when connecting to external display or wifi projection!");
                            break;
                        } else {
                            PowerManager powerManager =
                                    (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                            SmartLog.w("DGMC::AccelerateSmartCleanReceiver",
                                    "Screen current status: " + powerManager.isInteractive() + " isPowerSaveMode = "
                                            + powerManager.isPowerSaveMode());
                            if (powerManager.isInteractive()) {
                                SmartLog.w("DGMC::AccelerateSmartCleanReceiver",
                                        "Smart memory clean quit for Screen Status ON or Not In PowerSaver Mode!");
                                break;
                            } else {
                                // Example: with runningIntervalTimeCheckInMinutes at 30, the
                                // threshold is 1,800,000 ms, so a stored flag 20 minutes old fails
                                // and one 40 minutes old passes. The default of 0 lets a first run
                                // pass. Because of abs, a stored time in the future is also
                                // measured by its distance from now.
                                boolean checkSmartCleanTimeInterval = Math.abs(System.currentTimeMillis() - context.getSharedPreferences("accelerate", 4).getLong("accelerate_smart_memory_clean_daytime_flag", 0L)) >= ((long) MelriNiaUtils.powerSaveHelper.runningIntervalTimeCheckInMinutes) * 60000L;
                                SmartLog.w("DGMC::AccelerateSmartCleanReceiver",
                                        "checkSmartCleanTimeInterval : "
                                                + checkSmartCleanTimeInterval);
                                if (!checkSmartCleanTimeInterval) {
                                    SmartLog.w("DGMC::AccelerateSmartCleanReceiver",
                                            "Smart memory clean quit too short interval time from last running!");
                                    break;
                                } else {
                                    // Checks the screen state a second time, right before
                                    // cleaning, after the preference read and the logging.
                                    if (powerManager.isInteractive()) {
                                        SmartLog.w("DGMC::AccelerateSmartCleanReceiver",
                                                "Check again, Smart memory clean quit for Screen Status ON or Not In PowerSaver Mode!");
                                        break;
                                    } else {
                                        // performSmartPhoneAcceleration reports whether anything
                                        // was cleaned; only the log message that follows depends
                                        // on the result.
                                        boolean performSmartCleanSuccess = MelriNiaUtils.performSmartPhoneAcceleration(context);
                                        if (!performSmartCleanSuccess) {
                                            SmartLog.w("DGMC::AccelerateSmartCleanReceiver",
                                                    "No app has been cleaned!");
                                            break;
                                        } else {
                                            SmartLog.w("DGMC::AccelerateSmartCleanReceiver",
                                                    "call OpRecordUtil.saveOpRecord after smart memory clean finished saved "
                                                            + context.getSharedPreferences("accelerate",
                                                            4).getInt("accelerate_smart_memory_clean_saved_time_latest",
                                                            0)
                                                            + " minutes.");
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Logs each power-save change and, when power save is turned off while
                    // unplugged, turns night mode off.
                    case "android.os.action.POWER_SAVE_MODE_CHANGED": {
                        PowerManager powerManager =
                                (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        SmartLog.d("DGMC::AccelerateSmartCleanReceiver",
                                "PerformPowerSaveModeChange isPowerSaveMode: "
                                        + powerManager.isPowerSaveMode() + " is Charging: " + BatteryUtils.isPluggedIn(context));
                        BatterySleepManager nightAppHelper = PowerSettings.defaults;
                        String state = "PowerSaveMode is "
                                .concat(powerManager.isPowerSaveMode() ? "turn on" : "turn off");
                        // When the battery saver feature is supported, each change is added to
                        // batter_saver_change_log with its time. Once the count is above 10,000
                        // rows, reduceChangeLog is called. A failing count query is logged and
                        // does not stop the rest of this case.
                        if (BatterySaverFeature.supported) {
                            BatteryDataHelper batteryDataHelper = BatteryDataHelper.getInstance(nightAppHelper.context);
                            ContentValues values = new ContentValues();
                            values.put("state", state);
                            values.put("add_time", Long.valueOf(System.currentTimeMillis()));
                            MelriNiaDbHelper.getDbHelper((Context) batteryDataHelper.target).getDatabase(true)
                                    .insert("batter_saver_change_log", null, values);
                            SQLiteDatabase database = MelriNiaDbHelper.getDbHelper((Context) batteryDataHelper.target).getDatabase(false);
                            Cursor cursor = null;
                            try {
                                cursor = database.rawQuery("select count(*) from batter_saver_change_log", null);
                                // Checking moveToNext first means an empty result is never read.
                                // Using > means reduceChangeLog runs only from row 10,001 onward.
                                if (cursor != null && cursor.moveToNext() && cursor.getInt(0) > 10000) {
                                    batteryDataHelper.reduceChangeLog();
                                }
                            } catch (Exception e) {
                                SmartLog.e("SmartBackgroundData",
                                        "halfReduceRecord error " + e.getMessage());
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                        // Leaving power save while unplugged turns night mode off, both in memory
                        // and in the battery_mid_night_take_effect preference. Leaving it while
                        // charging keeps both as they are.
                        if (!powerManager.isPowerSaveMode() && !BatteryUtils.isPluggedIn(context)) {
                            BatterySleepManager sleepSettings = PowerSettings.defaults;
                            sleepSettings.nightEnabled = false;
                            MelriNiaUtils.getAccelerateSharedPreferences(sleepSettings.context).edit()
                                    .putBoolean("battery_mid_night_take_effect", false).apply();
                        }
                        break;
                    }
                    // On unplug, either starts sleep mode or undoes the power save that night mode
                    // had switched on.
                    case "android.intent.action.ACTION_POWER_DISCONNECTED": {
                        PowerManager powerManager =
                                (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        BatterySleepManager nightAppHelper = PowerSettings.defaults;
                        boolean isInSleepModeTime = nightAppHelper.isInNightMode();
                        boolean enableDGMC = nightAppHelper.nightEnabled;
                        SmartLog.d("DGMC::AccelerateSmartCleanReceiver",
                                "power disconnected " + powerManager.isPowerSaveMode() + " screen on " + powerManager.isInteractive() + " isInSleepModeTime " + isInSleepModeTime + " isEnableBySleepMode " + enableDGMC);
                        // Unplugging inside the night window with the screen off starts sleep mode
                        // right away.
                        if (isInSleepModeTime && !powerManager.isInteractive()) {
                            MelriNiaReceiver.processStartSleepMode(context);
                            break;
                        } else {
                            // Otherwise, if night mode had been enabled, the
                            // sleep-mode-while-charging flag is cleared and power save is switched
                            // off. When night mode was not enabled, nothing changes.
                            if (enableDGMC) {
                                SmartLog.v("DGMC::AccelerateSmartCleanReceiver",
                                        "power disconnected disable power saver.");
                                MelriNiaUtils.getAccelerateSharedPreferences(nightAppHelper.context).edit().putBoolean("battery_sleep_mode_and_charging", false).apply();
                                MelriNiaUtils.setPowerSaveMode(context,
                                        false);
                                break;
                            }
                            break;
                        }
                    }
                }
                } finally {
                    // Runs for every action, including unmatched ones and ones that throw, so the
                    // caller's wake lock is released once the case has finished.
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
                return;
            }
        }
    }
}
