/*
 * Reads and writes battery-care settings kept in two stores: a multi-process SharedPreferences
 * file and secure system settings. Each switch getter reads an integer secure setting and reports
 * true only when it equals 1, and some also require a system feature flag. A setting that does not
 * exist is logged and read as false. Preference-backed values and their provider calls must agree
 * on keys and method names, or the main process and other processes will see different answers.
 */
package app.accelerate.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.accelerate.SmartLog;
import app.melrinia.util.MelriNiaHelper;
import com.motorola.android.provider.MotorolaSettings;
import com.motorola.melrinia.BaseApplication;
import com.motorola.melrinia.provider.MelriNiaProvider;

/**
 * Every accessor uses prefs, so init must run before any of them. In the main process the
 * preferences are used directly. Other processes go through MelriNiaProvider calls instead.
 */
public final class PreferenceUtils {
    /**
     * Assigned only by init; until then it is null, so any accessor that reaches it throws
     * NullPointerException.
     */
    public static SharedPreferences prefs;

    /**
     * Writes the switch as 1 or 0, clears the consent requirement, then records that the user made
     * a choice. That user_option mark goes to local preferences in the main process and to the
     * provider from any other process.
     */
    public static void setSmartBackgroundEnabled(boolean switchValue) {
        Context context = BaseApplication.getAppContext();

        ContentResolver cr = context.getContentResolver();
        MotorolaSettings.Secure.putInt(cr,
                "melrinia_smartbackground_switch",
                switchValue ? 1 : 0);
        setRequireUserAgree(false);
        SmartLog.warn("PreferenceUtils", "enableSmartBackground " + switchValue);

        if (BatteryUtils.isMainProcess()) {
            prefs.edit().putBoolean("user_option", true).apply();
        } else {
            cr.call(MelriNiaProvider.CONTENT_URI,
                    "method_mark_user_option", null, null);
        }
    }

    /**
     * Opens the file through the application context, so the stored preferences do not keep the
     * caller's context. The returned instance carries no state, because every member is static.
     */
    public static PreferenceUtils init(Context context) {
        prefs = context.getApplicationContext()
                .getSharedPreferences("com.motorola.battery_care_preferences",
                        Context.MODE_MULTI_PROCESS);
        return new PreferenceUtils();
    }

    public static long getBatteryLastFullChargeTime() {
        // -1 means no recorded time. It is also what callers get when the provider call returns a
        // null bundle or the bundle has no time key.
        long result = -1;
        if (BatteryUtils.isMainProcess()) {
            result = prefs.getLong("battery_last_full_charge_time", -1);
        } else {
            Bundle bundle = BaseApplication.getAppContext().getContentResolver()
                    .call(MelriNiaProvider.CONTENT_URI,
                            "method_battery_last_full_charge_time",
                            null, null);
            if (bundle != null) {
                result = bundle.getLong("time", -1);
            }
        }
        return result;
    }

    /**
     * Any stored value other than 1 counts as off, and so does a setting that does not exist,
     * after a log entry.
     */
    public static boolean isExtremeBatterySaverEnabled() {
        boolean isEnabled = false;
        try {
            Context context = BaseApplication.getAppContext();
            int setVal = MotorolaSettings.Secure.getInt(context.getContentResolver(),
                    "melrinia_extreme_battery_saver_switch");
            isEnabled = (setVal == 1);
        } catch (MotorolaSettings.SettingNotFoundException e) {
            SmartLog.e2("PreferenceUtils", e.getMessage());
        }
        return isEnabled;
    }

    /**
     * For example, a stored 1 with feature_smart_background_enable false still reports off, so
     * setSmartBackgroundEnabled(true) alone does not make this return true.
     */
    public static boolean isSmartBackgroundEnabled() {
        boolean isEnabled = false;
        try {
            Context context = BaseApplication.getAppContext();
            int setVal = MotorolaSettings.Secure.getInt(context.getContentResolver(),
                    "melrinia_smartbackground_switch");

            // The feature flag is only consulted when the switch is on
            isEnabled = (setVal == 1 && MelriNiaHelper.getSystemResourceBoolean(
                    "feature_smart_background_enable"));
        } catch (MotorolaSettings.SettingNotFoundException e) {
            SmartLog.e2("PreferenceUtils", e.getMessage());
        }
        return isEnabled;
    }

    /**
     * Uses the same two conditions as the smart background check, but with the sleep mode setting
     * and its own feature flag.
     */
    public static boolean isSleepModeEnabled() {
        boolean isEnabled = false;
        try {
            Context context = BaseApplication.getAppContext();
            int setVal = MotorolaSettings.Secure.getInt(context.getContentResolver(),
                    "melrinia_sleep_mode_switch");

            isEnabled = (setVal == 1 && MelriNiaHelper.getSystemResourceBoolean(
                    "feature_sleep_mode_enable"));
        } catch (MotorolaSettings.SettingNotFoundException e) {
            SmartLog.e2("PreferenceUtils", e.getMessage());
        }
        return isEnabled;
    }

    public static boolean isTurnOff5gEnabled() {
        boolean isEnabled = false;
        try {
            Context context = BaseApplication.getAppContext();
            int setVal = MotorolaSettings.Secure.getInt(context.getContentResolver(),
                    "melrinia_turn_off_5g_switch");
            isEnabled = (setVal == 1);
        } catch (MotorolaSettings.SettingNotFoundException e) {
            SmartLog.e2("PreferenceUtils", e.getMessage());
        }
        return isEnabled;
    }

    /**
     * Same rule as the other switches: on only when the setting equals 1.
     */
    public static boolean isAdaptivePerformanceEnabled() {
        boolean isEnabled = false;
        try {
            Context context = BaseApplication.getAppContext();
            int setVal = MotorolaSettings.Secure.getInt(context.getContentResolver(),
                    "melrinia_adaptive_performance_switch");
            isEnabled = (setVal == 1);
        } catch (MotorolaSettings.SettingNotFoundException e) {
            SmartLog.e2("PreferenceUtils", e.getMessage());
        }
        return isEnabled;
    }

    /**
     * Unlike the getters, these writers always use local preferences whatever the process. apply
     * updates memory at once and writes to disk asynchronously.
     */
    public static void putBoolean2(String key, boolean val) {
        prefs.edit().putBoolean(key, val).apply();
    }

    /**
     * Takes the value before the key, the reverse of the other two writers.
     */
    public static void putInt2(int value, String key) {
        prefs.edit().putInt(key, value).apply();
    }

    public static void putString2(String key, String val) {
        prefs.edit().putString(key, val).apply();
    }

    /**
     * Defaults to true when nothing is stored, so consent stays required until
     * setRequireUserAgree(false) runs.
     */
    public static boolean getRequireUserAgree() {
        if (BatteryUtils.isMainProcess()) {
            return prefs.getBoolean("require_user_agree", true);
        } else {
            ContentResolver contentResolver = BaseApplication.getAppContext().getContentResolver();
            Bundle bundle = new Bundle();
            // The type entry tells the provider to read rather than write, and the answer comes
            // back under the requireUserAgree key.
            bundle.putString("type", "get");
            Bundle result = contentResolver.call(MelriNiaProvider.CONTENT_URI,
                    "require_user_agree", null, bundle);
            return result.getBoolean("requireUserAgree");
        }
    }

    /**
     * Mirrors getRequireUserAgree: it writes the same key locally in the main process, and
     * otherwise sends a put request carrying the new value.
     */
    public static void setRequireUserAgree(boolean requireUserAgree) {
        if (BatteryUtils.isMainProcess()) {
            prefs.edit().putBoolean("require_user_agree", requireUserAgree)
                    .apply();
        } else {
            ContentResolver contentResolver = BaseApplication.getAppContext().getContentResolver();
            Bundle bundle = new Bundle();
            bundle.putString("type", "put");
            bundle.putBoolean("requireUserAgree", requireUserAgree);
            contentResolver.call(MelriNiaProvider.CONTENT_URI,
                    "require_user_agree", null, bundle);
        }
    }
}
