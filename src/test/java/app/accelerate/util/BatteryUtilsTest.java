/*
 * Checks the smart-background switch end to end. A remote-config file carries battery-care XML
 * that lists one package as blacklisted-app-visible. The config is fetched, the white-list store
 * is reloaded, and the package is installed as a launcher app. The test then flips the secure
 * setting and reads the mode the battery-care manager reports for that package's uid: 2 while the
 * switch is on, and AppOpsManager.MODE_ALLOWED after it is off.
 */
package app.accelerate.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import accelerate.MelriNiaUtils;
import app.accelerate.config.WhiteListParser;

import com.motorola.internal.batterycare.MotoBatteryCareManager;
import com.motorola.melrinia.smartbackground.activity.EssentialAppsTest;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import remote.ConfigEntry;

/** The smart-background switch restricts the self-start of the listed apps; switching it off lifts that. */
@RunWith(RobolectricTestRunner.class)
public class BatteryUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();


    @Test
    public void smartBackgroundSwitchRestrictsListedAppsAndLiftsThem() throws Exception {
        File config = new File(app.getFilesDir(), "rc.json");
        // The XML travels as a plain string under battery_care_whitelist_config inside the JSON
        // file that ConfigEntry.SETTING points to.
        Files.write(config.toPath(), new JSONObject().put("battery_care_whitelist_config",
                "<moto_battery_care><blacklisted-app-visible package=\"com.example.tracker\" signature=\"\"/></moto_battery_care>")
                .toString().getBytes());
        Settings.Global.putString(app.getContentResolver(), ConfigEntry.SETTING, config.getPath());
        // Idling runs whatever the setting change posted to the main looper before the config is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ConfigEntry.getInstance(app).fetchAndActivate();
        // The reload comes after fetchAndActivate so that the store reads the list just fetched;
        // in the other order it would see the old config.
        WhiteListParser.whiteListStore.reload();
        EssentialAppsTest.installLauncherApp("com.example.tracker");
        // The uid comes from the package manager after install because getAppMode is keyed by both
        // uid and package name.
        int uid = app.getPackageManager().getApplicationInfo("com.example.tracker", 0).uid;
        MotoBatteryCareManager mgr = (MotoBatteryCareManager) app.getSystemService(MelriNiaUtils.getMelriNiaServiceName());

        Settings.Secure.putInt(app.getContentResolver(), "melrinia_smartbackground_switch", 1);
        // Each switch change is followed by an idle so that the work it posts on the main looper
        // has run before the mode is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, mgr.getAppMode(100, uid, "com.example.tracker"));

        Settings.Secure.putInt(app.getContentResolver(), "melrinia_smartbackground_switch", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppOpsManager.MODE_ALLOWED, mgr.getAppMode(100, uid, "com.example.tracker"));
    }
}
