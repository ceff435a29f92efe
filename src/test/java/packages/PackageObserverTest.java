/*
 * Drives the app's package-change handling end to end under Robolectric. White and black lists are
 * written as remote config to a file whose path a global setting names. Packages are then
 * installed through the shadow PackageManager and announced by broadcast, and the stored type is
 * read back through the app's content provider. The handling of the broadcasts is not awaited
 * directly: waitFor polls the provider while draining the main looper. The whitelisted package is
 * expected as type 1, the blacklisted one as 2, and -1 marks a missing row.
 */
package packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import battery.MelriNiaConfig;

import com.motorola.melrinia.provider.MelriNiaProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Package added: a white/black-listed package is stored with its type; removed: its entry goes. */
@RunWith(RobolectricTestRunner.class)
public class PackageObserverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listedPackagesAreStoredWithTheirTypeAndDroppedOnRemoval() throws Exception {
        // as on a device: the manifest declares no Room invalidation service, so Room's bind fails
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, "androidx.room.MultiInstanceInvalidationService"));
        // the lists arrive as remote config (a local JSON file named by the setting)
        String lists = "<moto_battery_care><config version=\"2\"/>"
                + "<whitelisted-app-visible package=\"com.example.allowed\"/>"
                + "<blacklisted-app-visible package=\"com.example.blocked\"/></moto_battery_care>";
        // The file's path reaches the app only through the global setting written below.
        File file = new File(app.getFilesDir(), "remote.json");
        // Both entries are string values: an empty JSON object under MelriNiaConfig's key, and the
        // XML lists under the whitelist config key.
        Files.write(file.toPath(), new JSONObject().put(MelriNiaConfig.getConfigKey(), "{}")
                .put("battery_care_whitelist_config", lists).toString().getBytes());
        Settings.Global.putString(app.getContentResolver(), "melrinia_remote_config_file", file.getPath());
        // Runs whatever the setting change queued on the main looper before any package is
        // announced.
        shadowOf(Looper.getMainLooper()).idle();

        install("com.example.allowed", 10201);
        install("com.example.blocked", 10202);
        // Both rows must exist before removal is tested. waitFor fails the test if they have not
        // appeared after its 500 rounds.
        waitFor(() -> type("com.example.allowed") == 1 && type("com.example.blocked") == 2);

        app.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_REMOVED, "com.example.allowed", 10201));
        waitFor(() -> type("com.example.allowed") == -1);
        // Removing one package leaves the other package's row and type as they were.
        assertEquals(2, type("com.example.blocked"));
    }

    /**
     * The package is registered with the shadow PackageManager before the broadcast is sent, so it
     * is already known when the added broadcast is handled.
     */
    private void install(String pkg, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_ADDED, pkg, uid));
    }

    /**
     * The uid extra carries the same uid the package was installed with. EXTRA_REPLACING false
     * marks a plain add or remove rather than an update.
     */
    private static Intent packageIntent(String action, String pkg, int uid) {
        return new Intent(action, Uri.parse("package:" + pkg))
                .putExtra(Intent.EXTRA_UID, uid).putExtra(Intent.EXTRA_REPLACING, false);
    }

    /** smartbackground_usage type of the package through the app's provider, -1 when absent. */
    private int type(String pkg) {
        try (Cursor c = app.getContentResolver().query(MelriNiaProvider.CONTENT_URI, null,
                "select type from smartbackground_usage where pkgName = ?", new String[]{pkg}, null)) {
            // A null cursor or an empty result both give -1. Otherwise only the first column of
            // the first row is read.
            return c != null && c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /**
     * Polls up to 500 times, each round draining the main looper and sleeping 20 ms, which is
     * about 10 s at most. It then asserts the condition once more, so a timeout ends in an
     * assertion failure.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
