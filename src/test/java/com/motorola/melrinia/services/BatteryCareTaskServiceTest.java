/*
 * Starts BatteryCareTaskService with Robolectric and checks effects that the app's background work
 * produces later, by polling with within. Extreme saver on suspends installed launcher apps that
 * are missing from the essential table, and extreme saver off unsuspends them and empties the
 * stored list. The 5G switch changes the allowed network type mask held by a proxy telephony
 * binder. A plugged battery at 100%, but not at 99%, stores a full-charge time. After each test,
 * the app's thread pool is given time to drain.
 */
package com.motorola.melrinia.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.motorola.melrinia.smartbackground.activity.EssentialAppsTest;
import com.motorola.melrinia.smartbackground.database.MelriNiaDataBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import app.executor.TaskExecutor;
import z2.InstalledApp;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatteryCareTaskServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the preferences file whose keys the tests read back.
     */
    private final SharedPreferences prefs =
            app.getSharedPreferences("com.motorola.battery_care_preferences", Context.MODE_PRIVATE);

    @Before
    public void roomInvalidationServiceIsNotDeclared() {
        // as on a device: the manifest doesn't declare Room's MultiInstanceInvalidationService
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, "androidx.room.MultiInstanceInvalidationService"));
    }

    private static boolean within(Callable<Boolean> check) throws Exception {
        // Tries up to 100 times, 50 ms apart, about five seconds. It idles the main looper before
        // each check so main-thread posts run. It returns false on timeout, which the caller's
        // assertTrue turns into a failure.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private ServiceController<BatteryCareTaskService> start(Intent intent) {
        // setPackage aims the intent at this app. create() is followed by startCommand with flags
        // 0 and start id 1.
        return Robolectric.buildService(BatteryCareTaskService.class, intent.setPackage(app.getPackageName()))
                .create().startCommand(0, 1);
    }

    private Intent extremeModeChanged() {
        return new Intent("com.motorola.melrinia.services.ACTION_NOTIFY_EVENT")
                .putExtra("event_type", "battery_care_type_extreme_battery_saver_mode_change");
    }

    @After
    public void appWorkFinished() throws InterruptedException {
        // the app's background work ends before the next test starts another app (they share statics)
        ThreadPoolExecutor pool = (ThreadPoolExecutor) TaskExecutor.instance;
        // Waits up to 200 × 50 ms = 10 s while threads are active or tasks are queued, then
        // returns without failing. The cast requires TaskExecutor.instance to be a
        // ThreadPoolExecutor.
        for (int i = 0; i < 200 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void extremeMode_suspendsTheAppsThatAreNotEssential_andRestoresThem() throws Exception {
        // Both apps are installed with a launcher activity, but only maps is written to the
        // essential table below.
        EssentialAppsTest.installLauncherApp("com.example.notes");
        EssentialAppsTest.installLauncherApp("com.example.maps");
        InstalledApp maps = new InstalledApp();
        maps.packageName = "com.example.maps";
        // The entry uses the installed package's real uid so it matches that app.
        maps.uid = app.getPackageManager().getApplicationInfo("com.example.maps", 0).uid;
        // The DAO write runs off the main thread, and get() blocks until it finishes, before the
        // service starts.
        Executors.newSingleThreadExecutor().submit(() ->
                MelriNiaDataBase.getInstance(app).getDao().updateEntry(maps)).get();
        PackageManager pm = app.getPackageManager();

        // one running service takes both changes, as after boot with extreme saver off
        ServiceController<BatteryCareTaskService> service = start(new Intent());
        Settings.Secure.putInt(app.getContentResolver(), "melrinia_extreme_battery_saver_switch", 1);
        // The same controller receives the new intent with start id 2, so the running instance
        // handles the change.
        service.withIntent(extremeModeChanged()).startCommand(0, 2);
        // notes has no essential entry, so it is suspended; maps has one, so it stays unsuspended.
        assertTrue(within(() -> pm.isPackageSuspended("com.example.notes")));
        assertFalse(pm.isPackageSuspended("com.example.maps"));

        Settings.Secure.putInt(app.getContentResolver(), "melrinia_extreme_battery_saver_switch", 0);
        service.withIntent(extremeModeChanged()).startCommand(0, 3);
        // Both the unsuspend and the cleared stored list must hold. A missing key also reads as
        // "".
        assertTrue(within(() -> !pm.isPackageSuspended("com.example.notes")
                && prefs.getString("extreme_battery_saver_not_essential_apps", "").isEmpty()));
    }

    @Test
    public void fiveGChange_appliesTheSwitchWhileExtremeModeIsOn() throws Exception {
        // A one-element array lets the proxy's lambda change a value that the test then reads. The
        // starting value of -1 has every bit set, so every network type begins allowed.
        long[] allowed = {-1L};
        phoneService(allowed);
        Settings.Secure.putInt(app.getContentResolver(), "melrinia_extreme_battery_saver_switch", 1);
        Settings.Secure.putInt(app.getContentResolver(), "melrinia_turn_off_5g_switch", 1);
        start(new Intent("com.motorola.melrinia.services.ACTION_5G_CHANGE_EVENT"));
        assertTrue(within(() -> prefs.getBoolean("melrinia_turn_off_5g_switch_by_bc", false)));
        // The 5G (NR) bit must be cleared from the stored mask.
        assertEquals(0L, allowed[0] & TelephonyManager.NETWORK_TYPE_BITMASK_NR);

        Settings.Secure.putInt(app.getContentResolver(), "melrinia_turn_off_5g_switch", 0);
        start(new Intent("com.motorola.melrinia.services.ACTION_5G_CHANGE_EVENT"));
        assertTrue(within(() -> !prefs.getBoolean("melrinia_turn_off_5g_switch_by_bc", true)));
        // The NR bit must be set again in the mask.
        assertEquals(TelephonyManager.NETWORK_TYPE_BITMASK_NR, allowed[0] & TelephonyManager.NETWORK_TYPE_BITMASK_NR);
    }

    /** The device's telephony service, which this host lacks: it keeps the allowed network types. */
    private static void phoneService(long[] allowed) {
        Binder binder = new Binder();
        // Only three methods are answered. Any other call returns null, which throws
        // NullPointerException for a primitive return type.
        ITelephony phone = (ITelephony) Proxy.newProxyInstance(ITelephony.class.getClassLoader(),
                new Class<?>[]{ITelephony.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder": return binder;
                        case "getAllowedNetworkTypesForReason": return allowed[0];
                        // The third argument is stored as the new allowed mask, and later reads
                        // return it.
                        case "setAllowedNetworkTypesForReason": allowed[0] = (Long) args[2]; return true;
                        default: return null;
                    }
                });
        // attachInterface makes queryLocalInterface on the binder return the proxy itself, so
        // callers use it directly without parcels.
        binder.attachInterface(phone, ITelephony.class.getName());
        ShadowServiceManager.addBinderService("phone", ITelephony.class, phone);
    }

    @Test
    public void fullCharge_storesTheTime() throws Exception {
        // The service is started first so that it is running when the battery broadcasts arrive.
        start(extremeModeChanged());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 99).putExtra(BatteryManager.EXTRA_PLUGGED, 1));
        shadowOf(Looper.getMainLooper()).idle();
        // A fixed wait is used rather than within, because this checks that nothing happens: 99%
        // while plugged stores no time.
        Thread.sleep(200);
        assertFalse(prefs.contains("battery_last_full_charge_time"));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 1));
        // The default of -1 keeps a missing time from passing the check.
        assertTrue(within(() -> prefs.getLong("battery_last_full_charge_time", -1) > 0));
    }
}
