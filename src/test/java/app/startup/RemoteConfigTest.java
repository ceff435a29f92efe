/*
 * Checks remote config the way the app applies it. publish writes a JSON file under a new name,
 * points ConfigEntry.SETTING at it, and idles the main looper so the app reacts. The tests cover
 * typed parameters copied into MelriNiaConfig and Motorola secure settings, conditional values
 * chosen by system-property rules, a white-list reload, and a disabled config that leaves the
 * defaults. clearConfig empties MelriNiaConfig's four maps after each test so that no value
 * carries into the next one.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Settings;

import com.motorola.android.provider.MotorolaSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import app.accelerate.config.WhiteListParser;
import app.executor.TaskExecutor;
import battery.MelriNiaConfig;
import remote.ConfigEntry;

/** Remote config as the app runs it: started by BaseApplication, updated when the setting names a new file. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @After
    public void clearConfig() {
        MelriNiaConfig.booleanParams.clear();
        MelriNiaConfig.stringParams.clear();
        MelriNiaConfig.intParams.clear();
        MelriNiaConfig.longParams.clear();
    }

    /**
     * Builds one parameter entry; for example, param("LONG", "60000") gives
     * {"valueType":"LONG","defaultValue":{"value":"60000"}}.
     */
    private static JSONObject param(String type, String value) throws Exception {
        return new JSONObject().put("valueType", type).put("defaultValue", new JSONObject().put("value", value));
    }

    private void publish(JSONObject values) throws Exception {
        // nanoTime makes each publish use a new path, so the setting value changes every time.
        File file = new File(app.getFilesDir(), "rc" + System.nanoTime() + ".json");
        Files.write(file.toPath(), values.toString().getBytes());
        Settings.Global.putString(resolver, ConfigEntry.SETTING, file.getPath());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fileNamedBySettingFillsConfigAndSecureSettings() throws Exception {
        // no file at start: the defaults stand
        assertFalse(MelriNiaConfig.getBooleanParameter("melrinia_appstandby_mode_switch", false));
        // Note the order of arguments here: the default comes first, then the key.
        assertEquals(300000L, MelriNiaConfig.getLongParameter(300000L, "melrinia_aggressive_quick_doze_delay"));

        JSONObject params = new JSONObject()
                .put("melrinia_appstandby_mode_switch", param("BOOLEAN", "true"))
                .put("melrinia_aggressive_quick_doze_delay", param("LONG", "60000"))
                .put("melrinia_appstandby_sreen_time_threshold", param("STRING", "3600"));
        publish(new JSONObject()
                .put(MelriNiaConfig.getEnableKey(), true)
                .put(MelriNiaConfig.getConfigKey(), new JSONObject().put("parameters", params)));

        // The boolean true reaches secure settings as 1.
        assertEquals(1, MotorolaSettings.Secure.getInt(resolver, "melrinia_appstandby_mode_switch", 0));
        assertEquals(60000L, MotorolaSettings.Secure.getLong(resolver, "melrinia_aggressive_quick_doze_delay", 0));
        // A STRING value is stored as text, even when it looks numeric.
        assertEquals("3600", MotorolaSettings.Secure.getString(resolver, "melrinia_appstandby_sreen_time_threshold"));
    }

    @Test
    public void conditionalValueAppliesOnlyWhenItsSystemPropertyRuleHolds() throws Exception {
        // The override makes ro.vendor.mot.hw.lid read as "1" for the rules below.
        ShadowSystemProperties.override("ro.vendor.mot.hw.lid", "1");
        // The flip rule compares the property as a NUMBER: 1 >= 1 holds. The never rule needs the
        // STRING "2", which fails against "1".
        JSONArray rules = new JSONArray().put(new JSONObject().put("type", "NUMBER")
                .put("property", "ro.vendor.mot.hw.lid").put("operateExpression", ">=").put("operateValue", "1"));
        JSONArray never = new JSONArray().put(new JSONObject().put("type", "STRING")
                .put("property", "ro.vendor.mot.hw.lid").put("operateExpression", "equals").put("operateValue", "2"));
        // The default is 12 and the flip value is 6; because the flip rule holds, 6 is expected.
        JSONObject flip = param("NUMBER", "12").put("conditionalValues", new JSONObject().put("flip", new JSONObject().put("value", "6")));
        // The other condition fails, so its "none" is skipped and the default "all" stands.
        JSONObject other = param("STRING", "all").put("conditionalValues", new JSONObject().put("other", new JSONObject().put("value", "none")));
        // no default value: the in-app default stands unless a condition holds
        JSONObject noDefault = new JSONObject().put("valueType", "BOOLEAN")
                .put("conditionalValues", new JSONObject().put("other", new JSONObject().put("value", "false")));
        // The enable key is given here as the string "true" rather than a boolean, and it must
        // still enable the config.
        publish(new JSONObject()
                .put(MelriNiaConfig.getEnableKey(), "true")
                .put(MelriNiaConfig.getConfigKey(), new JSONObject()
                        .put("conditions", new JSONArray()
                                .put(new JSONObject().put("name", "flip").put("localType", "SystemProperty").put("expression", rules.toString()))
                                .put(new JSONObject().put("name", "other").put("localType", "SystemProperty").put("expression", never.toString())))
                        .put("parameters", new JSONObject().put("config_package_ots_stats", noDefault)
                                .put("config_check_in_ots_internal", flip).put("config_bc_manage_system_apps", other))));

        assertEquals(6, MelriNiaConfig.intParams.get("config_check_in_ots_internal"));
        assertEquals("all", MelriNiaConfig.getStringParameter("config_bc_manage_system_apps"));
        // The true passed in is the in-app default. It comes back because no default value was
        // given and the other condition fails.
        assertTrue(MelriNiaConfig.getBooleanParameter("config_package_ots_stats", true));
    }

    @Test
    public void whitelistUpdateReloadsTheWhiteLists() throws Exception {
        // Waits up to 250 × 20 ms = 5 s for the task executor to drain, so the start-up white-list
        // load has finished before the first check and the publish.
        ThreadPoolExecutor startTasks = (ThreadPoolExecutor) TaskExecutor.instance;
        for (int i = 0; i < 250 && (startTasks.getActiveCount() > 0 || !startTasks.getQueue().isEmpty()); i++) {
            Thread.sleep(20);
        }
        assertFalse(WhiteListParser.whiteListStore.getWhiteList().contains("com.example.kept"));
        publish(new JSONObject()
                .put(MelriNiaConfig.getEnableKey(), true)
                .put(MelriNiaConfig.getConfigKey(), new JSONObject().put("parameters", new JSONObject()))
                .put("battery_care_whitelist_config",
                        "<moto_battery_care><whitelisted-app-visible package=\"com.example.kept\" signature=\"00\"/></moto_battery_care>"));

        // The reload has not finished when publish returns, so the test polls for up to about 5 s.
        for (int i = 0; i < 250 && !WhiteListParser.whiteListStore.getWhiteList().contains("com.example.kept"); i++) {
            Thread.sleep(20);
        }
        assertTrue(WhiteListParser.whiteListStore.getWhiteList().contains("com.example.kept"));
    }

    @Test
    public void disabledConfigLeavesDefaults() throws Exception {
        publish(new JSONObject()
                .put(MelriNiaConfig.getEnableKey(), false)
                .put(MelriNiaConfig.getConfigKey(), new JSONObject().put("parameters",
                        new JSONObject().put("melrinia_appstandby_mode_switch", param("BOOLEAN", "true")))));

        // With the enable key false, no boolean parameter is stored, and the secure setting keeps
        // its default of 0.
        assertTrue(MelriNiaConfig.booleanParams.isEmpty());
        assertEquals(0, MotorolaSettings.Secure.getInt(resolver, "melrinia_appstandby_mode_switch", 0));
    }
}
