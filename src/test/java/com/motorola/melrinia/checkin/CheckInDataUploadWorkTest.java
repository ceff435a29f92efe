/*
 * First waits until the app's own periodic "MelriNiaUpload" work has completed one period, so that
 * run is finished before the test's data exists. It then saves three battery usage rows and one
 * check-in record, builds the worker through the default factory with inline executors, and runs
 * doWork on a background thread. Last, it parses the final two lines of the check-in event file as
 * JSON events and checks that the prefs file is empty.
 */
package com.motorola.melrinia.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.motorola.mya.performance.database.BatteryInfoRepository;
import com.motorola.mya.performance.database.BatteryUsageTable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.melrinia.util.MelriNiaHelper;

/** The "MelriNiaUpload" periodic work: weekly stats and the day's entries go to check-in, then CheckinPrefs is cleared. */
@RunWith(RobolectricTestRunner.class)
public class CheckInDataUploadWorkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The app schedules the work at start and WorkManager runs its first period at once (started on the main thread). */
    private void awaitFirstRun() throws Exception {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app);
        // Polls up to 250 times with 20 ms sleeps, about five seconds plus query time, before
        // failing with an AssertionError.
        for (int i = 0; i < 250; i++) {
            // Idling between checks lets the parts of WorkManager that run on the main thread move
            // forward.
            shadowOf(Looper.getMainLooper()).idle();
            // The WorkManager database is queried on another thread, because Room rejects
            // main-thread queries unless configured to allow them.
            boolean ran = inBackground(() -> {
                List<WorkSpec.IdAndState> ids = workManager.getWorkDatabase().workSpecDao().getWorkSpecIdAndStatesForName("MelriNiaUpload");
                // An empty id list means the work is not yet enqueued. A period count above 0
                // means at least one period has completed.
                return !ids.isEmpty() && workManager.getWorkDatabase().workSpecDao().getWorkSpec(ids.get(0).id).getPeriodCount() > 0;
            });
            if (ran) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("MelriNiaUpload did not run at start");
    }

    /** WorkManager runs the work, and the app writes its data, off the main thread. */
    private static <T> T inBackground(Callable<T> task) throws Exception {
        // A fresh single-thread executor is used per call and shut down in finally, so no thread
        // stays behind. get() rethrows a task failure wrapped in ExecutionException.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(task).get();
        } finally {
            executor.shutdown();
        }
    }

    @Test
    public void uploadPublishesWeeklyStatsAndDailyEntriesThenClearsPrefs() throws Exception {
        awaitFirstRun();
        long now = System.currentTimeMillis();
        // Total drain is 10 + (20 + 10) + 10 = 50. The heavy app's share is 40: fg 20 and bg 10 +
        // 10 = 20.
        List<BatteryUsageTable> rows = Arrays.asList(
                new BatteryUsageTable.Builder().uid(10001).packageName("com.example.light").fgDrain(10).recordTime(now - 3600000L).recordRealTime(now - 3600000L).build(),
                new BatteryUsageTable.Builder().uid(10002).packageName("com.example.heavy").fgDrain(20).bgDrain(10).recordTime(now - 3600000L).recordRealTime(now - 3600000L).build(),
                new BatteryUsageTable.Builder().uid(10002).packageName("com.example.heavy").bgDrain(10).recordTime(now - 7200000L).recordRealTime(now - 7200000L).build());
        // This record is what the daily event's "aor" attribute reports below, as
        // "com.example.heavy|1|2".
        MelriNiaHelper.saveCheckinRecord(1, 2, "com.example.heavy");

        // The direct executor runs tasks on the calling thread, so doWork completes synchronously
        // inside inBackground.
        Executor direct = Runnable::run;
        // The parameters use a random id, empty input and no tags. Both the background executor
        // and the task executor run inline, and the two updater slots are left null.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, 0, direct, new WorkManagerTaskExecutor(direct),
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory()
                .createWorkerWithDefaultFallback(app, CheckInDataUploadWork.class.getName(), params);
        assertEquals(ListenableWorker.Result.success(), inBackground(() -> {
            // The rows are saved on the same background thread just before doWork, so the worker
            // sees them.
            BatteryInfoRepository.getInstance().saveBatteryUsage(rows);
            return ((CheckInDataUploadWork) worker).doWork();
        }));

        // The last two lines are the events this run appended, weekly first and daily second.
        List<String> events = Files.readAllLines(new File(app.getFilesDir(), checkin.CheckinEvent.FILE).toPath());
        JSONObject weekly = new JSONObject(events.get(events.size() - 2));
        JSONObject daily = new JSONObject(events.get(events.size() - 1));
        assertEquals("WeeklyStats", weekly.getString("name"));
        // heavy used 40 of the 50 drained: first, with 40% fg and 40% bg
        assertEquals("com.example.heavy|0|20|40.00|0|0.00|20|40.00|0|0.00", weekly.getJSONObject("attributes").getString("app0"));
        assertEquals("DailyStats", daily.getString("name"));
        assertEquals("com.example.heavy|1|2", daily.getJSONObject("attributes").getString("aor"));
        assertEquals("1.0", daily.getJSONObject("attributes").getString("ver"));
        // The whole CheckinPrefs file must be empty, including the record saved above.
        assertTrue(app.getSharedPreferences("CheckinPrefs", 0).getAll().isEmpty());
    }
}
