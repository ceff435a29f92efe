/*
 * Formats a battery-saver change log read from SQLite, decides whether the current clock time
 * falls inside the configured night window, and saves sleep-mode switches to shared preferences.
 * Every method reads the public context field, so it must be set before any call. No constructor
 * sets the four flag fields, and of the methods here only setSleepModeEnabled writes one of them.
 */
package app.accelerate.sleep;

import accelerate.MelriNiaUtils;

import app.accelerate.SmartLog;
import app.accelerate.store.MelriNiaDbHelper;
import app.accelerate.store.BatteryDataHelper;
import app.accelerate.store.ChangeLogEntry;
import app.accelerate.util.BatteryUtils;
import app.accelerate.util.PreferenceUtils;

import app.common.ErrorLogger;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public final class BatterySleepManager {
    /**
     * Every method uses this for the database, preferences and time settings, so it must be
     * assigned before any call.
     */
    public Context context;

    public boolean sleepEnabled;
    public boolean chargingEnabled;
    public boolean nightEnabled;
    public boolean sleepModeOn;

    /**
     * Reads every row of batter_saver_change_log as it comes from the cursor and formats each as
     * "formatted time : state". It then reverses the list, so the row read last comes first. An
     * empty table gives an empty list.
     */
    public final ArrayList getChangeLog() {
        ArrayList changeLog = new ArrayList();

        BatteryDataHelper dataHelper = BatteryDataHelper.getInstance(this.context);
        dataHelper.getClass();
        ArrayList list = new ArrayList();
        SQLiteDatabase database = MelriNiaDbHelper.getInstance((Context) dataHelper.target).getDatabase(false);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from batter_saver_change_log", null);
            while (cursor.moveToNext()) {
                ChangeLogEntry changeLogEntry = new ChangeLogEntry();
                changeLogEntry.state = cursor.getString(cursor.getColumnIndexOrThrow("state"));
                changeLogEntry.addTime = cursor.getLong(cursor.getColumnIndexOrThrow("add_time"));
                list.add(changeLogEntry);
            }
        } catch (Exception e) {
            // a failed query leaves the entries read so far
        } catch (Throwable th) {
            // A non-Exception throwable closes the cursor here and is rethrown. An Exception
            // instead falls through to the close below, so either way the cursor is closed once.
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        if (cursor != null) {
            cursor.close();
        }
        for (ChangeLogEntry entry : (ArrayList<ChangeLogEntry>) list) {
            changeLog.add(BatteryUtils.formatTime(entry.addTime) + " : " + entry.state);
        }
        // The query has no ORDER BY, so reversing only flips the order in which the cursor
        // returned the rows.
        Collections.reverse(changeLog);
        return changeLog;
    }

    /**
     * Returns false when the sleep-mode preference is off or when begin and end are the same
     * minute. Otherwise it compares (hour, minute) pairs with begin inclusive and end exclusive.
     * Example with begin 22:00 and end 06:00: begin is greater than end, so 23:30 is inside
     * because it is at or after begin, 05:59 is inside because it is before end, and 06:00 is
     * outside.
     */
    public final boolean isInNightMode() {
        SleepModeTime begin = SleepModeTime.getBegin(this.context);
        SleepModeTime end = SleepModeTime.getEnd(this.context);
        // The static preference check below runs only after init has been given this context.
        PreferenceUtils.init(this.context);
        if (PreferenceUtils.isSleepModeEnabled()) {
            int beginHour = begin.hour;
            int endHour = end.hour;
            Calendar calendar = Calendar.getInstance();
            // Field 11 is Calendar.HOUR_OF_DAY (0 to 23) and field 12 is Calendar.MINUTE, both in
            // the device's default time zone.
            int calendarHour = calendar.get(11);
            int calendarMinute = calendar.get(12);
            StringBuilder builder = ErrorLogger.startMessage(beginHour, "isInNight, beginHour : ", " , beginMinute : ");
            int beginMinute = begin.minute;
            SmartLog.i("DGMC::AccelerateUtils", builder.append(beginMinute).toString());
            int endMinute = end.minute;
            SmartLog.i("DGMC::AccelerateUtils", "isInNight, endHour : " + endHour + " , endMinute : " + endMinute);
            int comparePair = BatteryUtils.comparePair(beginHour, beginMinute, endHour, endMinute);
            // A begin equal to end makes an empty window, so control reaches the final false.
            if (comparePair != 0) {
                if (BatteryUtils.comparePair(beginHour, beginMinute, endHour, endMinute) < 0) {
                    // the night range lies within one day
                    return BatteryUtils.comparePair(beginHour, beginMinute, calendarHour, calendarMinute) <= 0 && BatteryUtils.comparePair(calendarHour, calendarMinute, endHour, endMinute) < 0;
                }
                if (BatteryUtils.comparePair(beginHour, beginMinute, endHour, endMinute) > 0) {
                    // the night range crosses midnight
                    return BatteryUtils.comparePair(beginHour, beginMinute, calendarHour, calendarMinute) <= 0 || BatteryUtils.comparePair(calendarHour, calendarMinute, endHour, endMinute) < 0;
                }
            }
        }
        return false;
    }

    /**
     * Writes two preferences with separate apply() calls. The combined "and charging" flag is true
     * only when sleep mode is turned on and BatteryUtils reports the device plugged in. A null
     * argument throws on the first unboxing, before any field or preference changes.
     */
    public final void setSleepModeEnabled(Boolean sleepModeOn) {
        this.sleepModeOn = sleepModeOn.booleanValue();
        boolean isPluggedIn;
        // When sleep mode is turned off, the charger is not queried and the combined flag is
        // written as false.
        if (sleepModeOn.booleanValue()) {
            isPluggedIn = BatteryUtils.isPluggedIn(this.context);
        } else {
            isPluggedIn = sleepModeOn.booleanValue();
        }
        MelriNiaUtils.getAccelerateSharedPreferences(this.context).edit().putBoolean("battery_sleep_mode_and_charging", isPluggedIn).apply();
        Context context = this.context;
        boolean booleanValue = sleepModeOn.booleanValue();
        MelriNiaUtils.getAccelerateSharedPreferences(context).edit().putBoolean("battery_sleep_mode_on_off", booleanValue).apply();
    }
}
