package app.accelerate.sleep;

import android.content.Context;

import app.accelerate.util.PreferenceUtils;
import app.battery3.BatteryStateKeys;

/**
 * A time of day "H:M" (no zero padding) of the sleep-mode window. The begin and end are stored in
 * the preferences battery_sleep_mode_begin_time and battery_sleep_mode_end_time; unset, they are
 * BatteryStateKeys.defaultSleepBegin and defaultSleepEnd.
 */
public final class SleepModeTime {
    public final int hour;
    public final int minute;

    public SleepModeTime(String time) {
        String[] parts = time.split(":");
        this.hour = Integer.parseInt(parts[0].trim());
        this.minute = Integer.parseInt(parts[1].trim());
    }

    public static SleepModeTime getBegin(Context context) {
        PreferenceUtils.init(context);
        String value = PreferenceUtils.prefs.getString("battery_sleep_mode_begin_time", null);
        return value == null ? BatteryStateKeys.defaultSleepBegin : new SleepModeTime(value);
    }

    public static SleepModeTime getEnd(Context context) {
        PreferenceUtils.init(context);
        String value = PreferenceUtils.prefs.getString("battery_sleep_mode_end_time", null);
        return value == null ? BatteryStateKeys.defaultSleepEnd : new SleepModeTime(value);
    }

    @Override
    public String toString() {
        return hour + ":" + minute;
    }
}
