/*
 * Tests the battery usage screen, its day and two-week tabs, and the per-app details screen, all
 * fed by rows written to the Room database through its DAOs. setUp() clears the database singleton
 * and installs three packages, each with a uid of 10000 plus its package name's length. It makes
 * APP the only launcher app and stores 48 hourly level rows plus four usage rows on a worker
 * thread. Static helpers read the list adapter's package names, find a chart node by type and
 * timestamp, and tap a node by its column. waitFor idles the main looper between polls. start()
 * returns only once the day tab lists at least one app.
 */
package com.motorola.melrinia.smartbackground.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.motorola.melrinia.R;
import com.motorola.melrinia.services.BatteryCareTaskService;
import com.motorola.melrinia.widget.chart.ChartView;
import com.motorola.mya.performance.database.BatteryHistoryTable;
import com.motorola.mya.performance.database.BatteryInfoRoomDatabase;
import com.motorola.mya.performance.database.BatteryUsageTable;

import app.accelerate.util.BatteryUtils;
import app.batteryusage.ui.BatteryUsageAdapter;
import app.melrinia.util.MelriNiaHelper;
import app.melrinia.time.TimeUtils;
import battery.saver.BatterySaverTask;
import chart.nodes.ChartNode;
import z2.AppBatteryUsage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The battery usage screen and the app details screen, on history stored in battery.db by its DAOs. */
@RunWith(RobolectricTestRunner.class)
public class BatteryUsageActivityTest {
    /**
     * An hour in milliseconds; every record time is a whole-hour offset from hour.
     */
    static final long HOUR = 3600000L;
    static final String APP = "com.example.mail";
    static final String OTHER = "com.example.maps";
    /**
     * Stored with the system flag, so it is hidden until all records are shown.
     */
    static final String SYSTEM = "com.android.phone";
    Context context;
    /**
     * Start of the current hour, set in setUp() and shared by store() and the tests to name bars
     * by timestamp.
     */
    long hour;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Resetting the static INSTANCE keeps a database object from an earlier test from being
        // reused here.
        ReflectionHelpers.setStaticField(BatteryInfoRoomDatabase.class, "INSTANCE", null);
        for (String pkg : new String[] {APP, OTHER, SYSTEM}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            // The uid follows from the name length so usage() and the setting queries can
            // recompute it: "com.example.mail" has 16 characters, giving uid 10016.
            info.applicationInfo.uid = 10000 + pkg.length();
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = APP;
        launcher.activityInfo.name = APP + ".Main";
        // Only APP resolves for the launcher intent, so only it is a launcher app in these tests.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        // 48 hourly levels ending at the current hour, 1 % lower each hour back
        hour = TimeUtils.startOfHour(System.currentTimeMillis());
        // Room refuses the main thread
        Executors.newSingleThreadExecutor().submit(this::store).get();
    }

    void store() {
        BatteryInfoRoomDatabase db = BatteryInfoRoomDatabase.getDatabase(context);
        // Row i lies i hours back with level 90 - i, so the current hour reads 90 and the oldest,
        // 47 hours back, reads 43.
        for (int i = 0; i < 48; i++) {
            BatteryHistoryTable row = new BatteryHistoryTable.Builder().recordTime(hour - i * HOUR).batteryLevel(90 - i).build();
            row.setConsumedPower(20);
            db.batteryHistoryDao().insert(row);
        }
        // APP used the battery two hours ago, OTHER one hour ago, SYSTEM (a system app) both times
        List<BatteryUsageTable> rows = new ArrayList<>();
        rows.add(usage(APP, hour - 2 * HOUR, false));
        rows.add(usage(SYSTEM, hour - 2 * HOUR, true));
        rows.add(usage(OTHER, hour - HOUR, false));
        rows.add(usage(SYSTEM, hour - HOUR, true));
        db.batteryUsageDao().batchInsert(rows);
    }

    /**
     * Every usage row has 30 min active and 20 min background, and drains 30 in the foreground, 10
     * in the background and 40 in all; its uid follows the same name-length rule as setUp().
     */
    static BatteryUsageTable usage(String pkg, long time, boolean system) {
        BatteryUsageTable row = new BatteryUsageTable();
        row.setPackageName(pkg);
        row.setUid(10000 + pkg.length());
        row.setRecordTime(time);
        row.setActiveTime(30 * 60000L);
        row.setBackgroundTime(20 * 60000L);
        row.setFgDrain(30);
        row.setBgDrain(10);
        row.setAnyDrain(40);
        row.setSystemApp(system);
        return row;
    }

    /**
     * Idles the main looper before each check so posted LiveData and UI work runs, and sleeps 20
     * ms between tries so worker threads such as Room queries can finish; it stops with a failure
     * once the uptime clock passes the deadline.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = SystemClock.uptimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (SystemClock.uptimeMillis() < end);
        throw new AssertionError("timed out");
    }

    /**
     * Reads the adapter's items rather than the visible rows, so off-screen entries count too; a
     * null item list gives an empty result, which start() treats as not yet loaded.
     */
    static List<String> packages(View page) {
        List<String> names = new ArrayList<>();
        BatteryUsageAdapter adapter = (BatteryUsageAdapter) ((RecyclerView) page.findViewById(R.id.recycler_view)).getAdapter();
        if (adapter.items != null) {
            for (Object item : adapter.items) {
                names.add(((AppBatteryUsage) item).packageName);
            }
        }
        return names;
    }

    /**
     * Matches both the node type 3 and the exact timestamp; the tests pass whole-hour or
     * start-of-day times.
     */
    static ChartNode bar(ChartView chart, long timestamp) {
        for (ChartNode node : chart.getChartNodes()) {
            if (node.type == 3 && node.timestamp == timestamp) {
                return node;
            }
        }
        throw new AssertionError("no bar at " + timestamp);
    }

    /**
     * Bars and the gaps between them are taken as equal columns, n bars filling 2n - 1 columns,
     * and the tap lands mid-column at half height: width 470 with 24 bars gives columns of 10, and
     * bar 5 is tapped at x = 105.
     */
    static void tap(ChartView chart, ChartNode node) {
        int column = chart.getWidth() / (node.count * 2 - 1);
        float x = column * 2 * node.index + column / 2f;
        float y = chart.getHeight() / 2f;
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    BatteryUsageActivity start() {
        BatteryUsageActivity activity = Robolectric.buildActivity(BatteryUsageActivity.class).setup().get();
        // The list fills after setup on other threads, so the test waits for the items, the
        // fragment's view and a non-empty list.
        waitFor(() -> activity.getViewModel().getItemsLiveData().getValue() != null
                && activity.getUsageFragment().getView() != null
                && !packages(activity.getUsageFragment().getView()).isEmpty());
        return activity;
    }

    @Test
    public void dayTabShowsChartAndAppsAndAnHourOnTap() {
        BatteryUsageActivity activity = start();
        View page = activity.getUsageFragment().getView();
        ChartView chart = page.findViewById(R.id.chart_view);
        // 24 level bars, the newest at the current hour with its stored level
        long bars = chart.getChartNodes().stream().filter(n -> n.type == 3).count();
        assertEquals(24, bars);
        // The bar at hour shows 90, the level of row 0.
        assertEquals(90, bar(chart, hour).level);
        // the apps of the last 24 hours, system apps hidden, by package name
        assertEquals(List.of(APP, OTHER), packages(page));

        // a tap on the bar that closes the hour APP was used in lists that hour's apps only
        ChartNode node = bar(chart, hour - HOUR);
        // Each tap on the same bar switches between that hour's apps and all apps, as the next
        // taps check.
        tap(chart, node);
        waitFor(() -> packages(page).equals(List.of(APP)));
        // the same bar again: every app of the period
        tap(chart, node);
        waitFor(() -> packages(page).equals(List.of(APP, OTHER)));
        // "show all" after an hour was picked
        tap(chart, node);
        waitFor(() -> packages(page).equals(List.of(APP)));
        // With an hour picked, btn_show_all drops the pick and both non-system apps return.
        page.findViewById(R.id.btn_show_all).performClick();
        waitFor(() -> packages(page).equals(List.of(APP, OTHER)));
        // show all records lists the system app too
        shadowOf(activity).clickMenuItem(R.id.show_all_records);
        waitFor(() -> packages(page).contains(SYSTEM));
    }

    @Test
    public void twoWeekTabShowsDaysAndADayOnTap() {
        BatteryUsageActivity activity = start();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The two-week fragment's view exists only after its tab is selected, and tap() needs the
        // chart to have a width.
        waitFor(() -> activity.getUsageFragment2().getView() != null);
        View page = activity.getUsageFragment2().getView();
        ChartView chart = page.findViewById(R.id.chart_view);
        waitFor(() -> chart.getChartNodes() != null && chart.getWidth() > 0);
        // one bar per day of the stored history; the usage rows are from today's hours
        long today = TimeUtils.startOfDay(hour - HOUR);
        // Day bars are keyed by start of day; hour - HOUR names the day of the newest usage row,
        // even right after midnight.
        ChartNode day = bar(chart, today);
        tap(chart, day);
        // Tapping a day shows that day's chart of 24 bars and narrows the list to that day's apps.
        View dayLayout = page.findViewById(R.id.layout_select_day);
        ChartView dayChart = page.findViewById(R.id.day_chart_view);
        waitFor(() -> dayLayout.getVisibility() == View.VISIBLE && dayChart.getChartNodes() != null);
        assertEquals(24, dayChart.getChartNodes().stream().filter(n -> n.type == 3).count());
        List<String> apps = new ArrayList<>();
        // Right after midnight the row two hours back falls on the day before, so APP is expected
        // only when both rows share the day.
        if (TimeUtils.startOfDay(hour - 2 * HOUR) == today) {
            apps.add(APP);
        }
        apps.add(OTHER);
        waitFor(() -> packages(page).containsAll(apps) && packages(page).size() == apps.size());
        // "show all": the apps of the 14 days again, without the day
        page.findViewById(R.id.btn_show_all).performClick();
        waitFor(() -> dayLayout.getVisibility() == View.GONE && packages(page).size() == 2);
    }

    @Test
    public void activeAndBackgroundTimeTogetherFitInTheDay() throws Exception {
        // 20 h active and 10 h background in the last 24 hours: background gets only the 4 h left
        BatteryUsageTable heavy = usage("com.example.books", hour - 3 * HOUR, false);
        heavy.setActiveTime(20 * HOUR);
        heavy.setBackgroundTime(10 * HOUR);
        // The extra row is written on a worker thread as in setUp(); "com.example.books" sorts
        // before APP by package name, so it is the first row clicked below.
        Executors.newSingleThreadExecutor().submit(() ->
                BatteryInfoRoomDatabase.getDatabase(context).batteryUsageDao().batchInsert(List.of(heavy))).get();
        BatteryUsageActivity activity = start();
        ((RecyclerView) activity.getUsageFragment().getView().findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        BatteryAppUsageActivity app = Robolectric.buildActivity(BatteryAppUsageActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        String background = ((TextView) app.findViewById(R.id.tv_background_summary)).getText().toString();
        // Only the text before "·" is compared, so the percentage, passed as 0 here, plays no
        // part.
        assertTrue(background, background.startsWith(String.format(app.getString(R.string.app_details_usage_background),
                BatteryUtils.INSTANCE.formatDuration(app, 4 * HOUR), 0).split("·")[0]));
    }

    @Test
    public void lastFullChargeTimeIsShown() {
        // With no full charge recorded, the time reads "-".
        assertEquals("-", ((TextView) Robolectric.buildActivity(BatteryUsageActivity.class).setup().get()
                .findViewById(R.id.tv_time)).getText().toString());
        // a full battery when the care task runs records the time
        context.registerReceiver(null, new android.content.IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The sticky intent reports level 100 when the care task runs once on a created service.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 100));
        new BatterySaverTask(Robolectric.buildService(BatteryCareTaskService.class).create().get(), 1).run();
        // A new activity reads the recorded time, so the dash is gone.
        TextView time = Robolectric.buildActivity(BatteryUsageActivity.class).setup().get().findViewById(R.id.tv_time);
        assertNotEquals("-", time.getText().toString());
    }

    @Test
    public void appDetailsShowUsageStorePolicyAndOpenAppInfo() {
        BatteryUsageActivity activity = start();
        RecyclerView list = activity.getUsageFragment().getView().findViewById(R.id.recycler_view);
        // Rows sort by package name, so child 0 is APP, ahead of "com.example.maps".
        list.getChildAt(0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(BatteryAppUsageActivity.class.getName(), details.getComponent().getClassName());

        BatteryAppUsageActivity app = Robolectric.buildActivity(BatteryAppUsageActivity.class, details).setup().get();
        // APP: 30 min active, 20 min background in 24 h; of the 160 drained in 24 h its 30 active is 18 %
        // and its 10 background 7 % (25 % in all, less the active 18)
        TextView active = app.findViewById(R.id.tv_active_summary);
        // The 160 is four usage rows of 40 each; 30 / 160 is 18.75 and shows as 18, so the
        // percentage is truncated.
        assertEquals(String.format(app.getString(R.string.app_details_usage_active),
                BatteryUtils.INSTANCE.formatDuration(app, 30 * 60000L), 18), active.getText().toString());
        TextView background = app.findViewById(R.id.tv_background_summary);
        assertEquals(String.format(app.getString(R.string.app_details_usage_background),
                BatteryUtils.INSTANCE.formatDuration(app, 20 * 60000L), 7), background.getText().toString());

        // APP is a launcher app the user may set: "Disallow" is stored for it
        app.findViewById(R.id.layout_disallow).performClick();
        // The radio is checked at once, while the stored type 2 is polled for because the write
        // completes later.
        assertTrue(((android.widget.RadioButton) app.findViewById(R.id.layout_disallow).findViewById(R.id.radio_button)).isChecked());
        waitFor(() -> MelriNiaHelper.queryBackgroundSetting(10000 + APP.length(), APP) != null
                && MelriNiaHelper.queryBackgroundSetting(10000 + APP.length(), APP).getType() == 2);
        // "more": allowed for a while, the third time of the seek bar (30 min)
        app.findViewById(R.id.btn_more).performClick();
        // The exception option and the seek bar sit in the dialog, and getRootView reaches the
        // dialog's content from the clicked view.
        View exception = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.exception_mode);
        exception.performClick();
        View content = exception.getRootView();
        ((android.widget.SeekBar) content.findViewById(R.id.battery_timing_seek_bar)).setProgress(3);
        // Accepting stores customize mode 1 with a time of 30 for APP, polled below.
        content.findViewById(R.id.buttonAccept).performClick();
        waitFor(() -> MelriNiaHelper.queryBackgroundSetting(10000 + APP.length(), APP).getCustomizeMode() == 1
                && MelriNiaHelper.queryBackgroundSetting(10000 + APP.length(), APP).getCustomizeTime() == 30);

        // The app_info menu item opens the platform's power usage detail for package:APP.
        shadowOf(app).clickMenuItem(R.id.app_info);
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.VIEW_ADVANCED_POWER_USAGE_DETAIL", info.getAction());
        assertEquals(Uri.parse("package:" + APP), info.getData());
    }
}
