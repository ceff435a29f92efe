/*
 * Tests the debug records screen. The first test stores a record for an installed package and
 * creates an extra probe.db database. It then waits until the screen lists the package, taps
 * export, and answers the CREATE_DOCUMENT request with a file URI. It waits for the zip to be
 * written and the progress dialog to close, then checks the entry names. The second test plants a
 * dangling symlink under the data directory's log folder so that zipping fails and a "zip failed"
 * toast appears.
 */
package com.motorola.melrinia.smartbackground.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.motorola.melrinia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.accelerate.store.BatteryDataHelper;

/** Debug records screen: lists the smart background records and exports the app data as a zip. */
@RunWith(RobolectricTestRunner.class)
public class SmartRecordActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The screen loads and zips on the IO dispatcher and reports on the main thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 250 times with a 20 ms sleep, about 5 s, and fails the test if the
        // condition still does not hold.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void listsRecordsAndExportsDataZipToPickedDocument() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.drainer";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Only the package name of this record is checked later; the other arguments just have to
        // be accepted by insertRecord.
        BatteryDataHelper.getInstance(app).insertRecord("com.example.drainer", 10123, 1, 1, "wakelock", 256);

        // Opening the database creates the file on disk, so the export must contain an entry named
        // databases/probe.db.
        app.openOrCreateDatabase("probe.db", 0, null).close();

        SmartRecordActivity activity = Robolectric.buildActivity(SmartRecordActivity.class).setup().get();
        await(() -> !activity.getItems().isEmpty());
        assertTrue(activity.getItems().stream().anyMatch(r -> "com.example.drainer".equals(r.packageName)));

        activity.findViewById(R.id.export_button).performClick();
        // peek leaves the request queued, so the get call on the next line can still take it.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.getAction());
        File picked = new File(app.getCacheDir(), "picked.zip");
        // Delivers RESULT_OK with the file's URI to the screen's result handling, as if a document
        // picker had returned it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The file must be non-empty and the progress dialog hidden, so the check waits for the
        // whole export to finish.
        await(() -> picked.length() > 0 && !activity.getProgressDialog().isShowing());

        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(picked.toPath()))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) names.add(e.getName());
        }
        // At least one shared preferences file must be in the zip, under the shared_prefs/ prefix.
        assertTrue(names.stream().anyMatch(n -> n.startsWith("shared_prefs/")));
        assertTrue(names.contains("databases/probe.db"));
    }

    @Test
    public void failedZipShowsToast() throws Exception {
        File log = new File(app.getDataDir(), "log");
        log.mkdirs();
        // The link points to a path that does not exist, so any attempt to read gone.log fails.
        // Creating it requires a host filesystem that supports symbolic links.
        Files.createSymbolicLink(Paths.get(log.getPath(), "gone.log"), Paths.get(log.getPath(), "missing"));

        SmartRecordActivity activity = Robolectric.buildActivity(SmartRecordActivity.class).setup().get();
        activity.findViewById(R.id.export_button).performClick();
        await(() -> "zip failed".equals(ShadowToast.getTextOfLatestToast()));
    }
}
