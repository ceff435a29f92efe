/*
 * Turns an hourly battery analysis result into per-app actions and records each outcome through
 * BatteryDataHelper. The constructor wires a settings observer, a service connection and a
 * listener to this controller, and fills the shared PowerStateHolder.INSTANCE with the app context
 * and power manager. initialize() then enables or disables the background settings screen, starts
 * a handler thread, binds BatteryPerformanceService and registers for two secure-setting changes.
 * handleHourlyResult() may trigger a periodic data report, then walks the abnormal apps, skips
 * protected ones and otherwise posts a notification, applies a temporary restriction or applies a
 * lasting one. Shared preferences hold the report timestamp and the notification count and last
 * time between calls.
 */
package app.battery3;

import app.accelerate.config.WhiteListParser;
import app.accelerate.config.WhiteListStore;
import app.accelerate.store.BatteryDataHelper;

import app.accelerate.util.PreferenceUtils;

import app.accelerate.SmartLog;

import accelerate.MelriNiaUtils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.os.UserHandle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.accelerate.util.BatteryUtils;
import app.accelerate.util.LauncherFavorites;
import app.melrinia.util.MelriNiaHelper;
import app.battery2.AbnormalFlag;
import app.battery2.HourlyResult;
import battery.MelriNiaConfig;
import observer.SettingsObserver;
import power.PowerState;
import report.ReportBuilder;
import state.PowerStateHolder;

import com.motorola.android.provider.MotorolaSettings;
import com.motorola.melrinia.BaseApplication;
import com.motorola.melrinia.services.FeatureDiscoveryNotificationService;
import com.motorola.melrinia.smartbackground.activity.BackgroundSettingActivity;
import com.motorola.internal.batterycare.MotoBatteryCareManager;
import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo;
import com.motorola.mya.performance.service.battery.BatteryPerformanceService;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Only one controller's state is held here; handleHourlyResult and initialize both read the
 * context captured at construction.
 */
public final class SmartBackgroundController {
    /**
     * Stays null until initialize() starts the "SmartBackgroundController" handler thread and
     * wraps its looper.
     */
    public Handler handler;
    public final BatteryServiceConnection connection;
    public final Context context;
    /**
     * Built around this controller in the constructor; nothing in this class calls it afterwards.
     */
    public final BatteryListenerStub listener;
    /**
     * May be null; every restriction path checks it first, and an app that needs it is then left
     * unrestricted or skipped.
     */
    public final MotoBatteryCareManager melriNiaManager;
    public final SettingsObserver settingsObserver;
    /**
     * Refreshed at the start of each handleHourlyResult call that has abnormal apps, so the
     * wallpaper skip uses the current wallpaper owner.
     */
    public String wallpaperPackage = null;
    /**
     * Null until bindPerformanceService runs; it then points at the same object as connection,
     * whether or not the bind succeeds.
     */
    public BatteryServiceConnection serviceConnection = null;

    /**
     * The settings observer posts on the main looper, while the handler thread is created later in
     * initialize().
     */
    public SmartBackgroundController() {
        SettingsObserver observer = new SettingsObserver(this, new Handler(Looper.getMainLooper()), 3);
        this.settingsObserver = observer;
        this.connection = new BatteryServiceConnection(this);
        this.listener = new BatteryListenerStub(this);
        Context context = BaseApplication.getAppContext();
        this.context = context;
        // PowerStateHolder.INSTANCE is shared state, so creating a second controller overwrites
        // its context and power manager.
        PowerState powerState = PowerStateHolder.INSTANCE;
        powerState.context = context;
        powerState.powerManager = (PowerManager) context.getSystemService("power");
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        // getSystemService returns null for an unregistered name, and later code checks
        // melriNiaManager for null before using it.
        this.melriNiaManager = (MotoBatteryCareManager) context.getSystemService(MelriNiaUtils.getMelriNiaServiceName());
    }

    /**
     * The pattern "#.00" always prints exactly two decimals but no leading zero, and the decimal
     * separator is forced to '.' whatever the locale. For example, 1.234 becomes "1.23" and 0.5
     * becomes ".50".
     */
    public static String formatTwoDecimals(double value) {
        DecimalFormat df = new DecimalFormat("#.00");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);
        return df.format(value);
    }

    /**
     * Binds with flag 1 (BIND_AUTO_CREATE), so the service is created if needed. A false return
     * from bindService is only logged and is not retried.
     */
    public final void bindPerformanceService(Context context) {
        Intent intent = new Intent(context, BatteryPerformanceService.class);
        intent.setAction("com.motorola.melrinia.performance.BIND_BATTERY_MANAGER");
        SmartLog.debug("SmartBackgroundController", "start bind BatteryPerformanceService");
        // The field is assigned before the bind call, so it holds the connection even when binding
        // fails.
        this.serviceConnection = this.connection;
        if (context.bindService(intent, this.serviceConnection, 1)) {
            return;
        }
        SmartLog.debug("SmartBackgroundController", "bind BatteryPerformanceService error");
    }

    /**
     * The per-app loop is reached only when the result is non-null and abnormalApps is non-empty.
     * The report check runs once per call, before any app is handled.
     */
    public final void handleHourlyResult(HourlyResult result) {
        if (result == null) {
            SmartLog.debug("SmartBackgroundController", "handlerHourlyResult result is null");
            return;
        }
        // A null or empty list ends the call with a log message and writes no records.
        List<BatteryHourlyCountInfo> list = result.abnormalApps;
        if (list != null && list.size() != 0) {
            SmartLog.debug("SmartBackgroundController", "abnormalApps size is " + result.abnormalApps.size());
            // Read fresh on each call so that the wallpaper comparison later in the loop sees the
            // current wallpaper package.
            this.wallpaperPackage = BatteryUtils.getWallpaperPackage(this.context);
            // When this flag is true (the default), reports are rate-limited by the stored
            // check-in time. When it is false, report() runs on every call that has abnormal apps.
            if (MelriNiaConfig.getBooleanParameter("config_package_ots_stats", true)) {
                PreferenceUtils.init(this.context);
                // With the default of 12 hours, a report runs once more than 43,200,000 ms have
                // passed since the stored time. A stored value of 0 or less means no earlier
                // report, so only the timestamp is written.
                long lastCheckIn = PreferenceUtils.prefs.getLong("check_in_internal_time", 0L);
                boolean refreshTime = lastCheckIn <= 0L;
                if (lastCheckIn > 0L) {
                    long elapsed = System.currentTimeMillis() - lastCheckIn;
                    TimeUnit timeUnit = TimeUnit.HOURS;
                    HashMap intParams = MelriNiaConfig.intParams;
                    // hours * 1000 converted to seconds gives the interval in milliseconds
                    if (elapsed > timeUnit.toSeconds((intParams.containsKey("config_check_in_ots_internal")
                            ? ((Integer) intParams.get("config_check_in_ots_internal")).intValue() : 12) * 1000)) {
                        BatteryDataHelper dataHelper = BatteryDataHelper.getInstance(this.context);
                        dataHelper.addReportType(1);
                        if (MelriNiaHelper.isNonProductionBuild()) {
                            dataHelper.addReportType(2);
                        }
                        dataHelper.report();
                        refreshTime = true;
                    }
                }
                PreferenceUtils.init(this.context);
                long now = System.currentTimeMillis();
                // The timestamp is refreshed only on the first pass or after a report, so the next
                // comparison measures the gap since the previous report.
                if (refreshTime) {
                    PreferenceUtils.prefs.edit().putLong("check_in_internal_time", now).apply();
                }
            } else {
                // No interval check and no timestamp update happen on this path.
                BatteryDataHelper.getInstance(this.context).report();
            }
            // Each app ends in exactly one outcome: a skip check-in record, a silent skip
            // (ordinal-3 type with no manager or with a warning state), or an insertRecord call
            // with a computed action.
            for (BatteryHourlyCountInfo info : result.abnormalApps) {
                SmartLog.debug("SmartBackgroundController", "abnormal app info=" + info.toString());
                // Removes square brackets, so "[com.example.clock]" becomes "com.example.clock".
                // Every later lookup uses this cleaned name.
                String packageName = info.packages.replaceAll("[\\[\\]]", "");
                int uid = info.uid;
                // Passing true here is the check that the log line below calls foreground. A match
                // is recorded as a check-in with action 128 and reason 8, and no restriction
                // follows.
                if (BatteryUtils.isAppRunning(this.context, packageName, uid, true)) {
                    SmartLog.debug("SmartBackgroundController", "skip foreground package " + info.packages);
                    BatteryDataHelper.getInstance(this.context).insertCheckinRecord(packageName, 128, 0, info, 8);
                    continue;
                }
                int appUid = info.uid;
                // The whitelist and the input-method list come from the shared WhiteListParser
                // store and are fetched again for every app.
                WhiteListStore applicationStore = WhiteListParser.whiteListStore;
                ArrayList whiteListPackages = applicationStore.getWhiteList();
                Context appContext = this.context;
                ArrayList inputMethods = applicationStore.getInputMethods(appContext);
                // Whitelist, input-method, home-launcher and wallpaper matches all fall through to
                // the common skip record with reason 1 after the chain. Only a whitelist match
                // also writes an insertRecord entry with action 256.
                if (whiteListPackages.contains(packageName)) {
                    SmartLog.debug("SmartBackgroundController", "Skip whitelist app: " + packageName);
                    BatteryDataHelper.getInstance(appContext).insertRecord(packageName, appUid, 1, 0, null, 256);
                } else if (inputMethods.contains(packageName)) {
                    SmartLog.i("SmartBackgroundController", "Skip current inputmethod : " + packageName);
                } else if (BatteryUtils.isHomePackage(appContext, packageName)) {
                    SmartLog.warn("SmartBackgroundController", "Skip defaultLauncher : " + packageName);
                } else if (TextUtils.isEmpty(this.wallpaperPackage) || !this.wallpaperPackage.equals(packageName)) {
                    // The parameter is a comma-separated list of system packages that may still be
                    // managed. An empty or missing value means no system app is exempt from the
                    // skip.
                    String stringParameter = MelriNiaConfig.getStringParameter("config_bc_manage_system_apps");
                    String[] managedSystemApps;
                    if (!TextUtils.isEmpty(stringParameter)) {
                        managedSystemApps = stringParameter.split(",");
                    } else {
                        managedSystemApps = null;
                    }
                    int action = 0;
                    boolean skipSystemApp = false;
                    try {
                        // Bit 1 of ApplicationInfo.flags is FLAG_SYSTEM. A lookup failure such as
                        // an unknown package is caught and leaves skipSystemApp false, so the app
                        // stays eligible for restriction.
                        if (!TextUtils.isEmpty(packageName)
                                && (appContext.getPackageManager().getApplicationInfo(packageName, 0).flags & 1) != 0
                                && (managedSystemApps == null || !Arrays.asList(managedSystemApps).contains(packageName))) {
                            SmartLog.i("SmartBackgroundController", "isSystemApp, skip : " + packageName);
                            skipSystemApp = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // When skipSystemApp is true, this block is bypassed and the app reaches the
                    // common skip record with reason 1.
                    if (!skipSystemApp) {
                        Context queryContext = this.context;
                        boolean isWidget = false;
                        // Holding the class lock keeps the shared favorites cache from being
                        // cleared by another caller while this one reads it. The cache is dropped
                        // and rebuilt from the launcher provider for every app checked.
                        synchronized (LauncherFavorites.class) {
                            if (LauncherFavorites.favoritesCache != null) {
                                LauncherFavorites.favoritesCache.clear();
                                LauncherFavorites.favoritesCache = null;
                            }
                            // The earlier block has just set the cache to null, so this query runs
                            // on each pass.
                            if (LauncherFavorites.favoritesCache == null) {
                                LauncherFavorites.favoritesCache = new ArrayList<>();
                                Cursor cursorQuery = null;
                                try {
                                    // Asks the launcher favorites provider for rows whose
                                    // appWidgetId is not -1 and keeps only the widget id and
                                    // provider columns.
                                    cursorQuery = queryContext.getContentResolver().query(LauncherFavorites.favoritesUri, new String[]{"appWidgetId", "appWidgetProvider"}, "appWidgetId !=?", new String[]{"-1"}, null);
                                    if (cursorQuery != null && cursorQuery.getCount() > 0) {
                                        cursorQuery.moveToFirst();
                                        do {
                                            int widgetId = cursorQuery.getInt(0);
                                            String string = cursorQuery.getString(1);
                                            // A row is cached only when its widget id is positive
                                            // and its provider string is non-null. If the query
                                            // fails or returns no rows, the cache stays empty and
                                            // no app counts as a widget.
                                            if (widgetId > 0 && string != null) {
                                                LauncherFavorites.favoritesCache.add(string);
                                                SmartLog.debug("AppCategory", "appwidget get " + string);
                                            }
                                        } while (cursorQuery.moveToNext());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (cursorQuery != null) {
                                        try {
                                            cursorQuery.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            if (LauncherFavorites.favoritesCache != null) {
                                Iterator it = LauncherFavorites.favoritesCache.iterator();
                                while (it.hasNext()) {
                                    // This is a case-insensitive match on the provider's package
                                    // part, the text before the '/' separator.
                                    if (((String) it.next()).toLowerCase(Locale.getDefault())
                                            .startsWith(packageName.toLowerCase(Locale.getDefault()) + "/")) {
                                        isWidget = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // An app with a home-screen widget is recorded as skipped with action 128
                        // and reason 2.
                        if (isWidget) {
                            SmartLog.debug("SmartBackgroundController", "skip widget package " + info.packages);
                            BatteryDataHelper.getInstance(this.context).insertCheckinRecord(packageName, 128, 0, info, 2);
                            continue;
                        }
                        // Collects the per-source power values as key/value text. It is stored
                        // with the record as report.toString().
                        ReportBuilder report = new ReportBuilder();
                        // Ordinals 1 and 2 go to the notification or temporary-restriction branch
                        // and ordinal 3 goes to the lasting-restriction branch. Any other ordinal
                        // leaves action at 0, which is turned into 32 below.
                        int ordinal = info.searchType.ordinal();
                        // This bucket stays 45 on the ordinal-3 path and for AbnormalFlag.RAPID.
                        // It is lowered to 40 for other search types on the temporary-restriction
                        // path.
                        int standbyBucket = 45;
                        int flags;
                        if (ordinal != 1 && ordinal != 2) {
                            if (ordinal != 3) {
                                flags = 0;
                            } else {
                                // A missing manager or a warning state here skips only this app;
                                // the remaining apps in the list are still processed.
                                if (this.melriNiaManager == null || result.mWarningState) {
                                    continue;
                                }
                                // The standby bucket is set only when the care manager reports
                                // version 4 or later. The self-start restriction and force stop
                                // below run on every version.
                                if (MotoBatteryCareManager.getCurrentVersion() >= 4) {
                                    BatteryUtils.setAppStandbyBuckets(this.melriNiaManager, packageName, 45, BatteryUtils.getUserId(info.uid));
                                }
                                // The running state is read before forceStopApp runs. The recorded
                                // action shows whether a live process was stopped (9) or whether
                                // the app was already not running (8).
                                this.melriNiaManager.setSelfStartRestriction(packageName, info.uid, true, 0L);
                                int stopUid = info.uid;
                                Context stopContext = this.context;
                                boolean isAppRunning = BatteryUtils.isAppRunning(stopContext, packageName, stopUid, false);
                                MelriNiaHelper.forceStopApp(stopContext, packageName, stopUid, 2);
                                if (isAppRunning) {
                                    SmartLog.debug("SmartBackgroundController", "force stop because of the always type. package =" + info.packages);
                                    flags = 0;
                                    action = 9;
                                } else {
                                    SmartLog.debug("SmartBackgroundController", "skip force stop because of the always type. package(not running) =" + info.packages);
                                    flags = 0;
                                    action = 8;
                                }
                            }
                        } else if (result.mWarningState) {
                            SmartLog.debug("SmartBackgroundController", "Send high consumption notification!");
                            Context notifyContext = BaseApplication.getAppContext();
                            // A result of 0 means PERMISSION_GRANTED. Without that permission, or
                            // when any later guard fails, no notification is posted, but action is
                            // still set to 64.
                            if (ContextCompat.checkSelfPermission(notifyContext, "android.permission.POST_NOTIFICATIONS") != 0) {
                                SmartLog.warn("MelriNiaNotification", "no notification permission ignore!");
                            } else {
                                PreferenceUtils.init(notifyContext);
                                // The guards run in this order: the user has already set the
                                // option, three notifications have already been posted, or smart
                                // background is already on. Any one of them stops the
                                // notification.
                                if (PreferenceUtils.prefs.getBoolean("user_option", false)) {
                                    SmartLog.warn("MelriNiaNotification", "user already option the switch");
                                } else {
                                    PreferenceUtils.init(notifyContext);
                                    int fdnCount = PreferenceUtils.prefs.getInt("fdn_count", 0);
                                    // This check caps the count at three posts in total. Together
                                    // with the wait rule below, the second post needs at least two
                                    // days after the first and the third at least four days after
                                    // the second.
                                    if (fdnCount >= 3) {
                                        SmartLog.i("MelriNiaNotification", "already post enough notification!");
                                    } else {
                                        PreferenceUtils.init(notifyContext);
                                        if (PreferenceUtils.isSmartBackgroundEnabled()) {
                                            SmartLog.warn("MelriNiaNotification", "smart background is enable ignore!");
                                        } else {
                                            PreferenceUtils.init(notifyContext);
                                            long lastTime = PreferenceUtils.prefs.getLong("fdn_last_time", 0L);
                                            SmartLog.warn("MelriNiaNotification", "fdnCount: " + fdnCount + " lastFDNTime: " + lastTime);
                                            // wait two more days for every notification already posted
                                            if (System.currentTimeMillis() - lastTime > fdnCount * 172800000L) {
                                                Context channelContext = BaseApplication.getAppContext();
                                                NotificationManager notificationManager = (NotificationManager) channelContext.getSystemService("notification");
                                                NotificationChannel notificationChannel = new NotificationChannel("channel_fdn", channelContext.getString(2131886149), 4);
                                                notificationChannel.setLockscreenVisibility(1);
                                                notificationManager.createNotificationChannel(notificationChannel);
                                                Intent intent = new Intent(channelContext, BackgroundSettingActivity.class);
                                                intent.putExtra("high_light", true);
                                                Intent intent2 = new Intent(channelContext, FeatureDiscoveryNotificationService.class);
                                                intent2.putExtra("notify_type", 0);
                                                Notification.Action actionBuild = new Notification.Action.Builder(2131230892, channelContext.getString(2131886237), PendingIntent.getService(channelContext, 0, intent2, 67108864)).build();
                                                Notification.Action actionBuild2 = new Notification.Action.Builder(2131230892, channelContext.getString(2131886238), PendingIntent.getActivity(channelContext, 0, intent, 201326592)).build();
                                                // The notification opens BackgroundSettingActivity
                                                // with "high_light" set, from both the content tap
                                                // and the second button. The first button starts
                                                // FeatureDiscoveryNotificationService with
                                                // notify_type 0. Reusing the tag "channel_fdn" and
                                                // id 1000 makes each new post replace the previous
                                                // one.
                                                notificationManager.notify("channel_fdn", 1000, new Notification.Builder(channelContext, "channel_fdn").setSmallIcon(2131230884).setContentTitle(channelContext.getString(2131886149)).setContentText(channelContext.getString(2131886239)).setColor(channelContext.getColor(2131099832)).setStyle(new Notification.BigTextStyle()).setAutoCancel(true).setChannelId("channel_fdn").setContentIntent(PendingIntent.getActivity(channelContext, 0, intent, 201326592)).addAction(actionBuild).addAction(actionBuild2).build());
                                                PreferenceUtils.init(channelContext);
                                                // The count is read again and incremented after
                                                // posting, and the post time is then stored. Both
                                                // values drive the cap and the wait rule on later
                                                // calls.
                                                int newCount = PreferenceUtils.prefs.getInt("fdn_count", 0) + 1;
                                                PreferenceUtils.init(channelContext);
                                                PreferenceUtils.prefs.edit().putInt("fdn_count", newCount).apply();
                                                PreferenceUtils.init(channelContext);
                                                long now = System.currentTimeMillis();
                                                PreferenceUtils.prefs.edit().putLong("fdn_last_time", now).apply();
                                                SmartLog.warn("MelriNiaNotification", "post notification of power consume");
                                            }
                                        }
                                    }
                                }
                            }
                            // Bit 64 keeps this app out of the check-in records written at the end
                            // of the loop.
                            action = 64;
                            flags = 0;
                        } else {
                            MotoBatteryCareManager motoMelriNiaManager = this.melriNiaManager;
                            RestrictionResult restriction;
                            // Without the care manager, restriction stays null and flags and
                            // action fall back to 0. The action then becomes 32 below.
                            if (motoMelriNiaManager == null) {
                                restriction = null;
                            } else {
                                SmartLog.debug("SmartBackgroundController", "ProcessTempRestriction info = " + info.toString());
                                double hourlyCpuPowerMah = info.hourlyCpuPowerMah;
                                int restrictAction;
                                int killNeeded;
                                int powerFlags;
                                // Only CPU power sets killNeeded, and it also sets self-start
                                // restriction and action bit 8. Radio and Wi-Fi power only add
                                // flag bits and report entries.
                                if (hourlyCpuPowerMah > 0.0) {
                                    report.put("cpu", formatTwoDecimals(hourlyCpuPowerMah));
                                    this.melriNiaManager.setSelfStartRestriction(packageName, info.uid, true, 0L);
                                    restrictAction = 8;
                                    killNeeded = 1;
                                    powerFlags = 1;
                                } else {
                                    restrictAction = 0;
                                    killNeeded = 0;
                                    powerFlags = 0;
                                }
                                double hourlyMobileRadioPowerMah = info.hourlyMobileRadioPowerMah;
                                // Each power source adds its own flag bit: CPU 1, mobile radio 2,
                                // Wi-Fi 4, GPS 8, wake lock 0x10. An app with CPU and GPS power
                                // therefore gets flags 9.
                                if (hourlyMobileRadioPowerMah > 0.0) {
                                    powerFlags |= 2;
                                    report.put("mobileradio", formatTwoDecimals(hourlyMobileRadioPowerMah));
                                }
                                double hourlyWifiPowerMah = info.hourlyWifiPowerMah;
                                if (hourlyWifiPowerMah > 0.0) {
                                    powerFlags |= 4;
                                    report.put("wifi", formatTwoDecimals(hourlyWifiPowerMah));
                                }
                                // GPS and wake-lock usage set app modes 102 and 101 on the manager
                                // and add action bits 2 and 4.
                                if (info.hourlyGpsPowerMah > 0.0) {
                                    motoMelriNiaManager.setAppMode(102, info.uid, packageName, 1);
                                    powerFlags |= 8;
                                    restrictAction |= 2;
                                    report.put("gps", formatTwoDecimals(info.hourlyGpsPowerMah));
                                }
                                if (info.hourlyWakeLockPowerMah > 0.0) {
                                    motoMelriNiaManager.setAppMode(101, info.uid, packageName, 1);
                                    powerFlags |= 0x10;
                                    report.put("wakelock", formatTwoDecimals(info.hourlyWakeLockPowerMah));
                                    restrictAction |= 4;
                                }
                                // The force stop happens whenever CPU power was positive, but bit
                                // 9 is added only if the app was running beforehand. For a running
                                // app with CPU and GPS power, the action is 8|2|9 = 11.
                                if (killNeeded != 0) {
                                    int killUid = info.uid;
                                    Context killContext = this.context;
                                    boolean isAppRunning = BatteryUtils.isAppRunning(killContext, packageName, killUid, false);
                                    MelriNiaHelper.forceStopApp(killContext, packageName, killUid, 2);
                                    if (isAppRunning) {
                                        this.melriNiaManager.setSelfStartRestriction(packageName, info.uid, true, 0L);
                                        SmartLog.debug("SmartBackgroundController", "Smart background kill package =" + info.packages + " flag value " + powerFlags);
                                        restrictAction |= 9;
                                    } else {
                                        SmartLog.debug("SmartBackgroundController", "skip kill because of  package(not running) =" + info.packages);
                                    }
                                }
                                restriction = new RestrictionResult();
                                restriction.flags = powerFlags;
                                restriction.action = restrictAction;
                            }
                            if (restriction != null) {
                                flags = restriction.flags;
                                action = restriction.action;
                            } else {
                                flags = 0;
                                action = 0;
                            }
                            // This runs whether or not a restriction was built, but only with a
                            // manager of version 4 or later. RAPID apps keep bucket 45 and the
                            // rest get 40.
                            if (this.melriNiaManager != null && MotoBatteryCareManager.getCurrentVersion() >= 4) {
                                MotoBatteryCareManager bucketManager = this.melriNiaManager;
                                if (info.searchType != AbnormalFlag.RAPID) {
                                    standbyBucket = 40;
                                }
                                BatteryUtils.setAppStandbyBuckets(bucketManager, packageName, standbyBucket, BatteryUtils.getUserId(info.uid));
                            }
                        }
                        // The search type's name is added as a key with the app's hourly total
                        // power, so every stored report includes the total.
                        report.put(info.searchType.name(), formatTwoDecimals(info.hourlyTotalPower));
                        // Zero means nothing was done, so 32 marks the record as having no action.
                        if (action == 0) {
                            action = 32;
                        }
                        // The main record is written for every app that reaches this point,
                        // including no-action (32) and notification (64) outcomes.
                        BatteryDataHelper.getInstance(this.context).insertRecord(packageName, info.uid, info.searchType.bitValue, flags, report.toString(), action);
                        // A check-in record is added only when neither bit 32 nor bit 64 is set,
                        // that is, only after a real restriction. It uses reason -1, unlike the
                        // skip paths.
                        if ((action & 32) == 0 && (action & 64) == 0) {
                            BatteryDataHelper.getInstance(this.context).insertCheckinRecord(packageName, action, flags, info, -1);
                        }
                        continue;
                    }
                } else {
                    // Reached only when the app is the current wallpaper package. It then falls
                    // through to the common skip record.
                    SmartLog.warn("SmartBackgroundController", "Skip checkBindWallpaper : " + packageName);
                }
                // Shared endpoint for the whitelist, input-method, launcher, wallpaper and
                // system-app skips. Each of them writes action 128 with reason 1.
                SmartLog.debug("SmartBackgroundController", "skip whitelist package " + info.packages);
                BatteryDataHelper.getInstance(this.context).insertCheckinRecord(packageName, 128, 0, info, 1);
            }
            return;
        }
        // Reached only when abnormalApps is null or empty.
        SmartLog.debug("SmartBackgroundController", "handlerHourlyResult no abnormalApps");
    }

    /**
     * Must run before anything uses handler, since the field is assigned here. It also binds the
     * performance service and registers the observers.
     */
    public final void initialize() {
        // User id 0 is the primary user. This marks whether the controller runs there.
        int i = UserHandle.myUserId() == 0 ? 1 : 0;
        // Component state 1 (enabled) applies only when the feature resource is true and this is
        // the primary user. Every other case gives state 2 (disabled).
        int i2 = (MelriNiaHelper.getSystemResourceBoolean("feature_smart_background_enable") && i != 0) ? 1 : 2;
        Context context = this.context;
        // Flag 1 (DONT_KILL_APP) changes the activity's enabled state without stopping the app's
        // process.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context.getPackageName(), BackgroundSettingActivity.class.getName()), i2, 1);
        // Each call starts a new thread and replaces handler, so initialize is meant to run once
        // per controller.
        HandlerThread handlerThread = new HandlerThread("SmartBackgroundController", 10);
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        // The bind result is not checked here; bindPerformanceService only logs a failure.
        bindPerformanceService(context);
        // The smart-background and sleep-mode switches are observed only when the care manager
        // version is 3 or later. Both use the same observer and do not watch child URIs.
        if (MotoBatteryCareManager.getCurrentVersion() >= 3) {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uriFor = MotorolaSettings.Secure.getUriFor("melrinia_smartbackground_switch");
            contentResolver.registerContentObserver(uriFor, false, this.settingsObserver);
            context.getContentResolver().registerContentObserver(MotorolaSettings.Secure.getUriFor("melrinia_sleep_mode_switch"), false, this.settingsObserver);
        }
    }
}
