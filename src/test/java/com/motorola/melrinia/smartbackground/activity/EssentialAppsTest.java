/*
 * Robolectric tests for two screens: a details screen whose first row stores the 5G switch and
 * whose second row opens the essential apps screen, and the essential apps screen itself. The
 * essential apps test installs one launcher app and finds it among the rows whose count is 4. It
 * taps the row's action and expects the same package in a row with count 2. It then opens new
 * screen instances to check that adding and removing the app both persist. rowOf polls until the
 * list has loaded, and tapAction lays out the list so the row's view holder exists.
 */
package com.motorola.melrinia.smartbackground.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.motorola.melrinia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import z2.InstalledApp;

@RunWith(RobolectricTestRunner.class)
public class EssentialAppsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * JUnit runs this before each test, so every screen built in a test meets the same refusal
     * when it tries to bind this component.
     */
    @Before
    public void roomInvalidationServiceIsNotDeclared() {
        // as on a device: the manifest doesn't declare Room's MultiInstanceInvalidationService
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, "androidx.room.MultiInstanceInvalidationService"));
    }

    /**
     * Public and static so other tests can install a launcher app the same way; it must run before
     * a screen that lists apps is built.
     */
    public static void installLauncherApp(String pkg) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The remainder lies strictly between -1000 and 1000, so Math.abs cannot overflow and the
        // uid falls in 10000..10999; a remainder of -357 gives uid 10357. Two packages whose
        // hashes match modulo 1000 get the same uid.
        info.applicationInfo.uid = 10000 + Math.abs(pkg.hashCode() % 1000);
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        // A MAIN action with the LAUNCHER category is what makes a launcher-activity query return
        // this package.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Lets the list load (it runs on the IO dispatcher); returns the row of the package, or -1. */
    private static int rowOf(EssentialAppsActivity activity, String pkg, int count) throws InterruptedException {
        // Polls at most 100 times with a 50 ms sleep, about 5 s in all. Sleeping lets the IO
        // thread finish, and idle runs the results it posted to the main thread. If the progress
        // bar never hides, the scan below still runs on whatever has loaded.
        for (int i = 0; i < 100 && activity.progressBar.getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Every item is cast to InstalledApp, so any other row type would throw here. A match
        // needs both the package and the count, so the same package in a row with a different
        // count is not returned.
        for (int row = 0; row < activity.items.size(); row++) {
            InstalledApp item = (InstalledApp) activity.items.get(row);
            if (pkg.equals(item.packageName) && item.count == count) {
                return row;
            }
        }
        return -1;
    }

    /**
     * A fixed 1080 by 5000 layout makes the list bind view holders for rows far down.
     * findViewHolderForAdapterPosition returns null for a row that was not laid out, and the click
     * call would then throw.
     */
    private static void tapAction(EssentialAppsActivity activity, int row) {
        RecyclerView list = activity.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.action).performClick();
    }

    @Test
    public void detailsScreen_storesThe5gSwitch_andOpensEssentialApps() {
        ExtremeMelriNiaDetailsActivity details = Robolectric.buildActivity(ExtremeMelriNiaDetailsActivity.class).setup().get();
        RecyclerView rows = details.findViewById(R.id.recycler_view);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 2000);
        // The setting defaults to 0 when absent, so only a stored 1 passes.
        rows.getChildAt(0).performClick();
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "melrinia_turn_off_5g_switch", 0));
        rows.getChildAt(1).performClick();
        assertEquals(EssentialAppsActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void essentialApps_areAddedAndRemoved_andKeptAfterReopening() throws Exception {
        installLauncherApp("com.example.notes");
        EssentialAppsActivity screen = Robolectric.buildActivity(EssentialAppsActivity.class).setup().get();
        // The freshly installed app first appears in a row with count 4.
        int candidate = rowOf(screen, "com.example.notes", 4);
        assertTrue(candidate >= 0);
        tapAction(screen, candidate);
        // After the tap, the same package must show up in a row with count 2.
        assertTrue(rowOf(screen, "com.example.notes", 2) >= 0);

        // A second instance has to load the choice from storage, which proves the tap was
        // persisted and not only kept in the first screen's list.
        EssentialAppsActivity reopened = Robolectric.buildActivity(EssentialAppsActivity.class).setup().get();
        int saved = rowOf(reopened, "com.example.notes", 2);
        assertTrue(saved >= 0);
        tapAction(reopened, saved);
        assertTrue(rowOf(reopened, "com.example.notes", 4) >= 0);
        // A third instance no longer shows the app with count 2, so the removal was stored as
        // well.
        assertEquals(-1, rowOf(Robolectric.buildActivity(EssentialAppsActivity.class).setup().get(), "com.example.notes", 2));
    }
}
