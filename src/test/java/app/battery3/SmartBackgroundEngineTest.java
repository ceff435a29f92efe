/*
 * Drives the hourly battery pass under Robolectric. setUp installs two packages and fills
 * battery.db through the performance provider: a day of hourly rows for the drain app, plus rows
 * for this hour for both apps. hourlyRun creates BatteryPerformanceService, routes its binder to
 * the controller's bind call, and then sends the hourly action. Results arrive asynchronously, so
 * each test polls with waitFor before it checks the notification with id 1000 and tag channel_fdn,
 * the last HourlyResult from MelriNiaProvider, and the newest smartbackground_record row of a
 * package.
 */
package app.battery3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import app.accelerate.store.MelriNiaDbHelper;
import app.accelerate.util.PreferenceUtils;
import app.battery2.AbnormalFlag;
import app.battery2.HourlyResult;
import app.melrinia.time.TimeUtils;

import com.motorola.internal.batterycare.MotoBatteryCareManager;
import com.motorola.melrinia.provider.MelriNiaProvider;
import com.motorola.melrinia.services.FeatureDiscoveryNotificationService;
import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo;
import com.motorola.mya.performance.service.battery.BatteryPerformanceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.EnumSet;
import java.util.function.BooleanSupplier;

/**
 * The hourly run: BatteryEngine finds the drain apps in battery.db, the result reaches the
 * listener SmartBackgroundController registered through the bound service, and the controller
 * prompts (smart background off) or restricts (on), recording each app.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartBackgroundEngineTest {
    private static final String DRAIN = "com.example.drain";
    private static final String QUIET = "com.example.quiet";
    private static final Uri ROWS = Uri.parse("content://com.motorola.melrinia.performance.service.provider/BatteryInfoTable");
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // as on a device: the manifest declares no Room invalidation service, so Room's bind fails
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, "androidx.room.MultiInstanceInvalidationService"));
        install(DRAIN, 10401);
        install(QUIET, 10402);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // hourStart puts every recordTime on an hour boundary, counted back from the current hour.
        long hour = TimeUtils.hourStart(System.currentTimeMillis());
        // battery.db through the app's provider: a day of hourly rows for the drain app, and this
        // hour's background rows (the drain app far over the rapid threshold, the quiet one under all)
        ContentValues[] day = new ContentValues[25];
        for (int i = 0; i < day.length; i++) {
            day[i] = row(DRAIN, 10401, hour - i * 3600000L, 0, 12.0, 10.0);
        }
        app.getContentResolver().bulkInsert(ROWS, day);
        // These two rows use saveType 4 for the current hour; 250.0 total against 1.0 separates
        // the drain app from the quiet one.
        app.getContentResolver().bulkInsert(ROWS, new ContentValues[]{
                row(DRAIN, 10401, hour, 4, 250.0, 240.0), row(QUIET, 10402, hour, 4, 1.0, 0.5)});
    }

    @Test
    public void hourlyRunFindsDrainAppsAndPromptsWhileSmartBackgroundIsOff() throws Exception {
        // 11 hours after the last check-in report: this pass doesn't report and keeps that time
        // (in the preferences of the controller's context: the controller outlives a test's app)
        long lastReport = System.currentTimeMillis() - 11 * 3600000L;
        SharedPreferences prefs = ControllerHolder.instance.context
                .getSharedPreferences("com.motorola.battery_care_preferences", Context.MODE_PRIVATE);
        // commit writes synchronously, so the stored time is in place before the run reads it.
        prefs.edit().putLong("check_in_internal_time", lastReport).commit();
        hourlyRun();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        waitFor(() -> fdn(nm) != null);
        assertEquals(lastReport, prefs.getLong("check_in_internal_time", 0));
        Notification prompt = fdn(nm);
        // getSavedIntent unwraps the PendingIntent, so the target activity and the high_light
        // extra can be checked directly.
        Intent open = shadowOf(prompt.contentIntent).getSavedIntent();
        assertEquals("com.motorola.melrinia.smartbackground.activity.BackgroundSettingActivity", open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("high_light", false));

        HourlyResult result = lastResult();
        EnumSet<AbnormalFlag> found = EnumSet.noneOf(AbnormalFlag.class);
        // Every abnormal entry must belong to uid 10401, so the quiet app is flagged under no
        // type; the EnumSet gathers the distinct search types.
        for (BatteryHourlyCountInfo info : result.abnormalApps) {
            assertEquals(10401, info.uid);
            found.add(info.searchType);
        }
        assertEquals(EnumSet.of(AbnormalFlag.USELESS, AbnormalFlag.RAPID, AbnormalFlag.ALWAYS), found);
        // The wait lasts until the drain app's newest record shows actions 64, the value expected
        // on this prompting path; the restricting test requires a different value.
        waitFor(() -> recordActions(DRAIN) == 64);

        // the prompt's first action: its service takes the prompt away for good
        Intent dismiss = shadowOf(prompt.actions[0].actionIntent).getSavedIntent();
        // create followed by startCommand runs the service's onStartCommand with the dismiss
        // intent before the next assertion.
        Robolectric.buildService(FeatureDiscoveryNotificationService.class, dismiss).create().startCommand(0, 1);
        assertEquals(null, fdn(nm));
        // init must run before PreferenceUtils.prefs is read; a true user_option is how the
        // dismissal is expected to be stored.
        PreferenceUtils.init(app);
        assertTrue(PreferenceUtils.prefs.getBoolean("user_option", false));
    }

    @Test
    public void smartBackgroundRestrictsAndRecordsTheDrainApp() throws Exception {
        // The switch is set before the run, so the controller takes the restricting path instead
        // of prompting.
        Settings.Secure.putInt(app.getContentResolver(), "melrinia_smartbackground_switch", 1);
        hourlyRun();
        // The condition rules out both no record (-1 fails > 0) and the prompting value 64.
        waitFor(() -> recordActions(DRAIN) > 0 && recordActions(DRAIN) != 64);
        MotoBatteryCareManager mgr = (MotoBatteryCareManager) app.getSystemService(MotoBatteryCareManager.SERVICE);
        assertEquals(2, mgr.getAppMode(100, 10401, DRAIN));
        // Masking with 8 tests only that bit, so any other bits in actions do not affect the
        // result.
        assertEquals(8, recordActions(DRAIN) & 8);
        assertFalse(fdn(app.getSystemService(NotificationManager.class)) != null);
        // -1 is recordActions' value for no row, so the quiet app got no record at all.
        assertEquals(-1, recordActions(QUIET));
    }

    @Test
    public void appUsedWithinItsIdleTimeIsOnlyARapidDrain() throws Exception {
        UsageStatsManager usage = app.getSystemService(UsageStatsManager.class);
        // The resume event falls half an hour before the start of the current hour (hourStart -
        // 1800000 ms). With that use, USELESS and ALWAYS, which the first test finds, must drop
        // out and leave only RAPID.
        shadowOf(usage).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(DRAIN)
                .setClass(DRAIN + ".Main").setEventType(UsageEvents.Event.ACTIVITY_RESUMED)
                .setTimeStamp(TimeUtils.hourStart(System.currentTimeMillis()) - 1800000L).build());
        hourlyRun();
        waitFor(() -> fdn(app.getSystemService(NotificationManager.class)) != null);
        EnumSet<AbnormalFlag> found = EnumSet.noneOf(AbnormalFlag.class);
        for (BatteryHourlyCountInfo info : lastResult().abnormalApps) {
            found.add(info.searchType);
        }
        assertEquals(EnumSet.of(AbnormalFlag.RAPID), found);
    }

    /**
     * setClassLoader lets the Bundle unparcel HourlyResult with the app's classes; without it,
     * getParcelable could not resolve the type.
     */
    private HourlyResult lastResult() {
        Bundle last = app.getContentResolver().call(MelriNiaProvider.CONTENT_URI, "method_battery_last_result", null, new Bundle());
        last.setClassLoader(HourlyResult.class.getClassLoader());
        return last.getParcelable("result", HourlyResult.class);
    }

    private void hourlyRun() {
        Intent bind = new Intent(app, BatteryPerformanceService.class).setAction("com.motorola.melrinia.performance.BIND_BATTERY_MANAGER");
        ServiceController<BatteryPerformanceService> service = Robolectric.buildService(BatteryPerformanceService.class, bind).create();
        // the host hands the bound service's binder to the app's connection, as Android does
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.get().onBind(bind));
        ControllerHolder.instance.bindPerformanceService(app);
        // Idling delivers the connection callback on the main looper, which registers the listener
        // before the hourly command is sent.
        shadowOf(Looper.getMainLooper()).idle();
        service.withIntent(new Intent(app, BatteryPerformanceService.class)
                .setAction("com.motorola.mya.performance.BatteryPerformanceService.ACTION_HOURLY")).startCommand(0, 1);
    }

    /**
     * Returns null when no active notification has both id 1000 and tag channel_fdn.
     */
    private static Notification fdn(NotificationManager nm) {
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            if (n.getId() == 1000 && "channel_fdn".equals(n.getTag())) return n.getNotification();
        }
        return null;
    }

    /** actions of the newest smart-background record of the package, -1 when none. */
    private int recordActions(String pkg) {
        // Sorting by record_time descending makes the first row the newest one; with no rows,
        // moveToFirst fails and -1 is returned.
        try (Cursor c = MelriNiaDbHelper.getInstance(app).getDatabase(false).rawQuery(
                "select actions from smartbackground_record where pkgName = ? order by record_time desc", new String[]{pkg})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /**
     * Each package gets a fixed uid, so the uid in the battery.db rows matches the installed app.
     */
    private void install(String pkg, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * packages is stored as a bracketed string such as "[com.example.drain]". The other power
     * columns are zero, so only total and cpu carry values.
     */
    private static ContentValues row(String pkg, int uid, long hour, int saveType, double total, double cpu) {
        ContentValues v = new ContentValues();
        v.put("uid", uid);
        v.put("packages", "[" + pkg + "]");
        v.put("drainType", "APP");
        v.put("recordTime", hour);
        v.put("recordRealTime", System.currentTimeMillis());
        v.put("saveType", saveType);
        v.put("hourlyTotalPower", total);
        v.put("hourlyCpuPowerMah", cpu);
        v.put("hourlyWakeLockTime", 0L);
        for (String c : new String[]{"hourlyWifiPowerMah", "hourlyWakeLockPowerMah", "hourlyGpsPowerMah", "hourlyMobileRadioPowerMah"}) {
            v.put(c, 0.0);
        }
        return v;
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 20 ms each time, which is about
     * 10 s in all. The final assert checks once more, so a timeout fails the test.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
