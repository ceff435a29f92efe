/*
 * Runs one of three background jobs for the battery care service, chosen by the mode given at
 * construction: 0 applies or undoes the extreme saver changes, 1 stamps the time of a full charge,
 * and any other value only asks the service to refresh its state. In mode 0 the service's
 * isExtremeSaverEnabled result decides the direction. Each setting changed on entry has its
 * earlier value or a marker stored in shared preferences, so that the exit pass puts back only
 * what this task itself turned off. Those settings are suspended apps, Wi-Fi and BLE scanning, the
 * work profile pause, screen timeout, tap and motion wake, and one entry in an actions content
 * provider. Every preference read or write here is preceded by a PreferenceUtils.init call on the
 * service or the app context.
 */
package battery.saver;

import app.melrinia.smartbackground.SmartBackgroundUtils;

import app.accelerate.util.BatteryUtils;

import app.accelerate.util.PreferenceUtils;

import app.accelerate.SmartLog;

import accelerate.MelriNiaUtils;

import z2.InstalledApp;

import app.common.ErrorLogger;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.motorola.android.provider.MotorolaSettings;
import com.motorola.melrinia.BaseApplication;
import com.motorola.melrinia.services.BatteryCareTaskService;
import com.motorola.internal.batterycare.MotoBatteryCareManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class BatterySaverTask implements Runnable {
    /**
     * Selects the branch in run(): 0 for the saver toggle, 1 for the full-charge stamp, any other
     * value for a plain refresh.
     */
    public final int mode;
    /**
     * Supplies the context, content resolver, saver flag and suspend and refresh calls that run()
     * uses.
     */
    public final BatteryCareTaskService service;

    public BatterySaverTask(BatteryCareTaskService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int intExtra;
        int i = this.mode;
        BatteryCareTaskService melriNiaTaskService = this.service;
        switch (i) {
            case 0:
                // Apply or restore the extreme battery saver settings
                int taskJobId = BatteryCareTaskService.jobId;
                melriNiaTaskService.getClass();
                // The foreground package is fetched before the loop so it can be left out of the
                // suspend list and the user's current app is not suspended.
                String topActivityPackage = BatteryUtils.getTopPackage(melriNiaTaskService);
                List<InstalledApp> queryAppUsage = SmartBackgroundUtils.queryAppUsage(2);
                String str = "handleSuspendedApps apps size = ";
                SmartLog.debug("BatteryCareTaskService", str + (queryAppUsage != null ? String.valueOf(queryAppUsage.size()) : "null"));
                // arrayList keeps each package name once, in first-seen order, and sb holds the
                // same names comma-joined so they can be stored as a single preference string.
                ArrayList arrayList = new ArrayList();
                StringBuilder sb = new StringBuilder();
                for (int index = 0; index < queryAppUsage.size(); index++) {
                    InstalledApp installedApp = queryAppUsage.get(index);
                    if (TextUtils.equals(topActivityPackage, installedApp.packageName)) {
                        SmartLog.debug("BatteryCareTaskService", "Ignore suspended the top package: " + topActivityPackage);
                    } else {
                        if (!arrayList.contains(installedApp.packageName)) {
                            arrayList.add(installedApp.packageName);
                            sb.append(installedApp.packageName);
                            // The separator is added unless the entry is the last one in the usage
                            // list. For example, usage [a, b, c] with b on top gives arrayList [a,
                            // c] and the string "a,c".
                            if (index < queryAppUsage.size() - 1) {
                                sb.append(",");
                            }
                        }
                    }
                }
                // Entering extreme mode: the joined list is saved before suspending, so the exit
                // pass can unsuspend these same packages even if app usage has changed by then.
                if (melriNiaTaskService.isExtremeSaverEnabled()) {
                    SmartLog.debug("BatteryCareTaskService", "Save last time suspend apps: " + ((Object) sb));
                    PreferenceUtils.init(melriNiaTaskService);
                    PreferenceUtils.putString2("extreme_battery_saver_not_essential_apps", sb.toString());
                    // true is passed on the entering path only; every exit call below passes
                    // false.
                    melriNiaTaskService.suspendApps((String[]) arrayList.toArray(new String[arrayList.size()]), true);
                } else {
                    PreferenceUtils.init(melriNiaTaskService);
                    // Exit path: the list stored by the entering pass is preferred. An empty value
                    // means nothing was stored or it was already cleared, and the current usage
                    // list is used instead.
                    String string = PreferenceUtils.prefs.getString("extreme_battery_saver_not_essential_apps", "");
                    SmartLog.debug("BatteryCareTaskService", "Get last time suspend apps: " + string);
                    if (!TextUtils.isEmpty(string)) {
                        // split(",") turns the stored "a,c" back into [a, c].
                        melriNiaTaskService.suspendApps(string.split(","), false);
                    } else {
                        melriNiaTaskService.suspendApps((String[]) arrayList.toArray(new String[arrayList.size()]), false);
                    }
                    PreferenceUtils.init(melriNiaTaskService);
                    // Clearing the stored list marks this restore as done, so a repeated exit pass
                    // falls back to the live list instead of replaying old names.
                    PreferenceUtils.putString2("extreme_battery_saver_not_essential_apps", "");
                }
                // State is refreshed before it is read again, so the settings steps below use
                // enableExtremeMode from the refreshed state rather than the earlier read that
                // chose the suspend direction.
                melriNiaTaskService.refreshState();
                boolean enableExtremeMode = melriNiaTaskService.isExtremeSaverEnabled();
                SmartLog.debug("BatteryCareTaskService", "handleBatterySaverChange " + enableExtremeMode);
                if (enableExtremeMode) {
                    PreferenceUtils.init(melriNiaTaskService);
                    boolean enableBefore = false;
                    // The secure setting records that extreme mode has been on at least once. A
                    // failed read is logged and treated as not-before, which leads to the write
                    // below.
                    try {
                        Context appContext = BaseApplication.getAppContext();
                        Objects.requireNonNull(appContext);
                        if (MotorolaSettings.Secure.getInt(appContext.getContentResolver(), "melrinia_extreme_saver_mode_enabled_before", 0) == 1) {
                            enableBefore = true;
                        }
                    } catch (Exception e) {
                        SmartLog.error("PreferenceUtils", e.getMessage());
                    }
                    SmartLog.i("BatteryCareTaskService", "enableBefore = " + enableBefore);
                    if (!enableBefore) {
                        PreferenceUtils.init(melriNiaTaskService);
                        Context appContext2 = BaseApplication.getAppContext();
                        Objects.requireNonNull(appContext2);
                        // The setting is only ever written as 1 in this method, never cleared.
                        MotorolaSettings.Secure.putInt(appContext2.getContentResolver(), "melrinia_extreme_saver_mode_enabled_before", 1);
                    } else {
                        SmartLog.i("BatteryCareTaskService", "enable extreme saver mode before, do nothing");
                    }
                }
                try {
                    // getInt without a default throws SettingNotFoundException when the key is
                    // absent. The catch then skips both the entering and the exit change for Wi-Fi
                    // scanning.
                    int wifiScan = Settings.Global.getInt(melriNiaTaskService.getContentResolver(), "wifi_scan_always_enabled");
                    // Only a value of 1 is switched off, and the preference flag records that this
                    // task did it. On exit the setting goes back to 1 only if that flag is set and
                    // the setting is still 0. A user who had it off beforehand, or switched it
                    // back on meanwhile, is left as they chose.
                    if (enableExtremeMode && wifiScan == 1) {
                        PreferenceUtils.init(melriNiaTaskService);
                        PreferenceUtils.putBoolean2("extreme_battery_saver_wifi", true);
                        Settings.Global.putInt(melriNiaTaskService.getContentResolver(), "wifi_scan_always_enabled", 0);
                    } else {
                        PreferenceUtils.init(melriNiaTaskService);
                        if (PreferenceUtils.prefs.getBoolean("extreme_battery_saver_wifi", false) && wifiScan == 0) {
                            PreferenceUtils.init(melriNiaTaskService);
                            PreferenceUtils.putBoolean2("extreme_battery_saver_wifi", false);
                            Settings.Global.putInt(melriNiaTaskService.getContentResolver(), "wifi_scan_always_enabled", 1);
                        }
                    }
                } catch (Settings.SettingNotFoundException e2) {
                    SmartLog.error("BatteryCareTaskService", "updateWifiScanning error: " + e2.getMessage());
                }
                try {
                    // Same scheme as Wi-Fi scanning above, with its own preference flag and its
                    // own catch, so a missing BLE key does not affect the Wi-Fi step.
                    int bleScan = Settings.Global.getInt(melriNiaTaskService.getContentResolver(), "ble_scan_always_enabled");
                    if (enableExtremeMode && bleScan == 1) {
                        PreferenceUtils.init(melriNiaTaskService);
                        PreferenceUtils.putBoolean2("extreme_battery_saver_ble", true);
                        Settings.Global.putInt(melriNiaTaskService.getContentResolver(), "ble_scan_always_enabled", 0);
                    } else {
                        PreferenceUtils.init(melriNiaTaskService);
                        if (PreferenceUtils.prefs.getBoolean("extreme_battery_saver_ble", false) && bleScan == 0) {
                            PreferenceUtils.init(melriNiaTaskService);
                            PreferenceUtils.putBoolean2("extreme_battery_saver_ble", false);
                            Settings.Global.putInt(melriNiaTaskService.getContentResolver(), "ble_scan_always_enabled", 1);
                        }
                    }
                } catch (Settings.SettingNotFoundException e3) {
                    SmartLog.error("BatteryCareTaskService", "updateBluetoothScanning error: " + e3.getMessage());
                }
                if (enableExtremeMode) {
                    boolean pauseWorkProfile = ((MotoBatteryCareManager) melriNiaTaskService.getSystemService(MelriNiaUtils.getMelriNiaServiceName())).pauseWorkProfile(true);
                    SmartLog.debug("BatteryCareTaskService", "updateWorkProfile enable work= " + pauseWorkProfile);
                    // The flag is stored only when pauseWorkProfile(true) reports success, so the
                    // exit branch unpauses only a profile this task paused.
                    if (pauseWorkProfile) {
                        PreferenceUtils.init(melriNiaTaskService);
                        PreferenceUtils.putBoolean2("extreme_battery_saver_work_file", true);
                    }
                } else {
                    PreferenceUtils.init(melriNiaTaskService);
                    boolean workPaused = PreferenceUtils.prefs.getBoolean("extreme_battery_saver_work_file", false);
                    SmartLog.debug("BatteryCareTaskService", "updateWorkProfile disable work= " + workPaused);
                    if (workPaused) {
                        MotoBatteryCareManager motoMelriNiaManager = (MotoBatteryCareManager) melriNiaTaskService.getSystemService(MelriNiaUtils.getMelriNiaServiceName());
                        PreferenceUtils.init(melriNiaTaskService);
                        // The flag is cleared before the unpause call, so a repeated exit pass
                        // does not unpause again.
                        PreferenceUtils.putBoolean2("extreme_battery_saver_work_file", false);
                        motoMelriNiaManager.pauseWorkProfile(false);
                    }
                }
                // Read with a 30000 ms default when unset.
                long screenOffTimeout = Settings.System.getLong(melriNiaTaskService.getContentResolver(), "screen_off_timeout", 30000L);
                if (enableExtremeMode) {
                    // Any value other than 15000 is replaced by 15000 and the old value saved. For
                    // example, 60000 is saved and the timeout becomes 15000. If the user already
                    // had 15000, nothing is saved and the exit pass restores nothing.
                    if (screenOffTimeout != 15000) {
                        Settings.System.putLong(melriNiaTaskService.getContentResolver(), "screen_off_timeout", 15000L);
                        PreferenceUtils.init(melriNiaTaskService);
                        PreferenceUtils.prefs.edit().putLong("extreme_battery_saver_screen_off_time", screenOffTimeout).apply();
                    }
                } else {
                    PreferenceUtils.init(melriNiaTaskService);
                    long savedTimeout = PreferenceUtils.prefs.getLong("extreme_battery_saver_screen_off_time", -1);
                    // -1 marks that nothing is saved. The saved value is restored only while the
                    // timeout is still 15000, so a timeout the user changed during extreme mode is
                    // kept.
                    if (savedTimeout != -1 && screenOffTimeout == 15000) {
                        Settings.System.putLong(melriNiaTaskService.getContentResolver(), "screen_off_timeout", savedTimeout);
                        PreferenceUtils.init(melriNiaTaskService);
                        PreferenceUtils.prefs.edit().putLong("extreme_battery_saver_screen_off_time", -1L).apply();
                    }
                }
                // Both read with a default of 1 when unset. Each is stored and set to 0 on entry
                // only if it is 1. On exit it goes back to 1 only when the stored value is 1 and
                // the setting is still 0, and the stored marker is then reset to -1.
                int tapToWake = MotorolaSettings.Secure.getInt(melriNiaTaskService.getContentResolver(), "is_tap_to_wake_enable", 1);
                int motionDetection = MotorolaSettings.Secure.getInt(melriNiaTaskService.getContentResolver(), "is_motion_detection_enable", 1);
                if (enableExtremeMode) {
                    if (tapToWake == 1) {
                        PreferenceUtils.init(melriNiaTaskService);
                        // putInt2 takes the value first and the key second.
                        PreferenceUtils.putInt2(tapToWake, "extreme_battery_saver_tab_mode");
                        MotorolaSettings.Secure.putInt(melriNiaTaskService.getContentResolver(), "is_tap_to_wake_enable", 0);
                    }
                    if (motionDetection == 1) {
                        PreferenceUtils.init(melriNiaTaskService);
                        PreferenceUtils.putInt2(motionDetection, "extreme_battery_saver_motion_mode");
                        MotorolaSettings.Secure.putInt(melriNiaTaskService.getContentResolver(), "is_motion_detection_enable", 0);
                    }
                } else {
                    PreferenceUtils.init(melriNiaTaskService);
                    if (PreferenceUtils.prefs.getInt("extreme_battery_saver_tab_mode", -1) == 1 && tapToWake == 0) {
                        PreferenceUtils.init(melriNiaTaskService);
                        PreferenceUtils.putInt2(-1, "extreme_battery_saver_tab_mode");
                        MotorolaSettings.Secure.putInt(melriNiaTaskService.getContentResolver(), "is_tap_to_wake_enable", 1);
                    }
                    PreferenceUtils.init(melriNiaTaskService);
                    if (PreferenceUtils.prefs.getInt("extreme_battery_saver_motion_mode", -1) == 1 && motionDetection == 0) {
                        PreferenceUtils.init(melriNiaTaskService);
                        PreferenceUtils.putInt2(-1, "extreme_battery_saver_motion_mode");
                        MotorolaSettings.Secure.putInt(melriNiaTaskService.getContentResolver(), "is_motion_detection_enable", 1);
                    }
                }
                SmartLog.debug("BatteryCareTaskService", "updateMotoActions enable: " + enableExtremeMode);
                if (enableExtremeMode) {
                    // The flag is set before the provider update and reset if the update throws,
                    // so a disable that failed is not later undone. intExtra takes the number of
                    // rows changed, or 0 when nothing was updated.
                    if (melriNiaTaskService.isMotoActionsEnabled()) {
                        try {
                            PreferenceUtils.init(melriNiaTaskService);
                            PreferenceUtils.putBoolean2("extreme_battery_saver_moto_actions", true);
                            Uri uri = Uri.parse("content://com.motorola.actions.settings.provider/actionscontainer/flash_on_chop");
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("ENABLED", Boolean.FALSE);
                            // ContentResolver.update returns the number of rows changed. Only a
                            // count of exactly 1 is logged as success below.
                            intExtra = melriNiaTaskService.getContentResolver().update(uri, contentValues, null, null);
                        } catch (Exception e4) {
                            PreferenceUtils.init(melriNiaTaskService);
                            PreferenceUtils.putBoolean2("extreme_battery_saver_moto_actions", false);
                            ErrorLogger.logError(e4, new StringBuilder("Error changing MotoActions "), "BatteryCareTaskService");
                            intExtra = 0;
                        }
                    } else {
                        intExtra = 0;
                    }
                } else {
                    PreferenceUtils.init(melriNiaTaskService);
                    // Re-enabling happens only if this task recorded disabling the entry and
                    // isMotoActionsEnabled now reports it off.
                    if (!PreferenceUtils.prefs.getBoolean("extreme_battery_saver_moto_actions", false) || melriNiaTaskService.isMotoActionsEnabled()) {
                        intExtra = 0;
                    } else {
                        try {
                            Uri uri2 = Uri.parse("content://com.motorola.actions.settings.provider/actionscontainer/flash_on_chop");
                            ContentValues contentValues2 = new ContentValues();
                            contentValues2.put("ENABLED", Boolean.TRUE);
                            intExtra = melriNiaTaskService.getContentResolver().update(uri2, contentValues2, null, null);
                        } catch (Exception e5) {
                            ErrorLogger.logError(e5, new StringBuilder("Error changing MotoActions "), "BatteryCareTaskService");
                            intExtra = 0;
                        }
                    }
                    PreferenceUtils.init(melriNiaTaskService);
                    // The flag is cleared on every exit pass, including when the update was
                    // skipped or threw.
                    PreferenceUtils.putBoolean2("extreme_battery_saver_moto_actions", false);
                }
                // Both paths return; the check only decides whether success is logged.
                if (intExtra == 1) {
                    SmartLog.i("BatteryCareTaskService", "MotoAction state changed to:" + enableExtremeMode + " with success.");
                    return;
                }
                return;
            case 1:
                // Record the time of the last full charge
                int chargeJobId = BatteryCareTaskService.jobId;
                melriNiaTaskService.getClass();
                // The application context is used for the battery query and the preference write.
                // When it is null the branch does nothing.
                Context appContext3 = BaseApplication.getAppContext();
                if (appContext3 != null) {
                    // Passing a null receiver for BATTERY_CHANGED returns the current sticky
                    // battery intent without registering a listener. A null intent gives 0 and a
                    // missing level extra gives -1, and neither stamps the time.
                    Intent registerReceiver = BaseApplication.getAppContext().registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
                    if (registerReceiver != null) {
                        intExtra = registerReceiver.getIntExtra("level", -1);
                    } else {
                        intExtra = 0;
                    }
                    // Only a raw level of exactly 100 stamps the time, in wall-clock milliseconds.
                    // The level is not divided by the scale extra first.
                    if (intExtra == 100) {
                        PreferenceUtils.init(appContext3);
                        long currentTimeMillis = System.currentTimeMillis();
                        PreferenceUtils.prefs.edit().putLong("battery_last_full_charge_time", currentTimeMillis).apply();
                        return;
                    }
                    return;
                }
                return;
            default:
                int refreshJobId = BatteryCareTaskService.jobId;
                // Any mode other than 0 or 1 only refreshes the service state.
                melriNiaTaskService.refreshState();
                return;
        }
    }
}
