/*
 * Tests the battery performance service against a fake host battery stats service. Stats stands in
 * for the "batterystats" binder through a delegating proxy, and feed gives it the cpu figures for
 * uid 10050 over a chosen stats period. runHourly starts the hourly command and waits until the
 * service has recorded that period in shared preferences. The tests read back the stored rows,
 * history and usage, the re-armed hourly alarm, the difference stored by a second run in one
 * period, listener delivery and removal, and cleanup on power connect and on package removal.
 * Repository reads go through onWorker, and waits poll with waitFor.
 */
package com.motorola.mya.performance.service.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryConsumer;
import android.os.BatteryManager;
import android.os.BatteryUsageStats;
import android.os.BatteryUsageStatsQuery;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.os.UidBatteryConsumer;

import app.battery2.HourlyResult;

import battery.service.internal.BatteryDataCleanupTask;
import battery.service.internal.BatteryListener;

import com.android.internal.app.IBatteryStats;
import com.motorola.mya.performance.database.BatteryInfoRepository;
import com.motorola.mya.performance.database.BatteryInfoRepository.SaveType;
import com.motorola.mya.performance.database.BatteryInfoRoomDatabase;
import com.motorola.mya.performance.database.BatteryUsageTable;

import app.melrinia.time.TimeUtils;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BatteryPerformanceServiceTest {
    /**
     * The hourly intent's action; hourlyAlarm finds the service's alarm by this action.
     */
    static final String HOURLY = "com.motorola.mya.performance.BatteryPerformanceService.ACTION_HOURLY";
    static final Uri INFO = Uri.parse("content://com.motorola.melrinia.performance.service.provider/BatteryInfoTable");
    static final long HOUR = 3600000L;
    Context context;
    /**
     * Each test gets its own Stats; the first feed in a test registers it as the batterystats
     * binder.
     */
    final Stats stats = new Stats();

    /** Battery stats of the host: what BatteryStatsManager.getBatteryUsageStats returns. */
    public static class Stats implements IInterface {
        Supplier<BatteryUsageStats> stats;

        public List<BatteryUsageStats> getBatteryUsageStats(List<BatteryUsageStatsQuery> queries) {
            // each call gets its own snapshot, as across a binder call, which its caller closes
            return List.of(stats.get());
        }

        public IBinder asBinder() {
            return null;
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // battery.db of this test's app (the singletons outlive a test)
        ReflectionHelpers.setStaticField(BatteryInfoRoomDatabase.class, "INSTANCE", null);
        ReflectionHelpers.setField(BatteryInfoRepository.getInstance(), "mIsInit", false);
        // Zeroes the last clear time as well, so cleanup in each test starts with no clear already
        // recorded.
        ReflectionHelpers.setField(BatteryInfoRepository.getInstance(), "mLastClearTime", 0L);
        BatteryInfoRepository.getInstance().init(context);
    }

    /** One app (uid 10050) in the host's battery stats: cpu power in all states and in the background. */
    void feed(double cpu, double backgroundCpu, long period) {
        // now is captured once, so every snapshot this supplier builds has the same window: for a
        // period of HOUR / 2 it runs from now - 1800000 to now.
        long now = System.currentTimeMillis();
        // Registers the proxy only on the first feed; later feeds only swap the supplier that the
        // proxy already reads.
        if (stats.stats == null) {
            ShadowServiceManager.addBinderService("batterystats", IBatteryStats.class,
                    ReflectionHelpers.createDelegatingProxy(IBatteryStats.class, stats));
        }
        stats.stats = () -> {
            BatteryUsageStats.Builder b = new BatteryUsageStats.Builder(new String[0], false, true, 0)
                    .setStatsStartTimestamp(now - period).setStatsEndTimestamp(now).setStatsDuration(period);
            UidBatteryConsumer.Builder u = b.getOrCreateUidBatteryConsumerBuilder(10050);
            // Total cpu power over all process states is cpu and the background part is
            // backgroundCpu; the 600000 ms foreground time is what the first test expects as the
            // usage active time.
            u.setConsumedPower(u.getKey(BatteryConsumer.POWER_COMPONENT_CPU, BatteryConsumer.PROCESS_STATE_ANY), cpu, 0);
            u.setConsumedPower(u.getKey(BatteryConsumer.POWER_COMPONENT_CPU, BatteryConsumer.PROCESS_STATE_BACKGROUND), backgroundCpu, 0);
            u.setTimeInStateMs(UidBatteryConsumer.STATE_FOREGROUND, 600000);
            return b.build();
        };
    }

    /** Runs the hourly action as the alarm delivers it and waits until it stored the stats period. */
    void runHourly(ServiceController<BatteryPerformanceService> controller, long period) {
        // Delivers onStartCommand with flags 0 and start id 1, using the HOURLY intent the
        // controller was built with.
        controller.startCommand(0, 1);
        // The default -1 never equals a positive period, so the wait ends only once this run has
        // stored its period.
        waitFor(() -> context.getSharedPreferences("hourly", 0).getLong("stats_period_last_trace", -1) == period);
    }

    @Test
    public void hourlyRunSavesUsageAndRearmsAlarm() throws Exception {
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.example.drain";
        pkg.applicationInfo = new android.content.pm.ApplicationInfo();
        pkg.applicationInfo.packageName = pkg.packageName;
        pkg.applicationInfo.uid = 10050;
        shadowOf(context.getPackageManager()).installPackage(pkg);
        // Mapping uid 10050 to the package lets the stored usage row carry com.example.drain.
        shadowOf(context.getPackageManager()).setPackagesForUid(10050, pkg.packageName);
        feed(5.0, 3.0, HOUR / 2);
        // Sticky, so the service can read level 76 when the hourly run happens later.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_STATUS, 3));

        ServiceController<BatteryPerformanceService> controller =
                Robolectric.buildService(BatteryPerformanceService.class, new Intent(HOURLY)).create();
        AlarmManager am = context.getSystemService(AlarmManager.class);
        // The lookup requires an hourly alarm after create, or .operation throws. Cancelling it
        // means the wait below passes only when the run re-arms the alarm.
        am.cancel(hourlyAlarm(am).operation);
        runHourly(controller, HOUR / 2);

        BatteryInfoRepository repo = BatteryInfoRepository.getInstance();
        // hour is the start of the current hour; the history and usage queries key on it.
        long hour = TimeUtils.toHourStart(System.currentTimeMillis());
        // On the first run of a period, the hourly cpu value is the fed cpu of 5.0, and the
        // background row's total is the background cpu of 3.0.
        assertEquals(5.0, onWorker(() -> repo.getBatteryInformation(SaveType.HOURLY)).get(0).getHourlyCpuPowerMah(), 0.001);
        assertEquals(3.0, onWorker(() -> repo.getBatteryInformation(SaveType.BG_HOURLY)).get(0).getHourlyTotalPower(), 0.001);
        assertEquals(1, onWorker(() -> repo.getBatteryInformation(SaveType.SYSTEM)).size());
        assertEquals(76, onWorker(() -> repo.getHistory(hour)).get(0).getBatteryLevel());
        // Usage is queried from one hour before the current hour start.
        BatteryUsageTable usage = onWorker(() -> repo.queryLast(hour - HOUR)).get(0);
        assertEquals("com.example.drain", usage.getPackageName());
        assertEquals(600000, usage.getActiveTime());
        assertEquals(3.0, onWorker(() -> repo.getLastRecord("com.example.drain")).getTotalBgDrain(), 0.001);
        waitFor(() -> hourlyAlarm(am) != null);
        // The next alarm must fall at the start of the next hour; a run at 10:25 re-arms for
        // 11:00.
        assertEquals(hour + HOUR, hourlyAlarm(am).triggerAtTime);
    }

    @Test
    public void laterRunInOnePeriodStoresOnlyTheHoursIncrease() throws Exception {
        ServiceController<BatteryPerformanceService> controller =
                Robolectric.buildService(BatteryPerformanceService.class, new Intent(HOURLY)).create();
        // Two runs in one growing period: after 5.0 and 3.0 over 2 hours come 8.0 and 4.0 over 3
        // hours.
        feed(5.0, 3.0, 2 * HOUR);
        runHourly(controller, 2 * HOUR);
        feed(8.0, 4.0, 3 * HOUR);
        runHourly(controller, 3 * HOUR);
        BatteryInfoRepository repo = BatteryInfoRepository.getInstance();
        // HOURLY stores the cpu increase 8.0 - 5.0 = 3.0 and BG_HOURLY stores 4.0 - 3.0 = 1.0,
        // while SYSTEM keeps the cumulative 8.0.
        assertEquals(3.0, onWorker(() -> repo.getBatteryInformation(SaveType.HOURLY)).get(0).getHourlyCpuPowerMah(), 0.001);
        assertEquals(1.0, onWorker(() -> repo.getBatteryInformation(SaveType.BG_HOURLY)).get(0).getHourlyTotalPower(), 0.001);
        assertEquals(8.0, onWorker(() -> repo.getBatteryInformation(SaveType.SYSTEM)).get(0).getHourlyCpuPowerMah(), 0.001);
    }

    @Test
    public void hourlyResultSkipsADeadListenerAndDropsIt() {
        ServiceController<BatteryPerformanceService> controller =
                Robolectric.buildService(BatteryPerformanceService.class, new Intent(HOURLY)).create();
        List<HourlyResult> got = new CopyOnWriteArrayList<>();
        Listener dead = new Listener(null);
        // The dead listener is added first, so delivery must get past its exception to reach the
        // live one.
        controller.get().listeners.add(dead);
        controller.get().listeners.add(new Listener(got));
        feed(5.0, 3.0, HOUR);
        runHourly(controller, HOUR);
        // Exactly one result reaches the live listener, and the dead one must have been removed
        // from the list.
        waitFor(() -> got.size() == 1);
        assertFalse(controller.get().listeners.contains(dead));
    }

    /** A client's listener: records each result, or (no list) its process has died. */
    static class Listener implements BatteryListener {
        final List<HourlyResult> got;

        Listener(List<HourlyResult> got) {
            this.got = got;
        }

        public void onHourlyResult(HourlyResult result) throws RemoteException {
            if (got == null) {
                throw new DeadObjectException();
            }
            got.add(result);
        }

        public IBinder asBinder() {
            return null;
        }
    }

    @Test
    public void powerConnectedCleansRowsOlderThanSevenDaysOnceADay() throws Exception {
        // Creating the service is what lets the power connected broadcast below reach it.
        Robolectric.buildService(BatteryPerformanceService.class).create();
        long now = System.currentTimeMillis();
        context.getContentResolver().bulkInsert(INFO, new ContentValues[] {
                row(10050, now - 8 * 24 * HOUR, 0), row(10051, now - HOUR, 0), row(10052, now - 8 * 24 * HOUR, 8)});
        context.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Idling delivers the broadcast on the main looper; the delete itself is then awaited by
        // polling.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> count("uid=10050") == 0);
        assertEquals(1, count("uid=10051"));
        assertEquals(1, count("uid=10052"));
        // a second cleanup the same day leaves old rows alone
        context.getContentResolver().insert(INFO, row(10053, now - 8 * 24 * HOUR, 0));
        // Runs the cleanup task again directly on a worker; since a cleanup already ran today, the
        // 8-day-old row 10053 must stay.
        onWorker(() -> {
            new BatteryDataCleanupTask().run();
            return null;
        });
        assertEquals(1, count("uid=10053"));
    }

    @Test
    public void packageRemovedDeletesItsRows() {
        Robolectric.buildService(BatteryPerformanceService.class).create();
        ContentValues gone = row(10050, System.currentTimeMillis(), 0);
        // Each row lists its packages in this bracketed form; the removal broadcast names
        // com.example.gone with uid 10050 and is not a replacement.
        gone.put("packages", "[com.example.gone]");
        ContentValues stay = row(10051, System.currentTimeMillis(), 0);
        stay.put("packages", "[com.example.stay]");
        context.getContentResolver().bulkInsert(INFO, new ContentValues[] {gone, stay});
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone"))
                .putExtra(Intent.EXTRA_UID, 10050).putExtra(Intent.EXTRA_REPLACING, false));
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> count("uid=10050") == 0);
        assertEquals(1, count("uid=10051"));
    }

    /**
     * Builds an APP row whose recordRealTime equals recordTime, with every power and wakelock
     * column set to 1.
     */
    static ContentValues row(int uid, long recordTime, int saveType) {
        ContentValues v = new ContentValues();
        v.put("uid", uid);
        v.put("recordTime", recordTime);
        v.put("recordRealTime", recordTime);
        v.put("saveType", saveType);
        v.put("drainType", "APP");
        for (String c : new String[] {"hourlyTotalPower", "hourlyWakeLockTime", "hourlyWifiPowerMah", "hourlyCpuPowerMah",
                "hourlyWakeLockPowerMah", "hourlyGpsPowerMah", "hourlyMobileRadioPowerMah"}) {
            v.put(c, 1);
        }
        return v;
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent carries the HOURLY action, or null if
     * none does; alarms without a PendingIntent are skipped.
     */
    ShadowAlarmManager.ScheduledAlarm hourlyAlarm(AlarmManager am) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (a.operation != null && HOURLY.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    static <T> T onWorker(Callable<T> call) throws Exception {
        // Runs the call on a new single thread and blocks for its result; a failure in the call
        // comes back as an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    int count(String where) {
        // Counts the rows matching a raw selection through the provider, so the count reflects
        // what the service wrote.
        try (Cursor c = context.getContentResolver().query(INFO, null, where, null, null)) {
            return c.getCount();
        }
    }

    static void waitFor(BooleanSupplier done) {
        // Polls at most 100 times with a 50 ms sleep, about 5 s, and then fails the test if the
        // condition still does not hold.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
